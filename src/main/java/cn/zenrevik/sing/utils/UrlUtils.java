/*
 * Builds image and artist-info URLs by plain string edits.
 */
package cn.zenrevik.sing.utils;

import android.text.TextUtils;

public class UrlUtils {
	public static String defaultTag = "kgeFight";
	
	/**
	 * Strips the fixed prefix, replaces the first path segment with newName and restores the
	 * prefix. For example, prefix+"abc/x.jpg" with "150" gives prefix+"150/x.jpg". An empty url,
	 * or no '/' after stripping, gives "".
	 */
	public static String replaceStarHead(String url, String newName) {
		String name = "";

		String prefix = "http://img1.media.example/star/starheads/";

		if (!TextUtils.isEmpty(url)) {

			url = url.replaceFirst(prefix, "");

			int index = url.indexOf("/");
			if (index != -1) {
				String pre = url.substring(0, index);

				url = url.replaceFirst(pre, newName);

				name = prefix + url;
			}

		}

		return name;
	}

	public static String buildArtistInfoUrl(String artistid) {
		StringBuilder infoUrl = new StringBuilder("http://mobilebasedata.media.example/basedata.s?");
		infoUrl.append("type=get_artist_info&");
		// The artistid is appended as given, without encoding.
		infoUrl.append("id=").append(artistid);

		return infoUrl.toString();
	}
}
