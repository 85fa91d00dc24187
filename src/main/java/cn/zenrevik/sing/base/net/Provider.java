/*
 * Defines the transfer contract: uploading parameters plus a stream, downloads and retries bounded
 * by start and end offsets, and cancellation.
 */
package cn.zenrevik.sing.base.net;

import java.io.InputStream;
import java.util.Map;

public interface Provider {
	public String upload(String urlParamsName, Map<String, String> params, InputStream fileStream, int flag);
	public int download(String urlParamsName, long startOffset, long endOffset, int flag);
	public int retryDownload(String downloadFlag, long startOffset, long endOffset, int flag);
	public void cancel();
}
