/*
 * Serves the TV karaoke screens with song lists, singer lists, home categories, rankings, topics,
 * singer details, update info and a device user id. Each public method returns an RxJava 1
 * Observable whose OnSubscribe runs doSubscribe on the io scheduler. Most of them first read
 * FileCache under a key built from the request parameters and may emit the parsed cached data.
 * Unless that data is fresh enough to complete on, they build a URL with buildBaseUrl, hand a
 * UrlCallback to HttpHelper.enqueueRequest, and in onSuccess parse with ListParser, emit, write
 * the raw JSON back under the same key and complete. All methods except notifyP2PUploadLog deliver
 * their events on the Android main thread.
 */
package cn.zenrevik.sing.mode;

import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.FileCache;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.RankingBean;
import cn.zenrevik.sing.tv.bean.Singer;
import cn.zenrevik.sing.tv.bean.UpdateInfo;
import cn.zenrevik.sing.utils.crypto.Base64Util;
import cn.zenrevik.sing.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 数据仓库, 数据提供者
 * 1. 缓存
 * 2. 网络获取数据
 */

public class SingDataRepository {

    /**
     * Tag passed to Log2 for the debug and error lines below, including the full cached JSON
     * dumps.
     */
    private static String LOG_TAG = "URLString";
    private static String HOME_DATA_CACHE_KEY = "HOME_DATA_CACHE";
    /**
     * Used as the whole cache file name by getSongRanking, so there is a single ranking entry with
     * no paging.
     */
    private static String SONG_RANKING_CACHE_KEY = "SONG_RANKING";
    /**
     * Prefix for getSingerInfo cache keys; the artist id is appended directly with no separator,
     * so artist "123" is cached as "SINGER_INFO123".
     */
    private static String SINGER_INFO_CACHE_KEY = "SINGER_INFO";

    /**
     * Every member is static and no instance field exists, so an instance carries no state and
     * callers use the class methods directly.
     */
    public SingDataRepository() {
    }

    /***
     * 获取歌手歌曲列表
     * @param artist_id 歌手id
     * @return
     */
    public static Observable<PagedData<CompatMtv>> getMtvList(final String artist_id, final int pageNum, final int pageSize) {
        // The type string becomes the cache key prefix, so artist "12", page 1, size 20 is cached
        // under "MTV_LIST_12_1_20".
        return getMtvListByType(artist_id, pageNum, pageSize, "MTV_LIST");
    }

    /***
     * 获取歌手歌曲列表
     * @return
     */
    public static Observable<PagedData<CompatMtv>> getMtvListByType(final String artist_id, final int pageNum, final int pageSize, final  String type) {

        // The subscriber can see two onNext calls: cached data first, then the network result when
        // the cache is older than the freshness window. Freshness is decided by
        // FileCache.isCacheFresh, separately from whether the cache could be read.
        return Observable.create(new Observable.OnSubscribe<PagedData<CompatMtv>>() {

            @Override
            public void call(Subscriber<? super PagedData<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<CompatMtv>> subscriber) {
                // Becomes true only when the cached page was emitted and is fresh; it gates the
                // network branch so a fresh hit does not also issue a request.
                boolean answeredFromCache = false;
                // The same key is used for the read here and for the write in onSuccess, so a page
                // fetched now is the one found on the next subscription with identical arguments.
                final String inner_name = buildCacheKey(type, pageNum, pageSize, artist_id);

                try {
                    // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms, passed as a long because
                    // of the L suffix.
                    String jsonStr = FileCache.readCacheWithin(inner_name, 24 * 60 * 60 * 1000L);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // Cached data is emitted before the freshness test, so a stale page still
                        // shows at once while the network refresh runs.
                        PagedData<CompatMtv> pagedData = ListParser.parseMtvList(jsonStr);
                        subscriber.onNext(pagedData);
                        // Only a fresh entry completes the stream; a stale one leaves
                        // answeredFromCache false and falls through to the request, whose onNext
                        // follows the cached one.
                        if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                            answeredFromCache = true;
                            subscriber.onCompleted();
                        }
                    }

                    if (!answeredFromCache) {

                        // buildBaseUrl already opened the query with "?appname=", so every
                        // parameter here starts with "&". The artist id is sent as bangid without
                        // encoding.
                        StringBuilder sb = buildBaseUrl("http://ranks.example/ksong.s");
                        sb.append("&bangid=").append(artist_id);
                        sb.append("&stage=0");
                        sb.append("&pn=").append(String.valueOf(pageNum));
                        sb.append("&rn=").append(String.valueOf(pageSize));
                        // The current time in milliseconds makes each request URL different even
                        // for the same page.
                        sb.append("&r=").append(String.valueOf(System.currentTimeMillis()));

                        // The anonymous callback captures the final subscriber and inner_name, so
                        // the result reaches this subscription and lands in this cache entry
                        // whenever HttpHelper calls back.
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<CompatMtv> pagedData = ListParser.parseMtvList(jsonStr);
                                if (pagedData != null) {
                                    subscriber.onNext(pagedData);
                                    // The write happens only after a successful parse, so a
                                    // response that ListParser cannot read never replaces the
                                    // existing cache entry.
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    // A null parse result ends the stream with an error and leaves
                                    // the cache untouched.
                                    subscriber.onError(new Throwable("data parser error"));
                                }
                            }
                        };
                        // The result is not returned here; it arrives later through onSuccess or
                        // onError of the callback.
                        HttpHelper.enqueueRequest(urlCallback);
                    }

                } catch (Exception e) {
                    // Any exception from the cache read, the parse or URL building is logged and
                    // then passed to the subscriber as the terminal error.
                    Log2.logException(e);
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取歌名查歌曲列表
     * @param song_name
     * @return
     */
    public static Observable<PagedData<CompatMtv>> getMtvListBySong(final String song_name, final int pageNum, final int pageSize) {
        // The raw song name is the cache key's second part, so "hello", page 1, size 20 becomes
        // "MTV_LIST_BY_SONG_hello_1_20".
        return getMtvListBySongByType( song_name,  pageNum,  pageSize, "MTV_LIST_BY_SONG");
    }

    /**
     * Uses a ten-minute window (10 * 60 * 1000 = 600,000 ms). Unlike getMtvListByType, cached data
     * is emitted only when fresh, so a successful run produces exactly one onNext, from cache or
     * from network.
     */
    public static Observable<PagedData<CompatMtv>> getMtvListBySongByType(final String song_name, final int pageNum, final int pageSize, final String type) {
        return Observable.create(new Observable.OnSubscribe<PagedData<CompatMtv>>() {
            @Override
            public void call(Subscriber<? super PagedData<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<CompatMtv>> subscriber) {

                boolean answeredFromCache = false;
                final String inner_name = buildCacheKey(type, pageNum, pageSize, song_name);

                try {

                    String cacheJson = FileCache.readCacheWithin(inner_name, 10 * 60 * 1000L);
                    // Logs the whole cached body, which may be null or long, under LOG_TAG.
                    Log2.debug(LOG_TAG, "getMtvListBySong : from cache : " + cacheJson);

                    // Freshness is tested before the content, so stale text is never parsed. Both
                    // null and empty text send the flow to the network.
                    if (FileCache.isCacheFresh(inner_name, 10 * 60 * 1000L) && cacheJson != null && cacheJson.length() > 0) {
                        PagedData<CompatMtv> pagedData = ListParser.parseMtvListBySong(cacheJson);
                        if (pagedData != null) {
                            subscriber.onNext(pagedData);
                            subscriber.onCompleted();
                            answeredFromCache = true;
                        } else {
                            subscriber.onError(new Throwable("data parser error"));
                        }
                    }
                    if (!answeredFromCache) {

                        StringBuilder sb = buildBaseUrl("http://space.example/ks/tv/getTVData");
                        sb.append("&type=").append("search");
                        // The one-argument URLEncoder.encode uses the platform default charset and
                        // turns spaces into "+", so "love song" is sent as "love+song".
                        sb.append("&key=").append(URLEncoder.encode(song_name));
                        sb.append("&pn=").append(String.valueOf(pageNum));
                        sb.append("&rn=").append(String.valueOf(pageSize));

                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<CompatMtv> pagedData = ListParser.parseMtvListBySong(jsonStr);
                                if (pagedData != null) {
                                    subscriber.onNext(pagedData);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("data parser error"));
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    }

                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取拼音查找的歌手列表
     * @param category    语系
     * @param prefix      前缀
     * @param pageNum
     * @param pageSize
     * @return
     */
    public static Observable<PagedData<ImageObject>> getSingerListByKeyword(final String category, final String prefix, final int pageNum, final int pageSize) {
        return getSingerListByKeywordByType(category,prefix, pageNum,pageSize, "SINGER_LIST_BY_KEYWORD");
    }

    /**
     * The second key joins category and prefix with "_", so category "1", prefix "A", page 2, size
     * 30 is cached as "SINGER_LIST_BY_KEYWORD_1_A_2_30".
     */
    public static Observable<PagedData<ImageObject>> getSingerListByKeywordByType(final String category, final String prefix, final int pageNum, final int pageSize, final String type) {
        return Observable.create(new Observable.OnSubscribe<PagedData<ImageObject>>() {
            @Override
            public void call(Subscriber<? super PagedData<ImageObject>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<ImageObject>> subscriber) {
                final String inner_name = buildCacheKey(type, pageNum, pageSize, category + "_" + prefix);
                boolean answeredFromCache = false;

                // The cache is read only inside a 24-hour window (86,400,000 ms); older entries go
                // straight to the network without being emitted.
                if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) { //24hours
                    String cacheJson = "";
                    try {
                        cacheJson = FileCache.readCacheWithin(inner_name, 24 * 60 * 60 * 1000L);
                    } catch (IOException e) {
                        // Setting null makes the length check below skip the cache, so a failed
                        // read falls back to a network request instead of ending the stream.
                        cacheJson = null;
                        Log2.error(LOG_TAG, "getSingerListByKeyword : loadString error . inner_name : " + inner_name);
                        Log2.logException(e);
                    }
                    if (cacheJson != null && cacheJson.length() > 0) {
                        PagedData<ImageObject> pagedData = ListParser.parseSingerList(cacheJson);
                        if (pagedData != null) {
                            subscriber.onNext(pagedData);
                            subscriber.onCompleted();
                            answeredFromCache = true;
                        } else {
                            subscriber.onError(new Throwable("getSingerListByKeyword cachedata parser error"));
                        }
                    }
                }

                if (!answeredFromCache) {
                    StringBuilder sb = buildBaseUrl("http://space.example/ks/kwsing/s.list");
                    sb.append("&from=").append("pckge");
                    sb.append("&stype=").append("artistlist");
                    // The category is appended as given, while the prefix on the next line is
                    // URL-encoded.
                    sb.append("&category=").append(category);
                    sb.append("&prefix=").append(URLEncoder.encode(prefix));
                    sb.append("&order=").append("dict");
                    sb.append("&pn=").append(String.valueOf(pageNum));
                    sb.append("&rn=").append(String.valueOf(pageSize));
                    // The timestamp is appended as a long, so each request URL differs.
                    sb.append("&r=").append(System.currentTimeMillis());

                    try {
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<ImageObject> pagedData = ListParser.parseSingerList(jsonStr);
                                if (pagedData != null) {
                                    subscriber.onNext(pagedData);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getSingerListByKeyword data parser error"));
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    } catch (Exception e) {
                        Log2.logException(e);
                        subscriber.onError(e);
                    }

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取歌手查歌曲列表
     * @param artist_id
     * @return
     */
    public static Observable<PagedData<CompatMtv>> getMtvListBySinger(final String artist_id, final int pageNum, final int pageSize) {
        // The type "MTV_LIST_BY_SINGER" is the cache key prefix, and the artist id is the second
        // part.
        return getMtvListBySingerByType(artist_id, pageNum, pageSize, "MTV_LIST_BY_SINGER");
    }

    /**
     * Both the cache and network paths use parseMusicList and accept a result only when both the
     * PagedData and its data field are non-null.
     */
    public static Observable<PagedData<CompatMtv>> getMtvListBySingerByType(final String artist_id, final int pageNum, final int pageSize, final String type) {
        return Observable.create(new Observable.OnSubscribe<PagedData<CompatMtv>>() {
            @Override
            public void call(Subscriber<? super PagedData<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<CompatMtv>> subscriber) {
                final String inner_name = buildCacheKey(type, pageNum, pageSize, artist_id);

                boolean answeredFromCache = false;
                // Stale entries are not read at all, so nothing is emitted before the network
                // result in that case.
                if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                    String cacheJson = "";

                    try {
                        cacheJson = FileCache.readCacheWithin(inner_name, 24 * 60 * 60 * 1000L);
                        Log2.debug(LOG_TAG, "getMtvListBySinger : from cache : " + cacheJson);
                    } catch (IOException e) {
                        // A read failure nulls the text, so the check below skips the cache and
                        // the request branch runs.
                        cacheJson = null;
                        Log2.error(LOG_TAG, "getMtvListBySinger : loadString error . inner_name : " + inner_name);
                        Log2.logException(e);
                    }


                    if (cacheJson != null && cacheJson.length() > 0) {

                        PagedData<CompatMtv> pagedData = ListParser.parseMusicList(cacheJson);
                        if (pagedData != null && pagedData.data != null) {
                            subscriber.onNext(pagedData);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("getMtvListBySinger data parser error"));
                        }
                        // This is set whether the cached parse succeeded or not. A fresh but
                        // unparseable entry therefore ends with onError and no network request
                        // until the entry is no longer fresh.
                        answeredFromCache = true;
                    }
                }

                if (!answeredFromCache) {

                    // The request sends a zero-based page number while the cache key keeps the
                    // caller's pageNum, so pageNum 1 sends pn=0 and is cached under "..._1_size".
                    final int index = pageNum - 1;
                    // The remaining parameters are fixed literal values sent on every request;
                    // only the artist id, page and size vary.
                    StringBuilder sb = buildBaseUrl("http://search.example/r.s");
                    sb.append("&stype=").append("artist2music");
                    sb.append("&sortby=").append("0");
                    sb.append("&client=").append("ksong");
                    sb.append("&artistid=").append(artist_id);
                    sb.append("&pn=").append(String.valueOf(index));
                    sb.append("&rn=").append(String.valueOf(pageSize));
                    sb.append("&ft=").append("music");
                    sb.append("&newsearch=").append("1");
                    sb.append("&cluster=").append("0");
                    sb.append("&itemset=").append("ksong");
                    sb.append("&strategy=").append("2012");
                    sb.append("&hasmkv=").append("1");
                    sb.append("&vipver=").append("MUSIC_8.2.0.0_BCS17");

                    try {

                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<CompatMtv> pagedData = ListParser.parseMusicList(jsonStr);
                                if (pagedData != null && pagedData.data != null) {
                                    subscriber.onNext(pagedData);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getMtvListBySinger data parser error"));
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    } catch (Exception e) {
                        Log2.logException(e);
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取热门歌曲
     *
     * @param pageIndex 从第0页开始
     * @return
     */
    public static Observable<List<CompatMtv>> getHotMtvList(final int pageIndex, final int pageSize, final String type) {
        // The page index starts at 0. The cache is read with no age limit, and a non-empty cached
        // list is always emitted first. The stream completes from cache only when the entry is
        // within 12 hours (43,200,000 ms); otherwise the network result follows as a second
        // onNext.
        return Observable.create(new Observable.OnSubscribe<List<CompatMtv>>() {

            @Override
            public void call(Subscriber<? super List<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super List<CompatMtv>> subscriber) {
                // The caller's type is the second key, so type "pop", index 0, size 20 is cached
                // as "HOT_MTV_LIST_PINYIN_pop_0_20".
                final String inner_name = buildCacheKey("HOT_MTV_LIST_PINYIN", pageIndex, pageSize, type);
                String cacheJson = null;
                try {
                    cacheJson = FileCache.readCache(inner_name);
                } catch (IOException e) {
                    // A read failure is treated like an empty cache, so the request below still
                    // runs.
                    cacheJson = null;
                    Log2.error(LOG_TAG, "getHotMtvList : loadString error . inner_name : " + inner_name);
                    Log2.logException(e);
                }

                if (!TextUtils.isEmpty(cacheJson)) {
                    List<CompatMtv> mtvList = ListParser.parseKuwoMtvList(cacheJson);
                    // An empty cached list is not emitted, and the network is queried.
                    if (mtvList != null && mtvList.size() > 0) {
                        subscriber.onNext(mtvList);
                        if (FileCache.isCacheFresh(inner_name, 12 * 60 * 60 * 1000L)) {
                            subscriber.onCompleted();
                            // The return skips the URL building below, which sits outside any
                            // answeredFromCache flag.
                            return;
                        }
                    }
                }

                StringBuilder sb = buildBaseUrl("http://sing.example/ksingnew/RecMusic/index_new.htm");
                // The service takes an item offset rather than a page number, so index 2 with size
                // 20 sends page=40.
                sb.append("&page=").append(String.valueOf(pageIndex * pageSize));
                sb.append("&pagesize=").append(String.valueOf(pageSize));

                try {
                    UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String jsonStr) {
                            // An empty body becomes an error without parsing.
                            if (!TextUtils.isEmpty(jsonStr)) {
                                List<CompatMtv> mtvList = ListParser.parseKuwoMtvList(jsonStr);
                                // Here a non-null but empty list is emitted and cached, while the
                                // cache path above requires at least one item before emitting.
                                if (mtvList != null) {
                                    subscriber.onNext(mtvList);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getHotMtvList data parser error"));
                                }
                            } else {
                                subscriber.onError(new Throwable("getHotMtvList data parser error"));
                            }
                        }
                    };

                    HttpHelper.enqueueRequest(urlCallback);

                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取热门歌手
     * @param pageNum
     * @param pageSize
     * @return
     */
    public static Observable<PagedData<ImageObject>> getHotSingerList(final int pageNum, final int pageSize) {
        // Uses the same emit-then-refresh pattern as getHotMtvList with a 24-hour completion
        // window (86,400,000 ms). The key has no second part.
        return Observable.create(new Observable.OnSubscribe<PagedData<ImageObject>>() {

            @Override
            public void call(Subscriber<? super PagedData<ImageObject>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<ImageObject>> subscriber) {
                // With no second key, page 1, size 20 becomes "HOT_SINGER_LIST_PINYIN_1_20".
                final String inner_name = buildCacheKeyWithoutSecondKey("HOT_SINGER_LIST_PINYIN", pageNum, pageSize);
                String cacheJson = null;
                try {
                    cacheJson = FileCache.readCache(inner_name);
                } catch (IOException e) {
                    cacheJson = null;
                    Log2.logException(e);
                }
                if (cacheJson != null && cacheJson.length() > 0) {
                    PagedData<ImageObject> pagedData = ListParser.parseArtistList(cacheJson);
                    // A cached result must have non-null data to be emitted; only then does
                    // freshness decide whether to finish without a request.
                    if (pagedData != null && pagedData.data != null) {
                        subscriber.onNext(pagedData);
                        if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                            subscriber.onCompleted();
                            return;
                        }
                    } else {
                        subscriber.onError(new Throwable("getHotSingerList data parser error"));
                    }
                }

                StringBuilder sb = buildBaseUrl("http://artists.example/mb.slist");
                sb.append("&stype=").append("artistlist");
                sb.append("&order=").append("hot");
                sb.append("&category=").append("0");
                // The page number is sent unchanged, unlike getMtvListBySingerByType, which
                // subtracts one.
                sb.append("&pn=").append(String.valueOf(pageNum));
                sb.append("&rn=").append(String.valueOf(pageSize));
                sb.append("&alias=").append("1");

                try {
                    UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String jsonStr) {
                            PagedData<ImageObject> pagedData = ListParser.parseArtistList(jsonStr);
                            // The data field must be non-null before the page is emitted and
                            // written to the cache under the key used above.
                            if (pagedData != null && pagedData.data != null) {
                                subscriber.onNext(pagedData);
                                FileCache.writeText(inner_name, jsonStr);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Throwable("getHotSingerList data parser error"));
                            }

                        }
                    };
                    HttpHelper.enqueueRequest(urlCallback);

                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 点歌列表搜索接口
     */
    public static Observable<PagedData<CompatMtv>> getMtvListByLang(final String lang, final int pageNum, final int pageSize) {

        // Follows the read-only-when-fresh pattern: the cache is read within 24 hours and parsed
        // with parseMtvDataList. Otherwise one network request is made, and the raw response is
        // cached only when its data field is non-null.
        return Observable.create(new Observable.OnSubscribe<PagedData<CompatMtv>>() {

            @Override
            public void call(Subscriber<? super PagedData<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<CompatMtv>> subscriber) {

                // The language is URL-encoded only inside the cache key, so characters that are
                // not URL-safe do not appear in the cache file name as they are.
                final String inner_name = buildCacheKey("LANG_BAR_LIST", pageNum, pageSize, URLEncoder.encode(lang));

                boolean answeredFromCache = false;
                if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                    String cacheJson = "";

                    try {
                        cacheJson = FileCache.readCacheWithin(inner_name, 24 * 60 * 60 * 1000L);
                        Log2.debug(LOG_TAG, "getMtvListByLang : from cache : " + cacheJson);
                    } catch (IOException e) {
                        cacheJson = null;
                        Log2.error(LOG_TAG, "getMtvListByLang : loadString error . inner_name : " + inner_name);
                        Log2.logException(e);
                    }


                    if (cacheJson != null && cacheJson.length() > 0) {

                        PagedData<CompatMtv> pagedData = ListParser.parseMtvDataList(cacheJson);
                        if (pagedData != null && pagedData.data != null) {
                            subscriber.onNext(pagedData);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("getMtvListByLang data parser error"));
                        }
                        // As in getMtvListBySingerByType, a fresh cache entry ends the
                        // subscription even when its parse fails, so no request is issued.
                        answeredFromCache = true;
                    }
                }

                if (!answeredFromCache) {
                    StringBuilder sb = buildBaseUrl("http://space.example/ks/kwsing/s.list");
                    // Here the language goes into the query unencoded, unlike in the cache key
                    // above.
                    sb.append("&category=").append(lang);
                    sb.append("&stype=").append("songlist");
                    sb.append("&order=").append("hot");
                    sb.append("&pn=").append(String.valueOf(pageNum));
                    sb.append("&rn=").append(String.valueOf(pageSize));

                    try {
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<CompatMtv> pagedData = ListParser.parseMtvDataList(jsonStr);
                                if (pagedData != null && pagedData.data != null) {
                                    subscriber.onNext(pagedData);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getMtvListByLang data parser error"));
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    } catch (Exception e) {
                        Log2.logException(e);
                        subscriber.onError(e);
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 点歌列表歌手查询接口
     * @param category     语系
     * @param pageNum
     * @param pageSize
     * @return
     */
    public static Observable<PagedData<ImageObject>> getSingerList(final String category, final int pageNum, final int pageSize) {
        // The category is the cache key's second part, so category "2", page 1, size 24 becomes
        // "ORDER_PLATFORM_SINGER_LIST_2_1_24". The cache is read only within 24 hours.
        return Observable.create(new Observable.OnSubscribe<PagedData<ImageObject>>() {

            @Override
            public void call(Subscriber<? super PagedData<ImageObject>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super PagedData<ImageObject>> subscriber) {

                final String inner_name = buildCacheKey("ORDER_PLATFORM_SINGER_LIST", pageNum, pageSize, category);

                boolean answeredFromCache = false;
                if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                    String cacheJson = "";

                    try {
                        cacheJson = FileCache.readCacheWithin(inner_name, 24 * 60 * 60 * 1000L);
                        Log2.debug(LOG_TAG, "getSingerList : from cache : " + cacheJson);

                    } catch (IOException e) {
                        cacheJson = null;
                        Log2.error(LOG_TAG, "getSingerList : loadString error . inner_name : " + inner_name);
                        Log2.logException(e);
                    }


                    if (cacheJson != null && cacheJson.length() > 0) {
                        PagedData<ImageObject> pagedData = ListParser.parseSingerList(cacheJson);
                        // The cached result needs non-null data to be emitted.
                        if (pagedData != null && pagedData.data != null) {
                            subscriber.onNext(pagedData);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("getSingerList data parser error"));
                        }
                        answeredFromCache = true;
                    }
                }

                if (!answeredFromCache) {
                    StringBuilder sb = buildBaseUrl("http://space.example/ks/kwsing/s.list");
                    sb.append("&stype=").append("artistlist");
                    sb.append("&category=").append(category);
                    sb.append("&order=").append("hot");
                    sb.append("&pn=").append(String.valueOf(pageNum));
                    sb.append("&rn=").append(String.valueOf(pageSize));

                    try {
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                PagedData<ImageObject> pagedData = ListParser.parseSingerList(jsonStr);
                                // This branch checks only the PagedData for null, so a response
                                // whose data field is null is emitted and cached here, though the
                                // cache branch above would later answer that entry with an error.
                                if (pagedData != null) {
                                    subscriber.onNext(pagedData);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getSingerList data parser error"));
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    } catch (Exception e) {
                        Log2.logException(e);
                        subscriber.onError(e);
                    }
                }


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取首页所有数据
     * @return
     */
    public static Observable<Map<String, List<HomeBean>>> getMainData( ) {
        // The whole home screen is one cache entry, "MAIN_DATA", read with no age limit. A cached
        // map is always emitted, but it completes the stream only when it holds more than two
        // categories and is within 6 hours (21,600,000 ms).
        return Observable.create(new Observable.OnSubscribe<Map<String, List<HomeBean>>>() {

            @Override
            public void call(Subscriber<? super Map<String, List<HomeBean>>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super Map<String, List<HomeBean>>> subscriber) {
                final String inner_name = "MAIN_DATA";

                boolean answeredFromCache = false;
                try {
                    String cacheJson = FileCache.readCache(inner_name);
                    if (!TextUtils.isEmpty(cacheJson)) {
                        Map<String, List<HomeBean>> homeDataMap = ListParser.parseHomeCategories(cacheJson);
                        subscriber.onNext(homeDataMap);
                        // A cached map of one or two categories is shown but always triggers a
                        // refresh, while the network branch accepts any non-empty map.
                        if (homeDataMap.size() > 2) {
                            if (FileCache.isCacheFresh(inner_name, 6 * 60 * 60 * 1000L)) {
                                answeredFromCache = true;
                                subscriber.onCompleted();
                            }
                        }
                    }

                    if (!answeredFromCache) {
                        //获取首页接口
                        StringBuilder sb = buildBaseUrl("http://tv.example/tvkge/home.htm");
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                // An empty body ends with an error before parsing, so the cache
                                // keeps its previous content.
                                if (TextUtils.isEmpty(jsonStr)) {
                                    subscriber.onError(new Throwable("getMainData data is empty!"));
                                } else {
                                    Map<String, List<HomeBean>> homeDataMap = ListParser.parseHomeCategories(jsonStr);
                                    // One category is enough for the network result to be emitted
                                    // and written as the new home cache.
                                    if (homeDataMap.size() > 0) {
                                        subscriber.onNext(homeDataMap);
                                        FileCache.writeText(inner_name, jsonStr);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable("getSingerList data parser error"));
                                    }
                                }


                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    }
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取排行榜信息
     * @return
     */
    public static Observable<List<RankingBean>> getSongRanking() {
        // Ranking data is cached under a single fixed key. A non-empty cached list completes
        // within 12 hours (43,200,000 ms); otherwise the request runs after the cached emission.
        return Observable.create(new Observable.OnSubscribe<List<RankingBean>>() {

            @Override
            public void call(Subscriber<? super List<RankingBean>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super List<RankingBean>> subscriber) {

                final String inner_name = SONG_RANKING_CACHE_KEY;
                boolean answeredFromCache = false;
                try {
                    String cacheJson = FileCache.readCache(inner_name);
                    if (!TextUtils.isEmpty(cacheJson)) {
                        List<RankingBean> rankingBeanList = ListParser.parseRankings(cacheJson);
                        // The cached list is emitted even when it is empty; only its size decides
                        // whether the freshness test is made.
                        subscriber.onNext(rankingBeanList);
                        if (rankingBeanList.size() > 0) {
                            if (FileCache.isCacheFresh(inner_name, 12 * 60 * 60 * 1000L)) {
                                answeredFromCache = true;
                                subscriber.onCompleted();
                            }
                        }
                    }
                    if (!answeredFromCache) {
                        StringBuilder sb = buildBaseUrl("http://tv.example/tvkge/bang.htm");
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                if (TextUtils.isEmpty(jsonStr)) {
                                    subscriber.onError(new Throwable("getSongRanking data is empty!"));
                                } else {
                                    List<RankingBean> rankingBeanList = ListParser.parseRankings(jsonStr);
                                    // An empty parsed list is treated as a parse failure, so it is
                                    // neither emitted nor cached.
                                    if (rankingBeanList.size() > 0) {
                                        subscriber.onNext(rankingBeanList);
                                        FileCache.writeText(inner_name, jsonStr);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable("getSongRanking data parser error"));
                                    }
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    }
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取歌单信息
     * @return
     */
    public static Observable<List<HomeBean>> getSongMenu() {
        // Topic menu data is cached under the fixed key "SONG_MENU". A non-empty cached list
        // completes within 24 hours (86,400,000 ms); otherwise a refresh follows the cached
        // emission.
        return Observable.create(new Observable.OnSubscribe<List<HomeBean>>() {

            @Override
            public void call(Subscriber<? super List<HomeBean>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super List<HomeBean>> subscriber) {
                final String inner_name = "SONG_MENU";
                boolean answeredFromCache = false;
                try {
                    String jsonStr = FileCache.readCache(inner_name);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        List<HomeBean> menuInfoList = ListParser.parseTopics(jsonStr);
                        subscriber.onNext(menuInfoList);
                        if (menuInfoList.size() > 0) {
                            if (FileCache.isCacheFresh(inner_name, 24 * 60 * 60 * 1000L)) {
                                answeredFromCache = true;
                                subscriber.onCompleted();
                            }
                        }
                    }

                    if (!answeredFromCache) {
                        StringBuilder sb = buildBaseUrl("http://tv.example/tvkge/topiclist.htm");
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                if (TextUtils.isEmpty(jsonStr)) {
                                    subscriber.onError(new Throwable("net data is empty!"));
                                } else {
                                    List<HomeBean> homeBeanList = ListParser.parseTopics(jsonStr);
                                    // Only a non-empty topic list replaces the cached menu.
                                    if (homeBeanList.size() > 0) {
                                        subscriber.onNext(homeBeanList);
                                        FileCache.writeText(inner_name, jsonStr);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable("getSingerList data parser error"));
                                    }
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    }
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取歌单信息
     * @return
     * @param topicId
     */
    public static Observable<List<CompatMtv>> getTopicList(final long topicId) {
        // Each topic has its own cache entry, so topic 42 is stored as "SONG_MENU_LIST_42". A
        // non-empty cached list completes within 12 hours; otherwise the network list follows.
        return Observable.create(new Observable.OnSubscribe<List<CompatMtv>>() {

            @Override
            public void call(Subscriber<? super List<CompatMtv>> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super List<CompatMtv>> subscriber) {
                final String inner_name = "SONG_MENU_LIST_" + topicId;
                boolean answeredFromCache = false;
                try {
                    String jsonStr = FileCache.readCache(inner_name);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        List<CompatMtv> topics = ListParser.parseTopicMusic(jsonStr);
                        subscriber.onNext(topics);
                        if (topics.size() > 0) {
                            if (FileCache.isCacheFresh(inner_name, 12 * 60 * 60 * 1000L)) {
                                answeredFromCache = true;
                                subscriber.onCompleted();
                            }
                        }
                    }

                    if (!answeredFromCache) {
                        StringBuilder sb = buildBaseUrl("http://sing.example/ksingnew/topic/topicMusic_new.htm");
                        // The topic id is sent as its decimal text, and the platform and tag
                        // values are fixed.
                        sb.append("&topicId=").append(String.valueOf(topicId));
                        sb.append("&platform=").append("2");
                        sb.append("&tagid=").append("10");
                        UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                            @Override
                            protected void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            protected void onSuccess(String jsonStr) {
                                if (TextUtils.isEmpty(jsonStr)) {
                                    subscriber.onError(new Throwable("getTopicList data is empty!"));
                                } else {
                                    List<CompatMtv> topics = ListParser.parseTopicMusic(jsonStr);
                                    // An empty song list is reported as a parse error and does not
                                    // overwrite the topic's cache entry.
                                    if (topics.size() > 0) {
                                        subscriber.onNext(topics);
                                        FileCache.writeText(inner_name, jsonStr);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable("getTopicList data parser error"));
                                    }
                                }
                            }
                        };
                        HttpHelper.enqueueRequest(urlCallback);
                    }
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取版本更新信息
     * @return
     */
    public static Observable<UpdateInfo> getUpdateInfo() {
        // No cache is involved, so every subscription issues a new request. An empty body ends
        // with an error that carries no message.
        return Observable.create(new Observable.OnSubscribe<UpdateInfo>() {

            @Override
            public void call(Subscriber<? super UpdateInfo> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super UpdateInfo> subscriber) {

                try {

                    StringBuilder sb = buildBaseUrl("http://tv.example/tvkge/config.htm");
                    UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String jsonStr) {
                            if (TextUtils.isEmpty(jsonStr)) {
                                subscriber.onError(new Throwable());
                            } else {
                                // The parsed object is emitted without checks, so whatever
                                // parseUpdateInfo returns reaches the subscriber before
                                // completion.
                                UpdateInfo updateInfo = ListParser.parseUpdateInfo(jsonStr);
                                subscriber.onNext(updateInfo);
                                subscriber.onCompleted();
                            }
                        }
                    };
                    HttpHelper.enqueueRequest(urlCallback);
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取歌手详情
     * @return
     */
    public static Observable<Singer> getSingerInfo(final String artistId) {
        // Singer details are cached per artist with a 12-day window: 12 * 24 * 60 * 60 * 1000 =
        // 1,036,800,000 ms, which still fits in an int. A cached singer is always emitted, but it
        // completes only when it has a large picture and is fresh.
        return Observable.create(new Observable.OnSubscribe<Singer>() {
            @Override
            public void call(Subscriber<? super Singer> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super Singer> subscriber) {
                final String inner_name = SINGER_INFO_CACHE_KEY + artistId;
                try {
                    String jsonStr = FileCache.readCache(inner_name);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Singer singer = ListParser.parseSinger(jsonStr);
                        subscriber.onNext(singer);
                        // A cached singer with an empty big picture is still shown, but the method
                        // then fetches again to get a complete record.
                        if (!TextUtils.isEmpty(singer.getBig_pic())) {
                            if (FileCache.isCacheFresh(inner_name, 12 * 24 * 60 * 60 * 1000L)) {
                                subscriber.onCompleted();
                                return;
                            }
                        }
                    }
                    // This URL comes from UrlUtils rather than buildBaseUrl, so none of the common
                    // app, version, channel, brand or model parameters are added here.
                    UrlCallback urlCallback = new UrlCallback(UrlUtils.buildArtistInfoUrl(artistId)) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String jsonStr) {
                            if (TextUtils.isEmpty(jsonStr)) {
                                subscriber.onError(new Throwable("getSingerInfo data is empty!"));
                            } else {
                                Singer singer = ListParser.parseSinger(jsonStr);
                                // The big picture field is the acceptance test: without it the
                                // response is neither emitted nor cached.
                                if (!TextUtils.isEmpty(singer.getBig_pic())) {
                                    subscriber.onNext(singer);
                                    FileCache.writeText(inner_name, jsonStr);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Throwable("getSingerInfo data parser error"));
                                }
                            }
                        }
                    };
                    HttpHelper.enqueueRequest(urlCallback);
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 认证
     * @return
     */
    private static String buildAuthUrl() {

        // The version text is a fixed prefix plus AppContext.versionName. The src value joins the
        // version name and channel with no separator.
        String ver = "kwsingtv_" + AppContext.versionName;
        String src = AppContext.versionName + AppContext.channel;
        StringBuffer str = new StringBuffer();

        str.append("&mac=").append(AppContext.deviceId);
        // The same device id fills both mac and hd, and vmac is always sent empty.
        str.append("&hd=").append(AppContext.deviceId);
        str.append("&vmac=").append("");
        str.append("&ver=").append(ver);
        str.append("&src=").append(src);
        // The device description joins manufacturer, model and device with single spaces,
        // unencoded, because the whole query is encoded as one payload below.
        str.append("&dev=").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ").append(Build.DEVICE);
        // Uses the platform default charset; the byte count, not the character count, is the
        // length sent in the URL.
        byte[] buf = str.toString().getBytes();

        String encodeString = new String(Base64Util.encrypt(buf, buf.length, "YOUR_KEY"));
        // The plain query's byte length comes right after "?", then "&" and the encoded payload,
        // so a 150-byte query yields "?150&" followed by the encoded text.
        String authUrl = "http://reg.example/regsvr.auth?" + buf.length + "&" + encodeString;

        return authUrl;
    }

    /**
     * 获取用户Id
     * @return
     */

    public static Observable<String> getUid() {
        // Requests the auth URL from buildAuthUrl with no caching. It emits the id from a response
        // shaped like "ID=12345" as "12345" and errors on a missing prefix, an empty id or "0".
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super String> subscriber) {
                try {
                    String authUrl = buildAuthUrl();
                    UrlCallback urlCallback = new UrlCallback(authUrl) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String respString) {

                            if (!TextUtils.isEmpty(respString)) {

                                // Comparing an upper-cased copy accepts the prefix in any letter
                                // case, but it must start the response at index 0.
                                if (respString.toUpperCase().indexOf("ID=") == 0) {
                                    // replaceAll treats "ID=" as a regular expression and removes
                                    // every occurrence, so "ID=12345" becomes "12345".
                                    String id = respString.replaceAll("ID=", "");
                                    // An id of "0" is rejected just like an empty one.
                                    if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                                        subscriber.onNext(id);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Throwable("getUid error0 !"));
                                    }
                                } else {
                                    subscriber.onError(new Throwable("getUid error1 !"));
                                }
                            }
                        }
                    };
                    HttpHelper.enqueueRequest(urlCallback);
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 上传p2p日志
     */
    public static Observable<String> notifyP2PUploadLog(final String p2plogPath) {
        // Reads the first line of the file at the given path and reports it as p2puploadnum. A
        // missing file, a read failure or an empty first line is sent as "0". There is no
        // observeOn, so events arrive on whatever thread runs the callback rather than the main
        // thread.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                doSubscribe(subscriber);
            }

            public void doSubscribe(final Subscriber<? super String> subscriber) {
                BufferedReader reader;
                String dataid = null;
                File file = new File(p2plogPath);
                if (file.exists()) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        // Only the first line is read; any further lines in the file are ignored.
                        dataid = reader.readLine();
                        reader.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    dataid = null;
                }
                String useruuid = null;
                // A null from a missing file or a failed read, and an empty line, both become "0".
                if (dataid == null || dataid.length() <= 0) {
                    useruuid = "0";
                } else {
                    useruuid = dataid;
                }

                try {
                    StringBuilder sb = buildBaseUrl("http://tv.example/ksong/log_android.html");
                    sb.append("&p2puploadnum=").append(useruuid);
                    UrlCallback urlCallback = new UrlCallback(sb.toString()) {
                        @Override
                        protected void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        protected void onSuccess(String respString) {
                            // Any non-empty response body is emitted as it is, with no parsing.
                            if (!TextUtils.isEmpty(respString)) {
                                subscriber.onNext(respString);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Throwable("notifyP2PUploadLog error1 !"));
                            }
                        }
                    };
                    HttpHelper.enqueueRequest(urlCallback);
                } catch (Exception e) {
                    Log2.logException(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Builds the FileCache file name shared by the cache read and write for one request. An empty
     * or null type yields "". With a null or empty second key the result is "TYPE_page_size", and
     * otherwise "TYPE_second_page_size", so ("MTV_LIST", 1, 20, "7") gives "MTV_LIST_7_1_20".
     */
    public static String buildCacheKey(final String type, final int pageNum, final int pageSize, String secondKey) {
        if (type == null || type.length() <= 0) {
            return "";
        }
        // Null and empty second keys give the same three-part key, so the two cases share one
        // cache entry.
        if (secondKey == null || secondKey.equals("")) {
            return type + "_" + pageNum + "_" + pageSize;
        }
        return type + "_" + secondKey + "_" + pageNum + "_" + pageSize;
    }

    /**
     * Passing null selects the three-part form, so ("HOT", 2, 10) gives "HOT_2_10".
     */
    public static String buildCacheKeyWithoutSecondKey(final String type, final int pageNum, final int pageSize) {
        return buildCacheKey(type, pageNum, pageSize, null);
    }

    /**
     * Returns a StringBuilder so callers can keep appending. The first parameter opens the query
     * with "?", so callers must pass a URL with no query string and append every further parameter
     * with "&".
     */
    private static StringBuilder buildBaseUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append("?appname=").append("kwsing");
        sb.append("&androidTV=true");
        // The version code is an int and needs no encoding; the channel, brand and model below are
        // URL-encoded with the platform default charset because they can contain spaces or other
        // characters that are not URL-safe.
        sb.append("&version=").append(String.valueOf(AppContext.versionCode));
        sb.append("&channel=").append(URLEncoder.encode(AppContext.channel));
        sb.append("&brand=").append(URLEncoder.encode(AppContext.brand));
        sb.append("&model=").append(URLEncoder.encode(Build.MODEL));
        return sb;
    }
}
