/*
 * Declares the callback contracts used with Provider implementations: connection success or
 * failure, download start, chunk, finish and cancel events, errors carrying a code and action, and
 * network-error notices with tip text.
 */
package cn.zenrevik.sing.base.net;

public abstract class BaseProvider implements Provider {
	public static String emptyText = "";

	public interface OnConnectionListener {
		public void onSuccess(BaseProvider provider);
		public void onFail(BaseProvider provider);
	}

	public interface OnDownloadListener {
		/**
		 * Each chunk arrives as the array plus the offset and count of its valid bytes.
		 */
		public boolean onProcess(BaseProvider provider, byte[] data, int off, int len);
		public void onFinish(BaseProvider provider);
		public void onCancel(BaseProvider provider);
		public boolean onStart(BaseProvider provider, String tipWords, int offset, int length);
	}

	public interface OnErrorListener {
		public void onError(BaseProvider provider, int code, int action);
	}

	public interface OnNetWorkErrorObserver {
		public void onNetWorkError(String tipWords);
	}
}
