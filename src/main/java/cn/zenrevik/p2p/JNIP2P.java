/*
 * Static native bindings for peer-to-peer transfers: setters for a uid, version, install source,
 * cache path and upload limit; down, which takes an observer object and returns a long; and
 * cancel, which takes that long. The library is loaded once in the static block. A load failure is
 * recorded instead of thrown, so callers check loadLibrarySuccess before using the native calls.
 */
package cn.zenrevik.p2p;

public class JNIP2P {
	/**
	 * Starts true, but the static block overwrites it either way with the real load outcome.
	 */
	private static boolean libraryLoaded = true;
	
	static {
		try {
			System.loadLibrary("p2p");
			libraryLoaded = true;
		} catch (Throwable e) {
			libraryLoaded = false;
		}
	}
	
	public static boolean loadLibrarySuccess() {
		return libraryLoaded;
	}
	
	public static native void init();
	
	public static native void SetUID(long uid);
	
	public static native void SetVersion(String version);
	
	public static native void SetInstallSource(String source);
	
	public static native void SetCachePath(String path);
	
	public static native long down(long oldID, long newID, String url, String md5, int encrypted_method,
			int encrypted_method_ext, String path, long file_size, String media_id, Object observer);
	
	public static native void cancel(long handle);
	
	public static native void enableNetwork(boolean enable);

	

	public static native void SetMaxUploadTask(int max_count);
	
	private static String mUploadDumpFileName = null;
	
	/**
	 * Keeps the name on the Java side so the getter can return it, then passes it to the native
	 * side.
	 */
	public static void setUploadDumpFileName(String fileName) {
		mUploadDumpFileName = fileName;
		setUploadDumpFile(mUploadDumpFileName);
	}

	public static String getUploadDumpFileName() {
		return mUploadDumpFileName;
	}

	private static native void setUploadDumpFile(String path);

	public static native void enableUploadDump(boolean enable);
}
