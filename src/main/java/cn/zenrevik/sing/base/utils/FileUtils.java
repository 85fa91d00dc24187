/*
 * Helpers for files and external storage: recursive deletion, mount state and StatFs size queries,
 * listing by extension, and reading a file as bytes or text. readTextFile builds on readFileBytes,
 * and hasFreeSpace builds on getExternalAvailableSize. Most failures are logged and turned into
 * return values such as null, 0, -1 or false instead of being thrown.
 */
package cn.zenrevik.sing.base.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	private static boolean initialized = false;
	
	public static boolean deleteRecursive(String oriPath) {
		// An empty path, or one that doesn't exist, counts as already deleted.
		if (TextUtils.isEmpty(oriPath)) return true;
		File oriFile = new File(oriPath);
		if (!oriFile.exists()) return true;
		if (oriFile.isDirectory()) {
			String [] subFiles = oriFile.list();
			if (null != subFiles) {
				for (String subFile : subFiles) {
					String subPath = oriPath + File.separator + subFile;
					// Children are removed first because a directory must be empty to delete. The
					// first failure stops the walk and leaves the remaining entries in place.
					if (!deleteRecursive(subPath)) {
						return false;
					}
				}
			}
		}
		return oriFile.delete();
	}
	
	public static boolean isExternalStorageMounted() {
		boolean externalStorageAvailable = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				externalStorageAvailable = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return externalStorageAvailable;
	}
	
	public static long getExternalTotalSize() {
		long totalSize = 0l;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdDir = Environment.getExternalStorageDirectory();
				StatFs sf = null;
				try {
					sf = new StatFs(sdDir.getPath());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (null != sf) {
					long blockSize = sf.getBlockSize();
					long blockCount = sf.getBlockCount();
					// Stays 0 when storage is unmounted or StatFs can't be created.
					totalSize = blockSize * blockCount;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalSize;
	}
	
	public static long getExternalAvailableSize() {
		long availableSize = 0l;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdDir = Environment.getExternalStorageDirectory();
				StatFs sf = null;
				try {
					sf = new StatFs(sdDir.getPath());
				} catch (Exception ex) {
					ex.printStackTrace();
					// A StatFs failure here returns -1 and an unmounted card returns 0; with a
					// non-negative request, both make hasFreeSpace false.
					return -1;
				}
				if (null != sf) {
					long blockSize = sf.getBlockSize();
					long availableBlocks = sf.getAvailableBlocks();
					availableSize = blockSize * availableBlocks;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return availableSize;
	}
	
	public static boolean hasFreeSpace(int needSizeMB) {
		long sdSize = getExternalAvailableSize();
		// The long multiplier keeps large counts from overflowing int: 4096 MB gives 4294967296
		// bytes. The comparison is strict, so exactly the requested amount of space returns false.
		long needSize = needSizeMB * 1024L * 1024L;
		return sdSize > needSize;
	}
	
	public static File[] listAllFiles(String folderPath) {
		return listFilesWithExtensions(folderPath, null);
	}
	
	public static File[] listFilesWithExtensions(String folderPath, final String[] extensions) {
		File folder = new File(folderPath);
		File[] files = null;
		if (folder.isDirectory()) {
			FilenameFilter filter = null;
			// A null or empty extension array leaves the filter null, so every entry is listed.
			if (null != extensions && extensions.length > 0) {
				filter = new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						if (TextUtils.isEmpty(filename))
							return false;
						// Only the file name is lowercased, so extensions match only when given in
						// lower case. Because endsWith is used, "mp3" also matches a name such as
						// "xmp3".
						String lfs = filename.toLowerCase();
						for (String str : extensions) {
							if (lfs.endsWith(str)) {
								return true;
							}
						}
						return false;
					}
				};
			}
			files = folder.listFiles(filter);
		}
		// Null when the path is not a directory or the listing fails.
		return files;
	}
	
	public static long getFileLength(String filePath) {
		long result = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// Gives 0 for an empty path or a missing file, so those look the same as an empty
				// file.
				result = file.length();
			}
		}
		return result;
	}
	
	public static String readTextFile(String filePath, String encoding) {
		String str = null;
		// Null for an empty path or encoding, an unreadable file, or an unsupported encoding.
		if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(encoding)) {
			byte[] bytes = readFileBytes(new File(filePath));
			if (null != bytes) {
				try {
					str = new String(bytes, encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}
	
	public static byte[] readFileBytes(File file) {
		byte[] data = null;
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer;
				try {
					// The buffer is sized from available() and filled by a single read call.
					buffer = new byte[fis.available()];
					fis.read(buffer);
				} finally {
					// Closing in finally releases the stream even if the read throws. Any
					// Throwable, out-of-memory included, leaves data null.
					fis.close();
				}
				data = buffer;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
