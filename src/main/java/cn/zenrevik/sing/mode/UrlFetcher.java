/*
 * Resolves a song's playable media URL from a remote service. buildRequestUrl assembles a query of
 * app and song parameters plus a timestamp and a digest token. It encrypts the query with
 * ByteCipher, Base64- and URL-encodes it, and appends it as the body parameter to a base URL built
 * once in the static block. requestSync fetches through KSongUrlService on the calling thread,
 * while requestAsync fetches through HttpHelper on the io scheduler and delivers on the Android
 * main thread. Both decrypt the response with the same key and parse it with
 * ListParser.parsePlayUrl.
 */
package cn.zenrevik.sing.mode;

import android.text.TextUtils;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.song.KSongUrlService;
import cn.zenrevik.sing.tv.media.MediaInfo;
import cn.zenrevik.sing.utils.DigestUtil;
import cn.zenrevik.sing.utils.cipher.Base64Util;
import cn.zenrevik.sing.utils.cipher.ByteCipher;
import cn.zenrevik.sing.utils.cipher.StringParts;
import cn.zenrevik.sing.utils.cipher.UrlParts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UrlFetcher {

    /**
     * Assigned once by the static block and ends in '?', so buildRequestUrl can append the key
     * parameter directly.
     */
    private static String BASE_URL = null;

    static {
        final StringBuilder url = new StringBuilder();
        url.append("http:").append("//");
        url.append(UrlParts.parts[1]).append(StringParts.get(14)).append(StringParts.get(20));
        url.append(UrlParts.parts[9]).append(StringParts.get(19));
        url.append(UrlParts.parts[5]);
        url.append(StringParts.get(18)).append(StringParts.get(22));
        url.append(UrlParts.parts[5]).append(StringParts.get(18));
        url.append(".").append("sample").append(".").append("example").append("/");
        url.append(UrlParts.parts[1]).append(StringParts.get(14)).append(StringParts.get(20)).append(UrlParts.parts[9]);
        url.append(".").append("s");
        url.append("?");
        BASE_URL = url.toString();
    }

    /**
     * Reverses the request encoding: Base64 decode, then ByteCipher.decrypt with the given key.
     * Returns null for null or empty input.
     */
    private static String decryptResponse(String response, byte[] key, int keyLen) {
        String result = null;
        if (response != null && !"".equals(response)) {
            // Base64 text uses '+', which form decoding turns into a space; putting it back keeps
            // the decode valid.
            if (response.contains(" ")) {
                response = response.replaceAll(" ", "+");
            }
            byte[] input = Base64Util.decode(response);
            byte[] output = ByteCipher.decrypt(input, input.length, key, keyLen);
            // Decoded with the platform default charset.
            result = new String(output);
        }
        return result;
    }

    public static StringBuilder buildRequestUrl(String rid) {
        // The plain query is built first in this builder. The builder is then reset and reused for
        // the final URL, so the parameters appear in the result only in encrypted form.
        final StringBuilder url = new StringBuilder();
        url.append('a').append("pp").append('n').append('a').append('m').append('e')
                .append("=");
        url.append("YOUR_APP_NAME");
        url.append("&t").append("y").append('p').append('e').append("=");
        url.append("c").append('o').append('n').append('v').append('e').append("rt");
        url.append("_").append("url");
        url.append("&f").append('o').append("r").append("m").append("at").append("=");
        url.append("m").append('k').append('v');
        url.append("&c").append("oo").append('p').append("=").append("a").append
                ("nd").append("r").append("oi").append("d");
        // A rid that already starts with MUSIC_ is used as is; otherwise the prefix is added. So
        // 12345 and MUSIC_12345 give the same rid parameter.
        if (rid.startsWith("MUSIC_")) {
            url.append("&r").append("id").append("=").append(rid);
        } else {
            url.append("&ri").append('d').append("=").append("MU").append("SI")
                    .append("C_").append(rid);
        }
        url.append("&").append(UrlParts.parts[9]).append(StringParts.get(19))
                .append("_");
        url.append('p').append(UrlParts.parts[1]).append('d').append("=").append
                ("true");
        // The token is a digest of the current millisecond timestamp between two fixed salts, and
        // the same timestamp is sent as t, which ties the token to this request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String token = DigestUtil.digest("TOKEN_SALT_PREFIX" + timestamp + "TOKEN_SALT_SUFFIX");
        url.append("&t").append("=").append(timestamp);
        url.append("&to").append("ke").append('n').append("=").append(token);
        url.append("&f").append("=").append("k").append('t').append('v');
        String value = AppContext.versionName;
        // An empty version or channel falls back to a fixed default, so neither parameter is ever
        // blank.
        if (TextUtils.isEmpty(value)) {
            value = "3.0.0.0";
        }
        url.append("&v").append("r").append("s").append("=").append(value);
        value = AppContext.channel;
        if (TextUtils.isEmpty(value)) {
            value = "unknown";
        }
        url.append("&ch").append("ann").append("el").append("=").append(value);
        final byte[] input = url.toString().getBytes();
        final byte[] output = ByteCipher.encrypt(input, input.length,
                ByteCipher.key, ByteCipher.keyLength);
        String base64Token = new String(Base64Util.encode(output, output.length));
        try {
            // URL-encoding escapes the Base64 '+', '/' and '=' characters for the query string. If
            // encoding fails, the raw Base64 text is kept.
            base64Token = URLEncoder.encode(base64Token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url.setLength(0);
        url.append(BASE_URL);
        url.append("k").append("e").append('y').append("=").append("YOUR_APP_KEY");
        url.append("&").append('b').append('o').append('d').append('y').append("=").append(base64Token);
        return url;
    }

    /**
     * Blocking. Returns null if the fetch yields nothing or any exception is thrown; the exception
     * is only logged. The elapsed time is logged in every case.
     */
    public MediaInfo requestSync(String rid) {
        long startT = System.currentTimeMillis();
        final StringBuilder url = buildRequestUrl(rid);
        KSongUrlService service = new KSongUrlService();
        MediaInfo mediaInfo = null;
        try {
            String response = service.fetch(url.toString());
            if (response != null) {
                String rListResult = decryptResponse(response, ByteCipher.key, ByteCipher.keyLength);
                mediaInfo = ListParser.parsePlayUrl(rListResult);
            }
        } catch (Exception e) {
            Log2.logException(e);
        }
        Log2.logTest("GarleLinService" + (System.currentTimeMillis() - startT));
        return mediaInfo;
    }

    public Observable<MediaInfo> requestAsync(final String rid) {
        return Observable.create(new Observable.OnSubscribe<MediaInfo>() {
            @Override
            public void call(Subscriber<? super MediaInfo> subscriber) {
                try {
                    // fetchString throws rather than returning nothing on failure, so a failed
                    // fetch reaches the outer catch and ends in onError.
                    String response = HttpHelper.fetchString(buildRequestUrl(rid).toString());
                    if (response != null) {
                        String rListResult = response;
                        MediaInfo mediaInfo = null;
                        // rListResult starts as the raw response and is replaced only if
                        // decryption succeeds.
                        try {
                            rListResult = decryptResponse(response, ByteCipher.key, ByteCipher.keyLength);
                        } catch (Exception e) {
                            Log2.logException(e);
                            subscriber.onError(e);
                        }

                        mediaInfo = ListParser.parsePlayUrl(rListResult);
                        // Success needs a parsed result with a non-empty url; anything else ends
                        // in onError with a parse message.
                        if (mediaInfo != null && mediaInfo.url != null && mediaInfo.url.length() > 0) {
                            subscriber.onNext(mediaInfo);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("gogoUrl parser error"));
                        }
                    }
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
