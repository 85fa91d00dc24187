/*
 * Callbacks keyed by a transfer handle, for start with a file size, progress counts, completion
 * and failure.
 */
package cn.zenrevik.p2p;

public interface JNIP2PObserver {
	public void OnFailed(long handle, String media_id);

	public void OnProgress(long handle, int totalsize, int finishsize);
	
	public void OnStart(long handle, int filesize);
	
	public void OnComplete(long handle, int finishsize, String media_id);
}
