package cn.zenrevik.sing.mode.song;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.HttpHelper;
import cn.zenrevik.sing.utils.crypto.Base64Util;
import cn.zenrevik.sing.utils.crypto.ByteCipher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Base of the song URL services: builds encrypted request URLs
 * and fetches their responses.
 */
public class KSongUrlService implements NetworkService {
	
	/**
	 * Used only as the log tag.
	 */
	private final String serviceName = "DefaultService";
	private final String baseUrl = "http://songserver.example/song.s?f=client&q=";
	
	/**
	 * Every request is encrypted with this key. keyLength always equals key.length and is passed
	 * to the cipher with it.
	 */
	public final byte[] key;
	public final int keyLength;
	/**
	 * Volatile so that a code written on a worker thread is visible to getLastError on another
	 * thread.
	 */
	volatile int lastError;
	
	public KSongUrlService()
	{
		key = "QUERY_KEY".getBytes();
		keyLength = key.length;
		lastError = 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLastError()
	{
		return lastError;
	}
	
	/**
	 * set last error of exception
	 * @param error code
	 * @return old last error
	 */
	public int swapLastError(int error)
	{
		int oldError = lastError;
		lastError = error;
		
		return oldError;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancel() {
	}
	
	/**
	 * build signed URL according to given type and parameters
	 * @param type request type
	 * @param parameters url query parameters
	 * @return built URL
	 */
	public CharSequence buildSignedUrl(String type, Map<String, String> parameters)
	{
		// The order matters. The plain query is encrypted, then Base64-encoded, then URL-encoded.
		// Base64 output can hold '+', '/' and '=', which would be misread inside a query string
		// unless escaped last.
		String query = buildQuery(type, parameters).toString();
		Log2.debug(serviceName, "url request: "+ query);
		
		// getBytes() uses the platform default charset.
		byte[] clearText = query.getBytes();
		byte[] encrypted = ByteCipher.encrypt(clearText, clearText.length, key, keyLength);
		String cipher = new String(Base64Util.encode(encrypted, encrypted.length));;
		
		// If "utf-8" were rejected, the unescaped Base64 text would be appended as it is.
		try {
			cipher = URLEncoder.encode(cipher, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The result is baseUrl followed by the escaped cipher text as the only "q" value.
		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append(baseUrl);
		requestUrl.append(cipher);
		
		Log2.debug(serviceName, "URL: "+ requestUrl);
		return requestUrl;
	}
	
	/**
	 * fetch web page from previously built URL and return its text
	 * @param requestUrl previously built URL
	 * 
	 * @return the text web page
	 * @throws IOException if nothing could be fetched
	 */
	public String fetch(String requestUrl) throws IOException
	{
		return fetchWithCharset(requestUrl, "UTF-8");
	}
	
	/**
	 * fetch web page from previously built URL and return its text
	 * @param requestUrl previously built URL
	 * @param charset the text web page's charset (currently unused)
	 * @return the text web page
	 * @throws IOException if nothing could be fetched
	 */
	public String fetchWithCharset(String requestUrl, String charset) throws IOException
	{
		// Any failure, including a null page, is logged and rethrown as a bare IOException. This
		// method never returns null.
		try {
			String pageCipher = HttpHelper.fetchString(requestUrl);
			if (pageCipher == null)
				throw new IOException();
			return pageCipher;
		} catch (Exception e) {
			Log2.logException(e);
		}

		throw new IOException();
	}
	
	/**
	 * Fields come in this order: user, prod, source, type, then the parameters in map iteration
	 * order. Values are not escaped here, because the whole string is encrypted later. For
	 * example, appName "ksing" and versionName "1.0" give prod=ksing_ar_1.0.
	 */
	protected CharSequence buildQuery(String type, Map<String, String> parameters)
	{
		StringBuffer query = new StringBuffer();
		query.append("user").append("=");
		query.append(AppContext.deviceId);
		query.append("&prod").append("=");
		query.append(AppContext.appName).append("_ar_").append(AppContext.versionName);
		query.append("&source").append("=");
		// Appending a null String writes the text "null", so source is always sent as "null".
		query.append((String)null);
		query.append("&type").append("=");
		query.append(type);
		// A null map adds nothing after type.
		if (parameters != null)
		{
			Iterator<Entry<String, String>> iter = parameters.entrySet().iterator();
			while (iter.hasNext())
			{
				Entry<String, String> parameter = iter.next();
				query.append("&").append(parameter.getKey());
				query.append("=").append(parameter.getValue());
			}
		}
			
		return query;
	}

}
