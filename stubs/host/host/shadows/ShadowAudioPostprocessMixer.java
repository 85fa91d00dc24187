package host.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenrevik.sing.logic.AudioPostprocessMixer;

/**
 * Stand-in for the native library kwaudPostprocess behind AudioPostprocessMixer: gain and mix of
 * 16-bit PCM. The voice is mono little-endian bytes; it is copied to every channel of the output,
 * scaled by its gain, added to the accompaniment scaled by its own gain, and clipped.
 */
@Implements(AudioPostprocessMixer.class)
public class ShadowAudioPostprocessMixer {

    @Implementation
    protected long init(int sampleRate, int channelNum) {
        return 1;
    }

    private static int voiceSample(byte[] voice, int offset, int length, int i) {
        int at = offset + 2 * i;
        return 2 * i + 1 < length ? (short) ((voice[at] & 0xff) | (voice[at + 1] << 8)) : 0;
    }

    private static short clip(double value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    /**
     * Voice alone: mono bytes in, channelNum channels of bytes out. Returns the bytes written.
     */
    @Implementation
    protected int process(long handle, int stream, float delta, byte[] input, int inputOffset, int inputLength,
            byte[] outBuffer, int outputOffset, int outputLength, int channelNum) {
        int frames = Math.min(inputLength / 2, outputLength / (2 * channelNum));
        for (int i = 0; i < frames; i++) {
            short value = clip(voiceSample(input, inputOffset, inputLength, i) * delta);
            for (int c = 0; c < channelNum; c++) {
                int at = outputOffset + 2 * (i * channelNum + c);
                outBuffer[at] = (byte) value;
                outBuffer[at + 1] = (byte) (value >> 8);
            }
        }
        return frames * channelNum * 2;
    }

    /**
     * Voice (mono bytes) into the accompaniment (shorts with channelNum1 channels), in place.
     * Returns the shorts written.
     */
    @Implementation
    protected int processAndMix(long handle, int stream, float delta1, byte[] input1, int inputOffset1,
            int inputLength1, int channelNum1, float delta2, short[] outBuffer, int outputOffset,
            int outputLength, int channelNum2) {
        for (int i = 0; i < outputLength; i++) {
            int voice = voiceSample(input1, inputOffset1, inputLength1, i / channelNum1);
            int at = outputOffset + i;
            outBuffer[at] = clip(outBuffer[at] * delta2 + voice * delta1);
        }
        return outputLength;
    }

    @Implementation
    protected void release(long handle) {
    }
}
