package cn.zenrevik.sing.logic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import cn.zenrevik.base.codec.NativeAACDecoder;
import cn.zenrevik.base.codec.NativeAACEncoder;

/**
 * Test audio: sine tones as 16-bit little-endian PCM, AAC made from them with the app's encoder,
 * and an AAC or M4A file read back with the app's decoder.
 */
public final class TestAudio {
    private TestAudio() {
    }

    /** A sine tone, the same in every channel; amplitude is a fraction of full scale. */
    public static byte[] sine(double seconds, int rate, int channels, double frequency, double amplitude) {
        int frames = (int) (seconds * rate);
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
            short value = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * frequency * i / rate));
            for (int c = 0; c < channels; c++) {
                pcm[2 * (i * channels + c)] = (byte) value;
                pcm[2 * (i * channels + c) + 1] = (byte) (value >> 8);
            }
        }
        return pcm;
    }

    public static File write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** An ADTS AAC file of a sine tone, encoded as AudioLogic encodes. */
    public static File aac(File file, double seconds, int rate, int channels, double frequency, double amplitude) {
        byte[] pcm = sine(seconds, rate, channels, frequency, amplitude);
        NativeAACEncoder encoder = new NativeAACEncoder();
        encoder.init(128000, channels, rate, 16, file.getPath());
        for (int at = 0; at < pcm.length; at += 4096) {
            encoder.encode(Arrays.copyOfRange(pcm, at, Math.min(pcm.length, at + 4096)));
        }
        encoder.uninit();
        return file;
    }

    /** Every sample of the file, interleaved; null if it can't be opened. */
    public static short[] decode(File file) {
        NativeAACDecoder decoder = new NativeAACDecoder();
        if (decoder.load(file.getPath()) != 0) {
            return null;
        }
        short[] all = new short[0];
        short[] chunk = new short[4096];
        int n;
        while ((n = decoder.readSamples(chunk)) > 0) {
            all = Arrays.copyOf(all, all.length + n);
            System.arraycopy(chunk, 0, all, all.length - n, n);
        }
        decoder.release();
        return all;
    }

    /** Root mean square as a fraction of full scale. */
    public static double rms(short[] samples) {
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        return Math.sqrt(sum / samples.length) / 32768;
    }
}
