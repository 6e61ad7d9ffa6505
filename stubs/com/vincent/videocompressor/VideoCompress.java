/*
 * Unlike the library, whose compress methods return a task and do the work in the background,
 * these methods return nothing and make every listener call before they return.
 */
package com.vincent.videocompressor;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.LanczosResampler;
import org.jcodec.scale.Transform;

import java.io.File;

/**
 * 视频压缩库的替身：外部库在此无法获得，改由 jcodec 解码源 MP4 的视频轨，
 * 逐帧缩放后重新编码为 H.264 MP4，在调用者线程中运行；声音轨被丢弃
 */
public class VideoCompress {

    /**
     * 压缩进度回调
     */
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * 低品质：宽高各为源的一半
     */
    public static void compressVideoLow(String src, String dst, CompressListener listener) {
        compress(src, dst, 2, listener);
    }

    /**
     * 中品质：宽高各为源的四分之三
     */
    public static void compressVideoMedium(String src, String dst, CompressListener listener) {
        compress(src, dst, 3, listener);
    }

    /**
     * 保持品质：源尺寸
     */
    public static void compressVideoHigh(String src, String dst, CompressListener listener) {
        compress(src, dst, 4, listener);
    }

    /**
     * 逐帧转码，宽高按 quarters/4 缩放
     */
    private static void compress(String src, String dst, int quarters, CompressListener listener) {
        listener.onStart();
        SeekableByteChannel in = null;
        try {
            in = NIOUtils.readableChannel(new File(src));
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            int total = meta.getTotalFrames();
            int fps = Math.max(1, (int) Math.round(total / meta.getTotalDuration()));
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(dst), fps);
            LanczosResampler resampler = null;
            Transform toRgb = null;
            Picture frame, scaled = null, rgb = null;
            for (int i = 1; (frame = grab.getNativeFrame()) != null; i++) {
                frame = frame.cropped();
                if (rgb == null) {
                    // 首帧定下尺寸与转换，之后各帧复用；SequenceEncoder 只收 RGB 帧
                    Size size = frame.getSize();
                    if (quarters < 4) {
                        size = new Size(frame.getWidth() * quarters / 4 & ~1, frame.getHeight() * quarters / 4 & ~1);
                        resampler = new LanczosResampler(frame.getSize(), size);
                    }
                    scaled = Picture.create(size.getWidth(), size.getHeight(), frame.getColor());
                    rgb = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.RGB);
                    toRgb = ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB);
                }
                if (resampler != null) {
                    resampler.resample(frame, scaled);
                    frame = scaled;
                }
                toRgb.transform(frame, rgb);
                encoder.encodeNativeFrame(rgb);
                listener.onProgress(Math.min(100f, i * 100f / total));
            }
            encoder.finish();
            listener.onSuccess();
        } catch (Exception e) {
            listener.onFail();
        } finally {
            NIOUtils.closeQuietly(in);
        }
    }
}
