/*
 * Decodes AAC-family audio files through a native library behind the Decoder interface. load opens
 * the file and keeps the native handle in nativeObj. Most queries and reads check that handle
 * first, and return 0 or do nothing once it is zero. release closes the native file and zeroes the
 * handle, which isReleased then reports. Float reads go through a reusable direct buffer in native
 * byte order, which the native side fills and which is then copied into the caller's array.
 */
package cn.zenrevik.base.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NativeAACDecoder implements Decoder {
	private static final String TAG = NativeAACDecoder.class.getSimpleName();
	static {
		// The library loads once, at class initialization; if it cannot be found, the class fails
		// to initialize.
		System.loadLibrary("kwsingaac");
	}

	/**
	 * Zero means no open file, so an openFile result of 0 counts as a failed load.
	 */
	private long nativeObj = 0;
	/**
	 * getFormats returns this same array on each call.
	 */
	static String[] aac_formats = new String[] { "aac", "m4a", "m4b",
			"mp4" };

	@Override
	public int load(String pathFile) {
		// Returns 0 when the native side gave a non-zero handle, and -1 otherwise.
		nativeObj = openFile(pathFile);
		return checkNativeObj() ? 0 : -1;
	}

	@Override
	public int getChannelNum() {
		return checkNativeObj() ? getChannelNum(nativeObj) : 0;
	}

	@Override
	public int getBitrate() {
		return checkNativeObj() ? getBitrate(nativeObj) : 0;
	}

	@Override
	public int getSamplerate() {
		return checkNativeObj() ? getSamplerate(nativeObj) : 0;
	}

	@Override
	public int getDuration() {
		return checkNativeObj() ? getDuration(nativeObj) : 0;
	}

	@Override
	public int getCurrentPosition() {
		return checkNativeObj() ? getCurrentPosition(nativeObj) : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (checkNativeObj())
			seekTo(nativeObj, pos);
	}

	@Override
	public int getSamplePerFrame() {
		return checkNativeObj() ? getSamplePerFrame(nativeObj) : 0;
	}

	@Override
	public void release() {
		if (checkNativeObj())
			closeFile(nativeObj);
		nativeObj = 0;
	}

	@Override
	public boolean isReleased() {
		return nativeObj == 0;
	}

	public int downsampling(String file) {
		return checkNativeObj() ? downsampling(nativeObj, file) : 0;
	}

	private FloatBuffer fb;

	@Override
	public int readSamples(float[] buf) {
		int count = 0;
		// The direct buffer is rebuilt only when the requested length changes. For example, a
		// 1024-float buf needs 1024 * 32 / 8 = 4096 bytes.
		if (fb == null || fb.capacity() != buf.length) {
			ByteBuffer bb = ByteBuffer
					.allocateDirect(buf.length * Float.SIZE / Byte.SIZE);
			bb.order(ByteOrder.nativeOrder());
			fb = bb.asFloatBuffer();
		}
		// A zero result ends the stream. The file is closed and released, buf is left untouched,
		// and 0 is returned, as it is for any later read.
		if (!checkNativeObj() || readSamples(nativeObj, fb, buf.length) == 0) {
			release();
		} else {
			// Rewinding before get copies from the start of what the native side wrote. The count
			// is the full buf length, not a native sample count.
			fb.position(0);
			fb.get(buf);
			count = buf.length;
		}
		return count;
	}

	@Override
	public native int getStatus();

	@Override
	public int readSamples(short[] buf) {
		// Short reads return the native count directly and, unlike the float path, do not release
		// at the end.
		return checkNativeObj() ? readSamples(nativeObj, buf, buf.length) : 0;
	}

	@Override
	public boolean isFinished() {
		// Finished when released, when the native side reports 1, or when position / 1000 equals
		// duration; e.g. position 180000 and duration 180 match. Short-circuiting keeps a zero
		// handle away from isReadFinished.
		return isReleased() || (isReadFinished(nativeObj) == 1)
				|| (getCurrentPosition() / 1000 == getDuration());
	}

	/**
	 * Static and handle-free: the file name goes straight to the native side.
	 */
	public static int getValidFramePosition(String string) {
		return native_get_valid_frame_position(string);
	}

	private boolean checkNativeObj() {
		return nativeObj != 0;
	}

	@Override
	public String[] getFormats() {
		return aac_formats;
	}

	private native long openFile(String file);

	private native int getChannelNum(long obj);

	private native int getBitrate(long obj);

	private native int getSamplerate(long obj);

	private native int getDuration(long obj);

	private native int seekTo(long obj, int pos);

	private native int getCurrentPosition(long obj);

	private native int getSamplePerFrame(long obj);

	private native int downsampling(long obj, String file);

	private native void closeFile(long obj);

	private native int isReadFinished(long obj);

	public native int readSamples(long obj, short[] buf, int len);

	public native int readSamples(long obj, ShortBuffer buf, int len);

	public native int readSamples(long obj, FloatBuffer buf, int len);

	private static native int native_get_valid_frame_position(String string);
}
