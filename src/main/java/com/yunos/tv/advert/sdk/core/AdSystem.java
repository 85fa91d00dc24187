/*
 * Lazily creates one shared ad system object that owns an AdSystemImpl. It records the context and
 * config passed to init and forwards them to that impl. It then hands out new splash and
 * interstitial ad objects, each tied to a display context the caller supplies. The nested config
 * carries the app key, the secret and an interstitial flag, which the host app fills in before
 * init.
 */
package com.yunos.tv.advert.sdk.core;

import android.content.Context;

import com.yunos.tv.advert.sdk.internal.impl.AdSystemImpl;
import com.yunos.tv.advert.sdk.log.AdLog;

/**
 * 广告系统, singletone
 *
 */
public class AdSystem {
    private static AdSystem instance = null;
    private static Object lock = new Object();

    private AdSystemConfig config = null;
    private Context context = null;
    private AdSystemImpl impl = null;

    private AdSystem() {
        impl = new AdSystemImpl();
    }

    /**
     * Returns the shared instance; the first call builds it under the lock, and the re-check
     * inside the block keeps two racing first callers from each constructing one.
     */
    public static AdSystem getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (lock) {
            if (instance == null) {
                instance = new AdSystem();
            }
        }
        return instance;
    }

    /**
     * 初始化广告系统
     */
    public void init(Context context, AdSystemConfig config) {
        // The context and config are kept here before being passed on to the impl; a second call
        // overwrites both and calls impl.init again.
        this.context = context;
        this.config = config;
        impl.init(context, config);
    }

    /**
     * @param context 为热开机广告的显示区域
     * @return  SplashAd，热开机广告对象引用
     */
    public SplashAd getSplashAd(Context context) {
        if (impl == null) {
            AdLog.e("AdSystem:", "unexpected null impl");
            return null;
        }
        // Each call builds a fresh SplashAd for the given context; the context stored by init is
        // not used here.
        return new SplashAd(context);
    }

    /**
     * 返回插屏广告代理对象
     * @param context 为插屏广告的显示区
     */
    public InterstitialAd getInterstitialAd(Context context) {
        if (impl == null) {
            AdLog.e("AdSystem:", "unexpected null impl");
            return null;
        }
        // As with the splash ad, every call returns a new object rather than a cached one.
        return new InterstitialAd(context);
    }

    /**
     * 广告系统设置参数
     *
     */
    public static class AdSystemConfig {
        /**
         * 设置id和secret
         */
        public void setAppId(String appkey, String appsecret) {
            this.appkey = appkey;
            this.appsecret = appsecret;
        }

        /**
         * 设置是否有普通插屏广告
         */
        public void setInterstitialAd(boolean hasInterstitialAd) {
            this.hasInterstitialAd = hasInterstitialAd;
        }

        public String getAppKey() {
            return appkey;
        }

        public String getAppSecret() {
            return appsecret;
        }

        public boolean hasInterstitialAd() {
            return hasInterstitialAd;
        }

        /**
         * Until the setters run these stay null, null and false.
         */
        private String appkey;
        private String appsecret;
        private boolean hasInterstitialAd;
    }
}
