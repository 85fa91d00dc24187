package cn.zenrevik.sing.mode.song;

public class SongUrlHelper 
{
	/**
	 * fmt is fixed, so the request always uses "128kaac" and "aac". Returns null when the fetch or
	 * the parse fails.
	 */
	public static AudioUrlInfo fetchSongInfo(String song)
	{
		AccompanimentService accompanimentService = new AccompanimentService();
		String fmt = ".aac";		
		AudioUrlInfo urlInfo;
		
		if (fmt.equals(".aac"))
			urlInfo = accompanimentService.fetchStandardUrl(song, "128kaac", "aac");
		else
			urlInfo = accompanimentService.fetchStandardUrl(song, "128kmp3", "mp3");
		if (urlInfo == null)
			return null;
	
		return urlInfo;

	}



	/**
	 * remove project's absolute path from given file path
	 * @param path file's full path
	 * @return file's short path just start from resource directory
	 */
	public static String stripProjectPath(String path)
	{
		
		String strippedPath = "";
		int startPos, endPos;
		
		startPos = path.indexOf("cn/");
		if (startPos < 0)
			startPos = path.indexOf("cn\\");
		if(startPos <= 0) 
			startPos=0;
		
		endPos = path.indexOf("/resource");
		if (endPos < 0)
			endPos = path.indexOf("\\resource");
		if (endPos <= startPos)
			endPos=startPos;
		
		// Example: "/p/src/cn/zenrevik/sing/resource/a.png" gives "cn/zenrevik/sing", then "/zenrevik/sing".
		// Removing that returns "/p/src/cn/resource/a.png". With neither marker the path comes
		// back unchanged, and so does a "cn/" with no "resource" marker after it.
		strippedPath = path.substring(startPos, endPos);
		if (strippedPath!= null && strippedPath.length() > 0) {
			startPos = strippedPath.indexOf("/");
			if (startPos < 0)
				startPos = strippedPath.indexOf("\\");
			if (startPos < 0) 
				startPos=0;
			strippedPath = strippedPath.substring(startPos);
			// replace removes every occurrence, not just the first.
			path = path.replace(strippedPath, "");
		}
		
		return path;
	}
}
