/*
 * Holds the fields read from one accompaniment reply; fileSize starts as "0" so it is never null.
 */
package cn.zenrevik.sing.mode.song;

public class AudioUrlInfo 
	{
	    public int bitrate;
	    public String format;
	    public String url;
	    public String sig;
	    public String kdatx;
	    
	    /**
	     * fileSize SHOULD NEVER be null
	     */
	    public String fileSize = "0";
	}
