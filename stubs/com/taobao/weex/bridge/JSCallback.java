package com.taobao.weex.bridge;

/**
 * Weex 回调的替身：由宿主传入，把结果交回 JS
 */
public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
