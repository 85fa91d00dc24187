/*
 * Builds a "convert_url" request for one accompaniment, sends it through the base class's
 * encrypted-URL builder and fetcher, and parses the line-based reply into an AudioUrlInfo.
 * fetchStandardUrl fixes standard quality, download mode, no sig and ktype 1, then delegates to
 * fetchAccompanimentUrl. Every failure returns null. A parse failure also sets the shared last
 * error to -1 through swapLastError, while a network failure leaves it untouched.
 */
package cn.zenrevik.sing.mode.song;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.song.SongOptions.FetchMode;
import cn.zenrevik.sing.mode.song.SongOptions.QualityLevel;

import java.io.IOException;
import java.util.LinkedHashMap;

public class AccompanimentService extends KSongUrlService {

	private final String vendor = "yeelion";
	
	@Override
	public void cancel() 
	{
	}
	
	/**
	 * Splits the reply into lines and reads "key=value" lines by prefix; unknown lines are ignored
	 * and a repeated key overwrites the earlier one. For example "format=aac\nbitrate=128\nurl=u"
	 * gives format "aac", bitrate 128 and url "u".
	 */
	private AudioUrlInfo parseResponse(String response)
	{
		AudioUrlInfo info;
		Log2.info("MusicService", "asl: "+ response);
		
		if (TextUtils.isEmpty(response))
		{
			info = null;
		}
		else
		{
			//fields in different lines are separated by "\n" or "\r\n"
			String[] fields = response.split("\\n|\\r\\n");
			// Fewer than three lines is rejected before any key is read.
			if (fields.length < 3) {
				Log2.debug("MusicService", "get real url failed for lack of fields!");
				swapLastError(-1);
				info = null;
			}
			else
			{
				info = new AudioUrlInfo();
				for (int i = 0; i < fields.length; i++)
				{
					if (fields[i].startsWith("format="))
						info.format = fields[i].substring("format=".length()).trim();
					else if (fields[i].startsWith("bitrate="))
					{
						String bitrate = fields[i].substring("bitrate=".length()).trim();
						try {
							// A non-numeric bitrate aborts the whole parse at once, even if a url
							// has been read.
							info.bitrate = Integer.parseInt(bitrate);
						} catch (NumberFormatException e) {
							Log2.logException(e);
							swapLastError(-1);
							return null;
						}
					}
					else if (fields[i].startsWith("url="))
						info.url = fields[i].substring("url=".length()).trim();
					else if (fields[i].startsWith("sig="))
						info.sig = fields[i].substring("sig=".length()).trim();
					else if (fields[i].startsWith("haskdatx="))
						info.kdatx = fields[i].substring("haskdatx=".length()).trim();
					else if (fields[i].startsWith("filesize="))
						info.fileSize = fields[i].substring("filesize=".length()).trim();
				}
				
				// Only format, a non-zero bitrate and url are required; sig, kdatx and fileSize
				// may stay unset, and fileSize then keeps its "0" default.
				if (TextUtils.isEmpty(info.format)
							|| info.bitrate == 0
							|| TextUtils.isEmpty(info.url))
				{
					Log2.debug("MusicService", "get real url failed for field invalid!");
					swapLastError(-1);
					info = null;
				}
			}
		}
		
		return info;
	}
	
	public AudioUrlInfo fetchStandardUrl(String rid, String br, String format)
	{
		return fetchAccompanimentUrl(rid, QualityLevel.standard, FetchMode.download, br, format, null, 1);
	}
	
	public AudioUrlInfo fetchAccompanimentUrl(String rid, QualityLevel quality, FetchMode mode, String br, String format, String sig, int ktype)
	{				
		Log2.debug("MusicService", "fetchAccompanimentURL rid: "+ rid + ", br: " + br + ", format: "+ format +", sig: "+ sig + ", type: "+ quality +", mode: "+ mode + ", ktype:"+ ktype);
		
		// Insertion order is kept, so buildQuery appends these parameters to the encrypted query
		// in exactly this order.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("rid", String.valueOf(rid));
		parameters.put("quality", quality.toString());
		parameters.put("mode", mode.toString());
		parameters.put("network", "WIFI");
		// A null format is left out, but an empty one is sent as "format="; br and sig are dropped
		// when null or empty.
		if (format != null)
			parameters.put("format", format);
		if (!TextUtils.isEmpty(br))
			parameters.put("br", br);
		if (!TextUtils.isEmpty(sig))
			parameters.put("sig", sig);
		parameters.put("ktype", String.valueOf(ktype));
		parameters.put("sourcetype", "1");
		
		CharSequence requestUrl = buildSignedUrl("convert_url", parameters);
		Log.e("MusicService", "request accomp safe url="+ requestUrl);

		String response;
		try {
			response = fetchWithCharset(requestUrl.toString(), "gbk");
		} catch (IOException e) {
			// The last error is not updated here, so getLastError may still report an older
			// failure.
			Log2.logException(e);
			return null;
		}
		
		return parseResponse(response);
	}

}
