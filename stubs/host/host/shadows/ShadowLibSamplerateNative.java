package host.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenrevik.sing.logic.LibSamplerateNative;

/**
 * Stand-in for the native library kwpcm behind LibSamplerateNative: a linear-interpolation
 * resampler of interleaved 16-bit PCM that carries its position from one call to the next. init
 * takes the values its callers pass: channels, converter quality (not used), source rate, target
 * rate. Both process calls return the number of bytes written.
 */
@Implements(LibSamplerateNative.class)
public class ShadowLibSamplerateNative {
    private int channels;
    /** Input frames per output frame. */
    private double step;
    /** Position in the next input, in frames; -1 is the last frame of the previous input. */
    private double position;
    private short[] previous;

    @Implementation
    protected int pcmResampleInit(int channels, int quality, int sourceRate, int targetRate) {
        this.channels = channels;
        step = (double) sourceRate / targetRate;
        position = 0;
        previous = new short[channels];
        return 1;
    }

    @Implementation
    protected int pcmResampleProcess(int handle, short[] in, int inCount, byte[] out, int outCapacityBytes) {
        short[] shorts = new short[outCapacityBytes / 2];
        int written = pcmResampleProcess(handle, in, inCount, shorts, shorts.length);
        for (int i = 0; i < written / 2; i++) {
            out[2 * i] = (byte) shorts[i];
            out[2 * i + 1] = (byte) (shorts[i] >> 8);
        }
        return written;
    }

    @Implementation
    protected int pcmResampleProcess(int handle, short[] in, int inCount, short[] out, int outCapacityShorts) {
        int frames = inCount / channels;
        int written = 0;
        while (position < frames - 1 && written + channels <= outCapacityShorts) {
            int index = (int) Math.floor(position);
            double fraction = position - index;
            for (int c = 0; c < channels; c++) {
                int from = index < 0 ? previous[c] : in[index * channels + c];
                int to = in[(index + 1) * channels + c];
                out[written++] = (short) Math.round(from + (to - from) * fraction);
            }
            position += step;
        }
        if (frames > 0) {
            position -= frames;
            System.arraycopy(in, (frames - 1) * channels, previous, 0, channels);
        }
        return written * 2;
    }

    @Implementation
    protected int pcmResampleUnInit(int handle) {
        return 0;
    }
}
