/*
 * Runs simple HTTP GETs with OkHttp. enqueueRequest hands a URL supplied by a callback object to
 * an asynchronous call, and the result goes back to that same object. fetchString runs a blocking
 * request and falls back to ProxyProbe when the direct response gives no usable body.
 */
package cn.zenrevik.sing.mode;

import android.text.TextUtils;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.utils.ProxyProbe;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {

    public static void enqueueRequest(final UrlCallback listener) {
        if (listener != null && listener.getUrl() != null) {
            // A new client is built for each request. Passing listener to enqueue means
            // UrlCallback must be an OkHttp Callback, so its own methods receive the response or
            // the failure.
            OkHttpClient httpClient = new OkHttpClient();
            String url = listener.getUrl();
            Log2.error("kUrl", url);
            Request request = new Request.Builder().url(url).build();
            Call httpCall = httpClient.newCall(request);
            httpCall.enqueue(listener);
        }
    }

    public static String fetchString(String url) throws IOException {
        if (!TextUtils.isEmpty(url)) {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call httpCall = httpClient.newCall(request);
            Response response = httpCall.execute();
            String str = null;
            // Only a successful response with a body returns directly. The finally closes it even
            // when reading the body throws, and control then falls through to the probe.
            if (response != null && response.body() != null && response.isSuccessful()) {
                try {
                    str = response.body().string();
                    return str;
                } catch (IOException e) {
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            } else if (response != null) {
                response.close();
            }

            // The probe result is used only when it reports success and carries data, which is
            // decoded with the platform default charset.
            ProxyProbe proxyProbe = ProxyProbe.getInstance();
            ProxyProbe.ProbeResult result = proxyProbe.probe(url, null);
            if (result != null && result.success && result.data != null)
                return new String(result.data);
        }

        // Reached for an empty URL, or when neither the direct request nor the probe yields a
        // body.
        throw new IOException("syncCommit");
    }


}
