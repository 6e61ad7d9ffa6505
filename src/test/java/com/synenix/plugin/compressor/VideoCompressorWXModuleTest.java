/*
 * Robolectric tests drive VideoCompressorWXModule through its JS methods. Each callback payload is
 * recorded as a parsed JSON copy in answers, in arrival order, so assertions read the latest reply
 * through last() or the one before it. Compression inputs are tiny MP4s that jcodec builds from
 * seeded random pixels. JUnit creates a new instance for each test, so each test starts with a new
 * module and an empty answers list.
 */
package com.synenix.plugin.compressor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressorWXModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 每次回调的快照（模块复用同一个回调对象）
     */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Serializing and then parsing gives a detached copy, so a recorded answer shares no object
     * with the payload that was passed in.
     */
    private final JSCallback callback = data -> answers.add(JSON.parseObject(JSON.toJSONString(data)));
    private final VideoCompressorWXModule module = new VideoCompressorWXModule();

    @Test
    public void deleteFileRemovesFileAndRejectsEmptyPath() throws Exception {
        File file = tmp.newFile("a.mp4");
        module.deleteFile(JSON.parseObject("{\"path\":\"file://" + file + "\"}"), callback);
        assertFalse(file.exists());
        assertEquals("0", last().getString("code"));
        // An empty object carries no path, so the reply must be the missing-path message, not a
        // success.
        module.deleteFile(new JSONObject(), callback);
        assertEquals("请传入文件地址", last().getString("msg"));
    }

    @Test
    public void startCompressesSmallerAtLowThanHigh() throws Exception {
        File src = tmp.newFile("in.mp4");
        // Ten noise frames at 10 fps barely compress, so the gap in output size between levels is
        // large; seed 1 makes the input the same on every run.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(src, 10);
        Random random = new Random(1);
        for (int i = 0; i < 10; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            for (byte[] plane : picture.getData()) {
                random.nextBytes(plane);
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        // 先 high 后 low，写到同一个 -temp 文件
        long high = compress(src, "high").length();
        File low = compress(src, "low");
        assertTrue(low.length() < high);
        // The low level halves the 64-pixel source width, so the first output frame must be 32
        // pixels wide.
        assertEquals(32, FrameGrab.getFrameFromFile(low, 0).getWidth());
        // 压缩中到来的 deleteFile 不夺走结果
        compressTo(src, "low", data -> {
            callback.invokeAndKeepAlive(data);
            module.deleteFile(new JSONObject(), other -> { });
        });
        assertEquals("0", last().getString("code"));
    }

    @Test
    public void startAnswersFailures() throws Exception {
        module.start(new JSONObject(), callback);
        assertEquals("参数格式错误", last().getString("msg"));
        // newFile creates an empty file, which is not a valid MP4, so the run must end with the
        // failure message.
        compressTo(tmp.newFile("bad.mp4"), "low", callback);
        assertEquals("压缩失败", last().getString("msg"));
    }

    private File compress(File src, String level) throws Exception {
        compressTo(src, level, callback);
        // A successful run must end with a code "1" reply followed directly by a final code "0"
        // reply.
        assertEquals("1", answers.get(answers.size() - 2).getString("code"));
        assertEquals("0", last().getString("code"));
        // compressedPath holds a URI string, so it is parsed as a URI before being turned into a
        // File.
        return new File(new URI(last().getString("compressedPath")));
    }

    private void compressTo(File src, String level, JSCallback callback) {
        // The external storage root is reset to the temporary folder before every start, so
        // anything the module places under external storage lands in the folder JUnit deletes.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        module.start(JSON.parseObject("{\"originalPath\":\"file://" + src + "\",\"appName\":\"demo\",\"isUseTimestampNaming\":false,\"level\":\"" + level + "\"}"), callback);
    }

    private JSONObject last() {
        return answers.get(answers.size() - 1);
    }
}
