/*
 * Declares the fixed folder layout of the app on top of DirectoryTree: eight folders under the
 * root node and three under the picture root node. The static keys are the names callers later
 * pass to DirectoryManager.getDir or getDirPath to find each created folder.
 */
package cn.zenrevik.sing.base.app;

import cn.zenrevik.sing.base.dir.DirNode;
import cn.zenrevik.sing.base.dir.DirectoryTree;

/**
 * 此类定义应用程序(ksing)的目录结构，不可更改
 */
public class AppDirectories extends DirectoryTree {
	
	public AppDirectories(String rootPath) {
		super(rootPath);
	}
	
	public static String configKey = "CONFIG";
	public static String persistenceKey = "PERSISTENCE";
	public static String musicKey = "MUSIC";
	public static String accompanimentKey = "ACCOMPANIMENT";
	public static String recordKey = "RECORD";
	public static String lyricsKey = "LYRICS";
	public static String downloadKey = "DOWNLOAD";
	public static String databaseKey = "DATABASE";
	public static String pictureKey = "PICTURE";
	public static String mtvPictureKey = "MTV_PICTURE";
	public static String myPictureKey = "MY_PICTURE";
	
	/**
	 * 定义应用程序的目录结构
	 */
	@Override
	protected void defineDirs() {
		DirNode rootDir = this.getRootDir();
		DirNode pictureRootDir = this.getPictureRootDir(); 
		
		// DirectoryManager calls defineDirs during init before walking the trees, so a folder is
		// created and can be looked up only if it is registered here.
		registerDir(rootDir, configKey, "config");
		registerDir(rootDir, persistenceKey, "persistence");
		registerDir(rootDir, musicKey, "music");
		registerDir(rootDir, accompanimentKey, "accompaniment");
		registerDir(rootDir, lyricsKey, "lyrics");
		registerDir(rootDir, downloadKey, "download");
		registerDir(rootDir, databaseKey, "database");
		registerDir(rootDir, recordKey, "record");

		registerDir(pictureRootDir, mtvPictureKey, "mtv_picture"); 
		registerDir(pictureRootDir, pictureKey, "picture"); 
		registerDir(pictureRootDir, myPictureKey, "my_picture"); 
	}
}
