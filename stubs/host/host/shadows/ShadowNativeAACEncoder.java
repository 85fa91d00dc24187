package host.shadows;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.FloatPointer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenrevik.base.codec.NativeAACEncoder;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avformat.*;
import static org.bytedeco.ffmpeg.global.avutil.*;

/**
 * Stand-in for the native library aac-encoder behind NativeAACEncoder: encodes interleaved 16-bit
 * little-endian PCM to an ADTS AAC file with FFmpeg's AAC encoder (bytedeco ffmpeg). init takes
 * the values its caller passes: bit rate, channels, sample rate, bits per sample, output path.
 */
@Implements(NativeAACEncoder.class)
public class ShadowNativeAACEncoder {
    private AVFormatContext format;
    private AVCodecContext codec;
    private AVStream stream;
    private AVFrame frame;
    private AVPacket packet;
    private int channels;
    /** Samples (per channel) waiting for a whole frame, planar. */
    private float[][] waiting;
    private int waitingCount;
    private long pts;

    @Implementation
    protected void init(int bitRate, int channels, int sampleRate, int bitsPerSample, String output) {
        this.channels = channels;
        av_log_set_level(AV_LOG_ERROR);
        format = new AVFormatContext(null);
        check(avformat_alloc_output_context2(format, null, "adts", output), "adts muxer");
        AVCodec aac = avcodec_find_encoder(AV_CODEC_ID_AAC);
        codec = avcodec_alloc_context3(aac);
        codec.sample_fmt(AV_SAMPLE_FMT_FLTP);
        codec.sample_rate(sampleRate);
        codec.bit_rate(bitRate);
        av_channel_layout_default(codec.ch_layout(), channels);
        codec.time_base(av_make_q(1, sampleRate));
        check(avcodec_open2(codec, aac, (AVDictionary) null), "aac encoder");
        stream = avformat_new_stream(format, null);
        check(avcodec_parameters_from_context(stream.codecpar(), codec), "stream parameters");
        stream.time_base(codec.time_base());
        AVIOContext io = new AVIOContext(null);
        check(avio_open(io, output, AVIO_FLAG_WRITE), output);
        format.pb(io);
        check(avformat_write_header(format, (AVDictionary) null), "adts header");
        frame = av_frame_alloc();
        packet = av_packet_alloc();
        waiting = new float[channels][codec.frame_size()];
        waitingCount = 0;
        pts = 0;
    }

    private static void check(int result, String what) {
        if (result < 0) {
            throw new IllegalStateException("AAC encoder: " + what + " failed (" + result + ")");
        }
    }

    @Implementation
    protected void encode(byte[] buf) {
        int frameSize = waiting[0].length;
        for (int i = 0; i + 2 * channels <= buf.length; i += 2 * channels) {
            for (int c = 0; c < channels; c++) {
                int at = i + 2 * c;
                waiting[c][waitingCount] = (short) ((buf[at] & 0xff) | (buf[at + 1] << 8)) / 32768f;
            }
            if (++waitingCount == frameSize) {
                sendWaiting();
            }
        }
    }

    private void sendWaiting() {
        frame.format(AV_SAMPLE_FMT_FLTP);
        frame.sample_rate(codec.sample_rate());
        check(av_channel_layout_copy(frame.ch_layout(), codec.ch_layout()), "channel layout");
        frame.nb_samples(waitingCount);
        check(av_frame_get_buffer(frame, 0), "frame buffer");
        for (int c = 0; c < channels; c++) {
            new FloatPointer(frame.data(c)).put(waiting[c], 0, waitingCount);
        }
        frame.pts(pts);
        pts += waitingCount;
        waitingCount = 0;
        check(avcodec_send_frame(codec, frame), "encode");
        av_frame_unref(frame);
        writePackets();
    }

    private void writePackets() {
        while (avcodec_receive_packet(codec, packet) == 0) {
            av_packet_rescale_ts(packet, codec.time_base(), stream.time_base());
            packet.stream_index(stream.index());
            check(av_interleaved_write_frame(format, packet), "write");
        }
    }

    /**
     * Encodes what is left, then finishes and closes the file.
     */
    @Implementation
    protected void uninit() {
        if (waitingCount > 0) {
            sendWaiting();
        }
        avcodec_send_frame(codec, null);
        writePackets();
        av_write_trailer(format);
        avio_closep(format.pb());
        av_frame_free(frame);
        av_packet_free(packet);
        avcodec_free_context(codec);
        avformat_free_context(format);
    }
}
