/*
 * Signals a missing media URL or a 404; the message names the media kind.
 */
package cn.zenrevik.sing.mode;

public class DownloadException extends Throwable {
    public DownloadException() {
    }

    public DownloadException(String message) {
        super(message);
    }
}
