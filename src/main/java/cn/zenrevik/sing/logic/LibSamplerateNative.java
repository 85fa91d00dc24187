/*
 * Wraps a native PCM resampler reached through JNI. A static block loads the native library once
 * per class load, and init stores the handle that the native init returns. The process methods
 * pass 16-bit input samples with that handle and write into a byte or short output array, and
 * release frees the handle and zeroes it. Call init before any process call, and call release
 * last.
 */
package cn.zenrevik.sing.logic;

public class LibSamplerateNative {
    private static boolean libLoaded = false;
    private int handle;

    static {
        if (!libLoaded) {
            try {
                // A failed load is only printed, and libLoaded stays false.
                System.loadLibrary("kwpcm");
                libLoaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public boolean init(int channel, int quality, int src_rate, int dst_rate) {
        this.handle = pcmResampleInit(channel, quality, src_rate, dst_rate);
        return true;
    }

    public void release() {
        pcmResampleUnInit(this.handle);
        this.handle = 0;
    }

    /**
     * This makes the same native call as processToShorts; the byte[] overload is chosen by the
     * type of the output array.
     */
    public int processToBytes(short[] samples_in, int samples_in_cnt, byte[] samples_out, int samples_out_cnt) {
        return pcmResampleProcess(this.handle, samples_in, samples_in_cnt, samples_out, samples_out_cnt);
    }

    public int processToShorts(short[] samples_in, int samples_in_cnt, short[] samples_out, int samples_out_cnt) {
        return pcmResampleProcess(this.handle, samples_in, samples_in_cnt, samples_out, samples_out_cnt);
    }

    private native int pcmResampleInit(int channel, int quality, int src_rate, int dst_rate);

    private native int pcmResampleProcess(int handle, short[] samples_in, int samples_in_cnt, byte[] samples_out, int samples_out_cnt);

    private native int pcmResampleProcess(int handle, short[] samples_in, int samples_in_cnt, short[] samples_out, int samples_out_cnt);

    private native int pcmResampleUnInit(int handle);
}
