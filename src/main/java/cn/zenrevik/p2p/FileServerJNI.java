/*
 * Static native entry points: init takes a port, and the other calls each take a file name to
 * link, set, update, get a URL for or delete.
 */
package cn.zenrevik.p2p;

public class FileServerJNI

{


	public static native int init(int port);

	public static native void linkFile(String fileName, String linkKey);

	public static native void setFile(String fileName, String outerRoot, int downSpeed, int notify_mod);

	public static native String getUrl(String fileName);

	public static native void updateFile(String fileName, int crypt_mod);
	
	public static native void delFile(String fileName);
}
