package cn.zenrevik.sing.logic;

/**
 * 音频处理工具，这里用于录制人声和伴奏的混音。或者单独录制人声的突显效果。
 *
 */
public class AudioPostprocessMixer {	 
	/**
	 * 0 means not initialized or already closed. All native calls are skipped while it is 0.
	 */
	private long nativeHandle = 0;	// 对应于c/c++实现中的句柄。
	private float[] floatBuffer;
	
	private static boolean libraryLoaded = false;
	
	static {
        if (!libraryLoaded) {
            try {
                // A load failure is only printed. Calling a native method afterwards throws
                // UnsatisfiedLinkError.
                System.loadLibrary("kwaudPostprocess");
                
                libraryLoaded = true;
            } catch (Throwable e) {
            	e.printStackTrace();
            }
        }
	}
	
	public AudioPostprocessMixer() {
		floatBuffer = new float[10];
	}
	
	/**
	 * Returns 0 when init yields a non-zero handle, otherwise -1.
	 */
	public int initialize(int sampleRate, int channelNum) {
		nativeHandle = init(sampleRate, channelNum);
		if (isReady()) {
			return 0;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Resetting the handle to 0 makes a second close a no-op. Synchronized with mixProcess, so a
	 * mix running on another thread finishes before the handle is released.
	 */
	public synchronized void close() {
        if (isReady()) {
        	release(nativeHandle);
        }
        nativeHandle = 0;
	}

	/**
	 * 混音处理。
	 * @param stream - arg1，主音轨的index
	 * @param delta1 -arg2，主音轨的音量delta。
	 * @param input1 - arg3 原始音轨1，一般是人声。
	 * @param inputOffset1 - arg4 输入音轨1的偏移字节。
	 * @param len1 - arg5, 输入音轨1的长度。
	 * @param channelNum1 - arg6，输入音轨1的声道数。
	 * @param delta2 - arg7,伴奏音量的delta。
	 * @param outBuffer - arg8，伴奏。
	 * @param outputOffset - arg9，输出缓冲区的偏移。
	 * @param len2 - arg10，输出音轨的长度。
	 * @param channelNum2 - arg11，输出音轨的声道数。
	 */
	public synchronized int mixProcess(int stream, float delta1, byte[] input1, int inputOffset1, int len1, int channelNum1, float delta2, short[] outBuffer, int outputOffset, int len2, int channelNum2) {
		// Returns -1 without touching the buffers if not initialized. AudioLogic writes outBuffer
		// after this call, so the mix result lands there.
		int result = -1;
		if (isReady()) {
			result = processAndMix(nativeHandle, stream, delta1, input1, inputOffset1, len1, channelNum1, delta2, outBuffer, outputOffset,
        			len2, channelNum2);
		}
		else {
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * 音效处理。
	 * @param stream - arg1，主音轨的index
	 * @param delta - arg2，主音轨的音量delta。
	 * @param input - arg3 原始音轨，一般是人声。
	 * @param inputOffset - arg4 输入音轨的偏移字节。
	 * @param inputLength - arg5, 输入音轨的长度。
	 * @param outBuffer - arg6，输出缓冲区。
	 * @param outputOffset - arg7，输出缓冲区的偏移。
	 * @param outputLength - arg8，输出音轨的长度。
	 * @param channelNum - arg9，声道数。
	 */
	public int processBuffers(int stream, float delta, byte[] input, int inputOffset, int inputLength, byte[] outBuffer, int outputOffset, int outputLength, int channelNum) {
		// Returns -1 if not initialized. AudioLogic sizes outBuffer at twice inputLength for
		// two-channel output.
		int result = -1;
		if (isReady()) {
			result = process(nativeHandle, stream, delta, input, inputOffset, inputLength, outBuffer, outputOffset, outputLength, channelNum);
		}
		else {
			result = -1;
		}
		
		return result;
	}
	
	private boolean isReady() {
		return (nativeHandle != 0);
	}
	
	private native long init(int sampleRate, int channelNum);
	
	private native int process(long handle, int stream, float delta,
			byte[] input, int inputOffset, int inputLength, byte[] outBuffer, int outputOffset, int outputLength, int channelNum);

	private native int processAndMix(long handle, int stream, float delta1,
			byte[] input1, int inputOffset1, int inputLength1, int channelNum1, 
			float delta2, short[] outBuffer, int outputOffset, int outputLength, int channelNum2);

	private native void release(long handle);

}
