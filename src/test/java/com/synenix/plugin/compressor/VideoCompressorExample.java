/*
 * Calls one module JS method on demand under Robolectric. The method name comes from the method
 * system property, its JSON argument from param, and the external storage root from sdcard, which
 * defaults to target/sdcard.
 */
package com.synenix.plugin.compressor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Paths;

/**
 * 宿主示例：Weex 无法在此运行，由 Robolectric 代替 Android 宿主，
 * 按 -Dmethod 调用模块的 JS 方法，参数取自 -Dparam，每次回调打印一行 JSON
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressorExample {

    @Test
    public void run() throws Exception {
        // The path is made absolute, so a relative sdcard value resolves against the working
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard", "target/sdcard")).toAbsolutePath());
        // The lookup needs the exact (JSONObject, JSCallback) signature, and it throws when the
        // method property is missing or names no such public method.
        Method method = VideoCompressorWXModule.class.getMethod(System.getProperty("method"), JSONObject.class, JSCallback.class);
        JSCallback callback = data -> System.out.println(JSON.toJSONString(data));
        method.invoke(new VideoCompressorWXModule(), JSON.parseObject(System.getProperty("param")), callback);
    }
}
