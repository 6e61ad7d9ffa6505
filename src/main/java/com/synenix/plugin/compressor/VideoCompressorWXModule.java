package com.synenix.plugin.compressor;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.synenix.plugin.compressor.util.FileUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.Date;

/**
 * 视频压缩WEEX模块
 */
public class VideoCompressorWXModule extends WXSDKEngine.DestroyableModule {

    private static final String TAG = "VideoCompressorWXModule";
    /**
     * 回调方法
     */
    private JSCallback mJsCallback;
    /**
     * 回调对象
     */
    private final JSONObject res = new JSONObject();

    /**
     * 删除指定路径文件
     */
    @JSMethod(uiThread = false)
    public void deleteFile(JSONObject param, JSCallback jsCallback) {
        mJsCallback = jsCallback;
        String path = param.getString("path");
        Log.i(TAG, "path：" + path);
        // Null and empty paths both take this branch and get code -1 without touching the file
        // system.
        if (TextUtils.isEmpty(path)) {
            //参数错误
            res.put("code", "-1");
            res.put("msg", "请传入文件地址");
            // invokeAndKeepAlive rather than a one-shot invoke keeps the callback usable for later
            // replies on the same JS function.
            jsCallback.invokeAndKeepAlive(res);
        } else {
            if (path.startsWith("file:///")) {
                // 去掉 "file://" 前缀，保留路径开头的 "/"
                path = path.substring(7);
            }
            // Code 0 is sent once this call returns.
            FileUtil.delete(path);
            res.put("code", "0");
            res.put("msg", "删除成功");
            jsCallback.invokeAndKeepAlive(res);
        }
    }

    /**
     * 视频压缩入口
     */
    @JSMethod(uiThread = false)
    public void start(JSONObject param, JSCallback jsCallback) {
        mJsCallback = jsCallback;
        Log.i(TAG, "----start-----");
        try {
            String originalPath = param.getString("originalPath");
            final String appName = param.getString("appName");
            // getBoolean yields a Boolean, so a missing key unboxes to a NullPointerException that
            // the catch below turns into the parameter error reply.
            boolean isUseTimestampNaming = param.getBoolean("isUseTimestampNaming");
            String level = param.getString("level");
            Log.i(TAG, "old originalPath：" + originalPath);
            if (originalPath.startsWith("file:///")) {
                // 去掉 "file://" 前缀，保留路径开头的 "/"
                originalPath = originalPath.substring(7);
            }
            // The suffix includes the dot, e.g. ".mp4" from "/sdcard/a.mp4". A path with no dot
            // makes lastIndexOf return -1, and substring(-1) throws into the catch.
            String suffix = originalPath.substring(originalPath.lastIndexOf("."));
            String compressedPath;
            // With appName "demo" the output is <external>/demo/demo-<epoch millis>.mp4 when true,
            // and <external>/demo/demo-temp.mp4 otherwise, so every untimestamped run writes to
            // the same file.
            if (isUseTimestampNaming) {
                // 如果是用时间戳来命名，则需要每次创建新的文件
                compressedPath = Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/" + appName + "-" + new Date().getTime() + suffix;
            } else {
                // 如果不是用时间戳来命名，则使用旧的文件
                compressedPath = Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/" + appName + "-temp" + suffix;
            }
            // The output file is prepared before compression is started on it.
            FileUtil.createFile(new File(compressedPath));
            Log.i(TAG, "originalPath：" + originalPath);
            Log.i(TAG, "compressedPath：" + compressedPath);
            // Parameter errors end here; from this point results come asynchronously through the
            // listeners set up in compression.
            compression(originalPath, compressedPath, level, jsCallback);
        } catch (Exception e) {
            //参数格式错误
            res.put("code", "-1");
            // Any exception raised above, including from compression's own setup, is reported as a
            // parameter format error with code -1.
            res.put("msg", "参数格式错误");
            jsCallback.invokeAndKeepAlive(res);
        }
    }

    /**
     * Starts one compression run. The local res shadows the field, so each run's listener fills
     * its own object; progress keys it sets stay in that object when the success or failure reply
     * is sent.
     */
    private void compression(String originalPath, final String compressedPath, String level, final JSCallback jsCallback) {
        // 本次压缩自己的回调对象
        final JSONObject res = new JSONObject();
        // A null level makes the string switch throw a NullPointerException, which reaches start's
        // catch. Default sits between the cases, but Java still matches "high" to its own case;
        // only other values fall to medium.
        switch (level) {
            case "low":
                // 低品质压缩
                VideoCompress.compressVideoLow(originalPath, compressedPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "----onStart-----");
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "----onSuccess-----");
                        res.put("code", "0");
                        res.put("compressedPath", "file://" + compressedPath);
                        res.put("msg", "压缩成功");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onFail() {
                        Log.i(TAG, "----onFail-----");
                        res.put("code", "-1");
                        res.put("msg", "压缩失败");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.i(TAG, "----onProgress-----" + percent);
                        // Code 1 marks an interim progress reply; the callback is kept alive, so
                        // the final code 0 or -1 reply can still follow.
                        res.put("code", "1");
                        res.put("msg", "压缩中...");
                        res.put("progress", percent);
                        jsCallback.invokeAndKeepAlive(res);
                    }
                });
                break;
            // Any level other than "low" or "high", including "medium" or a misspelling, uses
            // medium quality.
            default:
                // 中品质压缩
                VideoCompress.compressVideoMedium(originalPath, compressedPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "----onStart-----");
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "----onSuccess-----");
                        res.put("code", "0");
                        res.put("compressedPath", "file://" + compressedPath);
                        res.put("msg", "压缩成功");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onFail() {
                        Log.i(TAG, "----onFail-----");
                        res.put("code", "-1");
                        res.put("msg", "压缩失败");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.i(TAG, "----onProgress-----" + percent);
                        res.put("code", "1");
                        res.put("msg", "压缩中...");
                        res.put("progress", percent);
                        jsCallback.invokeAndKeepAlive(res);
                    }
                });
                break;
            case "high":
                // 保持品质压缩
                VideoCompress.compressVideoHigh(originalPath, compressedPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "----onStart-----");
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "----onSuccess-----");
                        res.put("code", "0");
                        res.put("compressedPath", "file://" + compressedPath);
                        res.put("msg", "压缩成功");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onFail() {
                        Log.i(TAG, "----onFail-----");
                        res.put("code", "-1");
                        res.put("msg", "压缩失败");
                        jsCallback.invokeAndKeepAlive(res);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.i(TAG, "----onProgress-----" + percent);
                        res.put("code", "1");
                        res.put("msg", "压缩中...");
                        res.put("progress", percent);
                        jsCallback.invokeAndKeepAlive(res);
                    }
                });
                break;
        }
    }

    /**
     * Left empty, so destroying the module does not stop a compression already started.
     */
    @Override
    public void destroy() {

    }
}
