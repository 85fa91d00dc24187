package cn.zenrevik.sing.mode.song;

/**
 * Contract for song services: an error code to check after a failed call, and a way to stop work
 * in progress.
 */
public interface NetworkService {

	/**
	 * get the last error code of the service
	 * @return error code
	 */
	int getLastError();
	
	void cancel();
}
