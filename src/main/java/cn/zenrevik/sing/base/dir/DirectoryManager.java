/*
 * Creates the app's folders on external storage from a DirectoryTree and keeps a map from each
 * node's name to its absolute path. init must run first; until it has, and whenever storage is not
 * mounted, every lookup returns null. Creation walks the root tree and then the picture tree,
 * depth first.
 */
package cn.zenrevik.sing.base.dir;

import android.os.Environment;

import cn.zenrevik.sing.base.log.Log2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DirectoryManager {
	private static HashMap<String, String> pathMap;
	private static DirectoryTree config;

	public static boolean init(DirectoryTree config) {
		DirectoryManager.config = config;
		// The map is replaced on each init, so names from an earlier tree are dropped even when
		// storage turns out unmounted.
		pathMap = new HashMap<String, String>();
		if (!isExternalStorageMounted()) {
			Log2.info("DirectoryManager", "initFileSystem:ExternalStorageState：" + Environment.getExternalStorageState());
			return false;
		}
		return createDirectories();
	}

	public static File getDir(String name) {
		String path = getDirPath(name);
		return path != null ? new File(path) : null;
	}

	public static String getDirPath(String name) {
		return pathMap == null ? null : pathMap.get(name);
	}

	public static File getFile(String dirName, String fileName) {
		String path = joinPath(dirName, fileName);
		return new File(path);
	}

	public static String joinPath(String dirName, String fileName) {
		return getDirPath(dirName) + File.separator + fileName;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private static boolean createDirectories() {
		boolean ok = true;
		config.defineDirs();
		DirNode rootDir = config.getRootDir();
		DirNode pictureDir = config.getPictureRootDir();
		ok = createDirTree(rootDir);
		if (!ok)
			return ok;
		ok = createDirTree(pictureDir);
		return ok;
	}

	private static boolean createDirTree(DirNode node) {
		boolean ok = true;
		DirNode parent = node.getParent();
		String path;
		// A node without a parent uses its path as is. A child appends its own path to the
		// parent's registered path, so a parent at /a and child path config give /a/config.
		// Because each node is registered before its children are visited, they can find it.
		if (parent == null) {
			path = node.getPath();
		} else {
			File dir = getDir(parent.getName());
			path = dir.getAbsolutePath() + File.separator + node.getPath();
		}
		File file = new File(path);
		if (!file.exists()) {
			ok = file.mkdirs();
		}
		if (!ok)
			return ok;

		pathMap.put(node.getName(), path);
		List<DirNode> children = node.getChildren();
		if (children != null) {
			for (Iterator<DirNode> iterator = children.iterator(); iterator.hasNext();) {
				DirNode child = iterator.next();
				ok = createDirTree(child);
				if (!ok)
					return ok;
			}
		}
		return ok;
	}
}
