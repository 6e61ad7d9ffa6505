package com.taobao.weex;

/**
 * Weex SDK 的替身：宿主 Weex 无法在此获得，只留模块用到的成员
 */
public class WXSDKEngine {

    /**
     * 可销毁模块，宿主在页面销毁时调用 destroy()
     */
    public abstract static class DestroyableModule {
        public abstract void destroy();
    }
}
