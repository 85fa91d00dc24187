/*
 * Bridges an OkHttp call to two abstract results, onSuccess with the body text or onError with the
 * cause, trying one fallback fetch before giving up. onResponse passes successful bodies on and
 * sends unsuccessful, bodiless or unreadable replies to onFailure, so every failure goes through
 * the same fallback. onFailure either resends the path to a fixed alternate host or asks
 * ProxyProbe to fetch the url, and logs analytics events for the outcome.
 */
package cn.zenrevik.sing.mode;

import cn.zenrevik.sing.tv.App;
import cn.zenrevik.sing.utils.ProxyProbe;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class UrlCallback implements Callback {
    private String url;

    public UrlCallback(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Requests to this host are retried against a fixed alternate host with the same path; the
        // fetch blocks, so onSuccess or onError runs on the thread that delivered the failure.
        boolean apiHost = url.contains("http://api.example/");
        if (apiHost) {
            String dnsUrl = url.replace("http://api.example/", "http://203.0.113.10/");
            try {
                String ret = HttpHelper.fetchString(dnsUrl);
                onSuccess(ret);
                MobclickAgent.onEvent(App.getInstance(), "UMENG_DNS_FAIL", "suc");
            } catch (IOException e1) {
                onError(e1);
                MobclickAgent.onEvent(App.getInstance(), "UMENG_DNS_FAIL", "fail");
            }
        } else {
            ProxyProbe probe = ProxyProbe.getInstance();
            ProxyProbe.ProbeResult result = probe.probe(url, null);
            if (result != null && result.success && result.data != null) {
                // The probe's bytes are decoded with the default charset, which is UTF-8 on
                // Android.
                onSuccess(new String(result.data));
                if (url.contains("http://media.example")) {
                    MobclickAgent.onEvent(App.getInstance(), "UMENG_DNS_FAIL", "tv fail tcp suc");
                }
            } else {
                // The original exception is reported, not anything from the probe.
                onError(e);
                if (url.contains("http://media.example")) {
                    MobclickAgent.onEvent(App.getInstance(), "UMENG_DNS_FAIL", "tv fail tcp fail");
                }
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response != null && response.body() != null && response.isSuccessful()) {
            try {
                onSuccess(response.body().string());
            } catch (IOException e) {
                // A body that fails to read is treated as a failed request, so the fallback also
                // runs.
                onFailure(call, e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        } else {
            if (response != null) {
                response.close();
            }
            // Non-2xx or bodiless replies are closed first, then routed to the fallback with a
            // synthetic exception.
            onFailure(call, new IOException("response error"));
        }
    }

    protected abstract void onSuccess(String response);
    protected abstract void onError(Throwable e);
}
