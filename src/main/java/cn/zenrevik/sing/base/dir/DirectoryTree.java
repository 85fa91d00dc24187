package cn.zenrevik.sing.base.dir;

import android.os.Environment;

import java.io.File;

/**
 * The folder tree of the application on external storage, given to DirectoryManager.init. It holds
 * two root nodes, the root folder and the picture root inside it, and registers the CACHE and LOG
 * folders that FileCache and Log2 use; subclasses register the rest in defineDirs.
 */
public abstract class DirectoryTree {
	private DirNode rootDir;
	private DirNode pictureRootDir;

	public DirectoryTree(String rootName) {
		File root = new File(Environment.getExternalStorageDirectory(), rootName);
		rootDir = new DirNode();
		rootDir.setName("ROOT");
		rootDir.setPath(root.getAbsolutePath());
		pictureRootDir = new DirNode();
		pictureRootDir.setName("PICTURE_ROOT");
		pictureRootDir.setPath(new File(root, "pictures").getAbsolutePath());
		registerDir(rootDir, "CACHE", "cache");
		registerDir(rootDir, "LOG", "log");
	}

	protected abstract void defineDirs();

	public DirNode getRootDir() {
		return rootDir;
	}

	public DirNode getPictureRootDir() {
		return pictureRootDir;
	}

	protected void registerDir(DirNode parent, String key, String folderName) {
		DirNode node = new DirNode();
		node.setName(key);
		node.setPath(folderName);
		parent.addChild(node);
	}
}
