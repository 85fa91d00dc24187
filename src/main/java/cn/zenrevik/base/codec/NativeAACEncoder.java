/*
 * Declares native AAC encoder methods on an Encoder subclass. A failed library load is printed and
 * swallowed, and later calls to the native methods throw UnsatisfiedLinkError.
 */
package cn.zenrevik.base.codec;

public class NativeAACEncoder extends Encoder {
	private static boolean libLoaded = false;
	static {
		if (!libLoaded) {
			try {
				System.loadLibrary("aac-encoder");
				libLoaded = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public native void init(int bitrate, int channels, int samplerate,
			int bitsPerSample, String output);

	public native void encode(byte[] buf);

	public native int encode2(byte[] buf, byte[] output);

	public native void uninit();
}
