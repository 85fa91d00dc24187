/*
 * Turns JSON response strings from several service endpoints into the app's bean types: paged song
 * and singer lists, a playback media descriptor, home page categories, rankings, topics, update
 * info and singer details. Each method is static and parses its input on its own. parseUpdateInfo
 * is the only method that also has a side effect: it writes player and download settings into the
 * ServerConfig singleton. Failure handling differs by family. The parsers that check result "ok"
 * return null on any exception. The parsers that check status 200 return an empty or partly filled
 * object. parseMusicList and parseArtistList return a non-null object whose data may be unset.
 */
package cn.zenrevik.sing.mode;

import android.text.TextUtils;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.RankingBean;
import cn.zenrevik.sing.tv.bean.Singer;
import cn.zenrevik.sing.tv.bean.UpdateInfo;
import cn.zenrevik.sing.tv.media.MediaInfo;
import cn.zenrevik.sing.tv.media.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回列表数据JSON字符串到数据实体类
 */
public class ListParser {

    /**
     * Tag passed to every Log2 call in this class.
     */
    private static final String TAG = "ListParser";

    /**
     * Keys of the map built by parseHomeCategories, one per category list. They are not final, so
     * a value assigned elsewhere changes the key used by every later call.
     */
    public static String STAR_CATEGORY = "MAIN_STAR";
    public static String RANKING_CATEGORY = "MAIN_RANKING";
    public static String HOT_CATEGORY = "MAIN_HOT";
    public static String RANKING_ALL_CATEGORY = "MAIN_RANKING_ALL";
    public static String TOPIC_CATEGORY = "MAIN_TOPIC";

    /**
     * @Title: parseMtvList
     * @Description: 解析MTV列表
     * @param listJson
     * @return
     */
    public static PagedData<CompatMtv> parseMtvList(String listJson) {
        // Stays null on every failure path, so callers must treat null as "nothing parsed".
        PagedData<CompatMtv> mtvData = null;
        try {
            // A non-empty input shorter than 8 characters makes substring throw
            // StringIndexOutOfBoundsException. The catch below turns that into a null result.
            if (listJson != null && listJson.length() > 0) {
                // 跳过返回内容开头的8个字符
                listJson = listJson.substring(8);
                JSONObject root = new JSONObject(listJson);
                // getString throws JSONException when "result" is missing, which also ends in
                // null. Any value other than exactly "ok" only logs a warning.
                String result = root.getString("result");
                if (result != null && result.equals("ok")) {
                    mtvData = new PagedData<CompatMtv>();
                    // Example: a reported total of 250 is stored as 100, while 40 stays 40. "pn"
                    // is stored unchanged here, unlike parseMtvListBySong, which adds 1.
                    int total = root.getInt("total");
                    // 总数最多取100
                    if (total > 100) {
                        total = 100;
                    }
                    
                    int page = root.getInt("pn");
                    mtvData.total = total;
                    mtvData.page = page;
                    JSONArray musiclist = root.getJSONArray("musiclist");
                    List<CompatMtv> mtvs = new ArrayList<CompatMtv>();
                    for (int i = 0; i < musiclist.length(); i++) {
                        // A non-object entry throws ClassCastException, and a missing name, id or
                        // artist throws JSONException. Either one discards the whole page and
                        // returns null, not just the bad entry.
                        JSONObject json = (JSONObject) musiclist.get(i);
                        CompatMtv mtv = new CompatMtv();
                        mtv.name = json.getString("name");
                        // The numeric id becomes the string rid, e.g. 12345 becomes "12345".
                        mtv.rid = "" + json.getLong("id");
                        mtv.artist = json.getString("artist");
                        // A missing flag defaults to 1 and so reads as true. Only the value 1
                        // gives true: 0 or 2 give false.
                        mtv.hasEcho = json.optInt("hasecho", 1) == 1 ? true
                                : false;
                        mtv.hasKdatx = json.optInt("haskdatx", 1) == 1 ? true
                                : false;
                        mtvs.add(mtv);
                    }
                    mtvData.data = mtvs;
                } else {
                    Log2.warn(TAG,
                            "parseMtvList : input json result is error. the json is : " + listJson);
                }
            } else {
                Log2.warn(TAG,
                        "parseMtvList : input json is null or json length is zero.");
            }
        } catch (Exception e) {
            // Once the substring has run, listJson holds the input without its 8-character prefix,
            // so that trimmed text is what gets logged.
            Log2.warn(TAG, "parseMtvList : parse json error. the json is : "
                    + listJson);
            Log2.error(TAG, e.getMessage());
            // Resets the result so a page built only partly before the exception is never
            // returned.
            mtvData = null;
        }

        return mtvData;
    }

    /**
     * @Title: parseSingerList
     * @Description: 解析歌星列表
     * @param listJson
     * @return
     */
    public static PagedData<ImageObject> parseSingerList(String listJson) {
        // Same prefix-stripping flow as parseMtvList, but with lenient top-level reads. A missing
        // "result" becomes an empty string and is rejected. A missing total or pn becomes 0, and
        // total is not capped.
        PagedData<ImageObject> imgObjectData = null;
        try {
            if (listJson != null && listJson.length() > 0) {
                // 跳过返回内容开头的8个字符
                listJson = listJson.substring(8);
                JSONObject root = new JSONObject(listJson);
                String result = root.optString("result");
                if (result != null && result.equals("ok")) {
                    imgObjectData = new PagedData<ImageObject>();
                    int total = root.optInt("total");
                    int page = root.optInt("pn");
                    imgObjectData.total = total;
                    imgObjectData.page = page;

                    // optJSONArray returns null when "datalist" is missing. arr.length() then
                    // throws, the catch below handles it, and the method returns null.
                    JSONArray arr = root.optJSONArray("datalist");
                    List<ImageObject> singers = new ArrayList<ImageObject>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = (JSONObject) arr.get(i);
                        ImageObject singer = new ImageObject();
                        // The id must be an integer. It is stored as its decimal string, e.g. 88
                        // becomes "88".
                        singer.id = "" + json.getInt("id");
                        singer.pic = json.getString("pic");
                        singer.name = json.getString("name");
                        singers.add(singer);
                    }
                    imgObjectData.data = singers;
                } else {
                    Log2.warn(TAG,
                            "parseSingerList : input json result is error. the json is : "
                                    + listJson);
                }
            } else {
                Log2.warn(TAG,
                        "parseSingerList : input json is null or json length is zero.");
            }
        } catch (Exception e) {
            Log2.warn(TAG, "parseSingerList : parse json error. the json is : "
                    + listJson);
            Log2.error(TAG, e.getMessage());
            imgObjectData = null;
        }

        return imgObjectData;
    }

    /**
     * @Title: parsePlayUrl
     * @Description: 解析播放属性
     * @param urlJson
     * @return
     */
    public static MediaInfo parsePlayUrl(String urlJson) {
        // Unlike the list parsers, this input is parsed as-is, with no prefix skipped.
        MediaInfo mediaInfo = null;
        try {
            if (urlJson != null && urlJson.length() > 0) {
                JSONObject root = new JSONObject(urlJson);
                // getString throws when "url" is missing, which leads to the null result in the
                // catch. An empty url is rejected by the length check below.
                String url = root.getString("url");
                // sig、bitrate、filesize为可选字段
                String sig = root.optString("sig");
                String bitrate = root.optString("bitrate");
                String filesize = root.optString("filesize");
                // MediaInfo is created only for a non-empty url, so a non-null result always has a
                // url.
                if (url != null && url.length() > 0) {
                    mediaInfo = new MediaInfo();
                    mediaInfo.url = url;
                    mediaInfo.signature = MediaInfo.parseSignature(sig);
                    try {
                        // optString gives an empty string for a missing filesize, which fails
                        // parsing and selects the fallback of 20 * 1024 * 1024 = 20971520 bytes.
                        mediaInfo.fileSize = Long.parseLong(filesize);
                    } catch (NumberFormatException e) {
                        // 无法解析大小时，默认20M
                        mediaInfo.fileSize = 20 * 1024 * 1024;
                    }
                    try {
                        // The value is multiplied by 1024, e.g. "320" gives 327680. A missing or
                        // non-numeric bitrate falls back to 128 * 1024 = 131072.
                        mediaInfo.bitrate = Integer.parseInt(bitrate) * 1024;
                    } catch (NumberFormatException e) {
                        // 无法解析码率时，默认为128k
                        mediaInfo.bitrate = 128 * 1024;
                    }
                } else {
                    Log2.warn(TAG,
                            "parseUrl : input json result is error. the json is : "
                                    + urlJson);
                }
            } else {
                Log2.warn(TAG,
                        "parseUrl : input json is null or json length is zero.");
            }
        } catch (Exception e) {
            Log2.warn(TAG, "parseUrl : parse json error. the json is : "
                    + urlJson);
            Log2.error(TAG, e.getMessage());
            mediaInfo = null;
        }

        return mediaInfo;
    }

    /**
     * @Title: parseMtvListBySong
     * @Description: 解析歌曲
     * @param listJson
     * @return
     */
    public static PagedData<CompatMtv> parseMtvListBySong(String listJson) {
        // The input has no 8-character prefix here, and the keys differ from parseMtvList:
        // "totalcount", "list" and "title". The total is not capped.
        PagedData<CompatMtv> mtvData = null;
        try {
            if (listJson != null && listJson.length() > 0) {
                JSONObject root = new JSONObject(listJson);
                String result = root.getString("result");
                if (result != null && result.equals("ok")) {
                    mtvData = new PagedData<CompatMtv>();
                    int total = root.getInt("totalcount");
                    // "pn" is shifted by one, e.g. pn 0 is stored as page 1.
                    int page = root.getInt("pn")+1;
                    mtvData.total = total;
                    mtvData.page = page;
                    JSONArray musiclist = root.getJSONArray("list");
                    List<CompatMtv> mtvs = new ArrayList<CompatMtv>();
                    for (int i = 0; i < musiclist.length(); i++) {
                        JSONObject json = (JSONObject) musiclist.get(i);
                        CompatMtv mtv = new CompatMtv();
                        mtv.name = json.getString("title");
                        // The id is read as a long and stored as a string. A missing or
                        // non-numeric id throws, which makes the whole result null.
                        mtv.rid = "" + json.getLong("id");
                        mtv.artist = json.getString("artist");
                        mtv.hasEcho = json.optInt("hasecho", 1) == 1 ? true
                                : false;
                        mtv.hasKdatx = json.optInt("haskdatx", 1) == 1 ? true
                                : false;
                        mtvs.add(mtv);
                    }
                    mtvData.data = mtvs;
                } else {
                    Log2.warn(TAG,
                            "parseMtvListBySong : input json result is error. the json is : "
                                    + listJson);
                }
            } else {
                Log2.warn(TAG,
                        "parseMtvListBySong : input json is null or json length is zero.");
            }
        } catch (Exception e) {
            Log2.warn(TAG,
                    "parseMtvListBySong : parse json error. the json is : "
                            + listJson);
            Log2.error(TAG, e.getMessage());
            mtvData = null;
        }

        return mtvData;
    }

    /**
     * 通过搜索接口抓取所有音乐数据
     *
     * @param listJson
     * @return
     */
    public static PagedData<CompatMtv> parseMusicList(String listJson) {
        PagedData<CompatMtv> mtvData = null;
        // TextUtils.isEmpty covers both null and "", and both return null without parsing.
        if (!TextUtils.isEmpty(listJson)) {
            // Any non-empty input returns a non-null object. If a JSONException (a missing musiclist
            // too) or a NumberFormatException (total or pn missing or not a number) occurs, the
            // object comes back with whatever total and page were already set and with data unset.
            mtvData = new PagedData<CompatMtv>();
            try {
                JSONObject jData = new JSONObject(listJson);
                // 总条数
                mtvData.total = Integer.parseInt(jData.optString("total"));
                // 页码
                mtvData.page = Integer.parseInt(jData.optString("pn"))+1;
                List<CompatMtv> mtvList = new ArrayList<>();
                JSONArray jArray = jData.getJSONArray("musiclist");
                for (int i = 0; i < jArray.length(); i++) {
                    CompatMtv mtv = new CompatMtv();
                    // getJSONObject throws JSONException for a non-object entry, which leaves data
                    // unset as described above.
                    JSONObject jObject = jArray.getJSONObject(i);
                    // The rid comes straight from "musicrid" as a string. A missing key gives an
                    // empty rid instead of an error.
                    mtv.rid = jObject.optString("musicrid");
                    mtv.name = jObject.optString("name");
                    mtv.artist = jObject.optString("artist");
                    mtv.hasEcho = jObject.optInt("hasecho", 1) == 1 ? true
                            : false;
                    mtv.hasKdatx = jObject.optInt("haskdatx", 1) == 1 ? true
                            : false;
                    mtvList.add(mtv);
                }
                mtvData.data = mtvList;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mtvData;
    }

    /**
     * @Title: parseKuwoMtvList
     * @Description: 解析MTV列表
     * @param listJson
     * @return
     */
    public static List<CompatMtv> parseKuwoMtvList(String listJson) {
        // Returns this list even on failure. Entries added before a JSONException stay in the list
        // that is returned.
        List<CompatMtv> mtvList = new ArrayList<CompatMtv>();
        try {
            JSONObject jData = new JSONObject(listJson);
            // A missing or empty "msg" array yields an empty list.
            JSONArray jArray = jData.optJSONArray("msg");
            if (jArray != null && jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    CompatMtv mtv = new CompatMtv();
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Only entries whose "kuwotype" is the string "1" are kept. An entry with type
                    // "2" or without the key is skipped.
                    if (jObject.optString("kuwotype").equals("1")) {
                        mtv.rid = jObject.optString("rid");
                        mtv.name = jObject.optString("name");
                        mtv.artist = jObject.optString("artist");
                        mtv.hasEcho = jObject.optInt("hasecho", 1) == 1 ? true
                                : false;
                        // Here the karaoke flag comes from "mvkdatx", not "haskdatx" as in
                        // parseMtvList.
                        mtv.hasKdatx = jObject.optInt("mvkdatx", 1) == 1 ? true
                                : false;
                        mtvList.add(mtv);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mtvList;
    }

    /**
     * 解析歌手数据
     *
     * @param listJson
     * @return
     */
    public static PagedData<ImageObject> parseArtistList(String listJson) {
        PagedData<ImageObject> imgObjectData = null;
        if (!TextUtils.isEmpty(listJson)) {
            // A non-empty input returns a non-null object even when "artistlist" is missing or
            // empty, or total or pn is missing or not a number. In that case data stays unset.
            imgObjectData = new PagedData<>();
            try {
                JSONObject jData = new JSONObject(listJson);
                // optJSONArray gives null when "artistlist" is missing or is not an array.
                JSONArray jArray = jData.optJSONArray("artistlist");
                if (jArray != null && jArray.length() > 0) {
                    imgObjectData = new PagedData<>();
                    imgObjectData.total = Integer.parseInt(jData.optString("total"));
                    // Unlike parseMusicList, "pn" is stored without adding 1.
                    imgObjectData.page = Integer.parseInt(jData.optString("pn"));
                    List<ImageObject> list = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        ImageObject iObj = new ImageObject();
                        JSONObject jObject = jArray.getJSONObject(i);
                        // Each field is read with optString, so a missing id, pic or name becomes
                        // an empty string instead of failing the entry.
                        iObj.id = jObject.optString("id");
                        iObj.pic = jObject.optString("pic");
                        iObj.name = jObject.optString("name");
                        list.add(iObj);
                    }
                    imgObjectData.data = list;
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return imgObjectData;
    }

    /**
     * @Title: parseMtvDataList
     * @Description: 解析MTV列表
     * @param listJson
     * @return
     */
    public static PagedData<CompatMtv> parseMtvDataList(String listJson) {
        // Same prefix stripping, "ok" check and null-on-failure as parseMtvList. The differences:
        // items come from "datalist", the total is not capped, and the karaoke flag comes from
        // "mvkdatx". Its log messages carry the parseMtvList label.
        PagedData<CompatMtv> mtvData = null;
        try {
            if (listJson != null && listJson.length() > 0) {
                // 跳过返回内容开头的8个字符
                listJson = listJson.substring(8);
                JSONObject root = new JSONObject(listJson);
                String result = root.getString("result");
                if (result != null && result.equals("ok")) {
                    mtvData = new PagedData<CompatMtv>();
                    int total = root.getInt("total");
                    int page = root.getInt("pn");
                    mtvData.total = total;
                    mtvData.page = page;
                    JSONArray musiclist = root.getJSONArray("datalist");
                    List<CompatMtv> mtvDataList = new ArrayList<CompatMtv>();
                    for (int i = 0; i < musiclist.length(); i++) {
                        JSONObject json = (JSONObject) musiclist.get(i);
                        CompatMtv mtv = new CompatMtv();
                        mtv.name = json.getString("name");
                        // A missing or non-numeric id throws, so one bad entry makes the whole
                        // result null.
                        mtv.rid = "" + json.getLong("id");
                        mtv.artist = json.getString("artist");
                        mtv.hasEcho = json.optInt("hasecho", 1) == 1 ? true
                                : false;
                        mtv.hasKdatx = json.optInt("mvkdatx", 1) == 1 ? true
                                : false;
                        mtvDataList.add(mtv);
                    }
                    mtvData.data = mtvDataList;
                } else {
                    Log2.warn(TAG,
                            "parseMtvList : input json result is error. the json is : " + listJson);
                }
            } else {
                Log2.warn(TAG,
                        "parseMtvList : input json is null or json length is zero.");
            }
        } catch (Exception e) {
            Log2.warn(TAG, "parseMtvList : parse json error. the json is : "
                    + listJson);
            Log2.error(TAG, e.getMessage());
            mtvData = null;
        }

        return mtvData;
    }

    /**
     * @Title: parseHomeCategories
     * @Description: 解析首页分类列表
     * @param categoriesJson
     * @return
     */
    public static Map<String, List<HomeBean>> parseHomeCategories(
            String categoriesJson) {
        // This map is always returned. It stays empty unless status is 200 and parsing gets past
        // the loop, since the five keys are put only after every entry is read.
        Map<String, List<HomeBean>> map = new HashMap<String, List<HomeBean>>();
        try {
            List<HomeBean> starList = new ArrayList<HomeBean>();
            List<HomeBean> rankingList = new ArrayList<HomeBean>();
            List<HomeBean> hotList = new ArrayList<HomeBean>();
            List<HomeBean> rankingAllList = new ArrayList<HomeBean>();
            List<HomeBean> topicList = new ArrayList<HomeBean>();
            // Invalid JSON, or a non-object entry in "msg", throws JSONException and leaves the
            // map empty.
            JSONObject jData = new JSONObject(categoriesJson);
            // A missing status reads as 0, which is treated like any other non-200 status.
            int status = jData.optInt("status");
            if (status == 200) {
                JSONArray jArray = jData.optJSONArray("msg");
                if (jArray != null) {
                    int size = jArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject dd = jArray.getJSONObject(i);
                        int type = dd.optInt("type");
                        HomeBean homeBean = new HomeBean();
                        int bangid = dd.optInt("bangid");
                        homeBean.setBangid(bangid);
                        homeBean.setInfo(dd.optString("info"));
                        homeBean.setPic1(dd.optString("pic1"));
                        homeBean.setPic2(dd.optString("pic2"));
                        homeBean.setTitle(dd.optString("title"));
                        homeBean.setType(type);
                        homeBean.setUpdatetime(dd.optLong("updatetime"));
                        homeBean.setUrl(dd.optString("url"));
                        // Types 1, 2, 3, 5 and 6 each map to one list. Type 4 is routed by bangid.
                        // Any other type is dropped.
                        switch (type) {
                            case 1:
                                hotList.add(homeBean);
                                break;
                            case 2:
                                rankingList.add(homeBean);
                                break;
                            case 3:
                                starList.add(homeBean);
                                break;
                            case 4:
                                // 按bangid分到对应列表
                                switch (bangid) {
                                    case 1:
                                        hotList.add(homeBean);
                                        break;
                                    case 2:
                                        rankingList.add(homeBean);
                                        break;
                                    case 3:
                                        starList.add(homeBean);
                                        break;
                                }

                                break;
                            case 5:
                                topicList.add(homeBean);
                                break;
                            case 6:
                                rankingAllList.add(homeBean);
                                break;
                        }

                    }
                }

                // Collections.sort needs HomeBean to be Comparable, and its compareTo sets the
                // order. The ranking-all and topic lists are not sorted and keep the order of the
                // JSON.
                Collections.sort(hotList);
                Collections.sort(starList);
                Collections.sort(rankingList);

                // With status 200 all five keys are present, even when "msg" is missing and every
                // list is empty.
                map.put(HOT_CATEGORY, hotList);
                map.put(STAR_CATEGORY, starList);
                map.put(RANKING_CATEGORY, rankingList);
                map.put(RANKING_ALL_CATEGORY, rankingAllList);
                map.put(TOPIC_CATEGORY, topicList);
            } else {
                Log2.error(TAG, "json is error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @Title: parseRankings
     * @Description: 解析排行榜
     * @param rankingsJson
     * @return
     */
    public static List<RankingBean> parseRankings(String rankingsJson) {
        // Always returned, never null. It stays empty unless status is 200, and it keeps the beans
        // added before any JSONException.
        List<RankingBean> rankingBeans = new ArrayList<RankingBean>();
        try {
            JSONObject jData = new JSONObject(rankingsJson);
            int status = jData.optInt("status");
            if (status == 200) {
                JSONArray jArray = jData.optJSONArray("msg");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject dd = jArray.getJSONObject(i);
                        RankingBean rankingBean = new RankingBean();
                        // Every ranking bean gets type 2, whatever the JSON says.
                        rankingBean.setType(2);
                        rankingBean.setBangid(dd.optInt("bangid"));

                        rankingBean.setInfo(dd.optString("info"));
                        rankingBean.setPic1(dd.optString("pic1"));
                        rankingBean.setPic2(dd.optString("pic2"));
                        rankingBean.setTitle(dd.optString("title"));
                        rankingBean.setUpdatetime(dd.optLong("updatetime"));

                        JSONArray jsonarray = dd.optJSONArray("songlist");
                        // When "songlist" is missing or empty, setSonglist is not called for this
                        // bean.
                        if (jsonarray != null && jsonarray.length() > 0) {
                            List<CompatMtv> mtvs = new ArrayList<CompatMtv>();
                            for (int j = 0; j < jsonarray.length(); j++) {
                                JSONObject json = jsonarray.getJSONObject(j);
                                CompatMtv mtv = new CompatMtv();
                                // Only rid, name and artist are filled from "songid", "songname"
                                // and "songsinger". hasEcho and hasKdatx are not set here.
                                mtv.rid = json.optString("songid");
                                mtv.name = json.optString("songname");
                                mtv.artist = json.optString("songsinger");
                                mtvs.add(mtv);
                            }
                            rankingBean.setSonglist(mtvs);
                        }
                        rankingBeans.add(rankingBean);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rankingBeans;
    }

    /**
     * @Title: parseTopics
     * @Description: 解析专题
     * @param topicsJson
     * @return
     */
    public static List<HomeBean> parseTopics(String topicsJson) {
        // Always returned. Entries parsed before a JSONException stay in it.
        List<HomeBean> topics = new ArrayList<HomeBean>();
        try {
            JSONObject jData = new JSONObject(topicsJson);
            int status = jData.optInt("status");
            if (status == 200) {
                JSONArray jArray = jData.optJSONArray("msg");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject dd = jArray.getJSONObject(i);
                        HomeBean topic = new HomeBean();
                        // Every topic bean gets type 1.
                        topic.setType(1);
                        topic.setBangid(dd.optInt("topicid"));// 专题用topicid作为bangid
                        topic.setInfo(dd.optString("info"));
                        topic.setPic1(dd.optString("pic1"));
                        topic.setPic2(dd.optString("pic2"));
                        topic.setTitle(dd.optString("title"));
                        topic.setUpdatetime(dd.optLong("updatetime"));
                        topics.add(topic);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topics;
    }

    /**
     * @Title: parseTopicMusic
     * @Description: 解析专题中的音乐
     * @param topicsJson
     * @return
     */
    public static List<CompatMtv> parseTopicMusic(String topicsJson) {
        // Always returned. Entries parsed before a JSONException stay in it.
        List<CompatMtv> mtvs = new ArrayList<CompatMtv>();
        try {
            JSONObject jData = new JSONObject(topicsJson);
            int status = jData.optInt("status");
            if (status == 200) {
                // getJSONArray throws JSONException when "topicMusic" is missing or not an array,
                // which gives an empty list.
                JSONArray jsonarray = jData.optJSONObject("msg").getJSONArray(
                        "topicMusic");
                if (jsonarray != null && jsonarray.length() > 0) {
                    for (int j = 0; j < jsonarray.length(); j++) {
                        JSONObject json = jsonarray.getJSONObject(j);
                        CompatMtv mtv = new CompatMtv();
                        mtv.name = json.optString("musicName");
                        mtv.rid = json.optString("musicRid");
                        String musicArtist = json.optString("musicArtist");
                        // The artist is cut at the first "(". For example, "Singer(Live)" becomes
                        // "Singer". When there is no "(", or it is the first character, the whole
                        // string is kept, so "(Live)" stays "(Live)".
                        int i = musicArtist.indexOf("(");
                        if (i <= 0) {
                            i = musicArtist.length();
                        }
                        mtv.artist = musicArtist.substring(0, i);
                        mtv.hasEcho = json.optInt("hasecho", 1) == 1 ? true
                                : false;
                        // As in parseKuwoMtvList, the karaoke flag is read from "mvkdatx".
                        mtv.hasKdatx = json.optInt("mvkdatx", 1) == 1 ? true
                                : false;

                        mtvs.add(mtv);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mtvs;
    }

    /**
     * Always returns an UpdateInfo. Its fields are set only when status is 200 and both "msg" and
     * "msg.updateConfig" are objects. Otherwise it keeps whatever UpdateInfo sets by default.
     */
    public static UpdateInfo parseUpdateInfo(String updateInfoJson) {
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            JSONObject jData = new JSONObject(updateInfoJson);
            int status = jData.optInt("status");
            if (status == 200) {
                JSONObject jObject = jData.optJSONObject("msg");
                if (jObject != null) {
                    JSONObject updateConfig = jObject
                            .optJSONObject("updateConfig");
                    if (updateConfig != null) {
                        updateInfo.setForceUpdate(updateConfig
                                .optBoolean("forceUpdate"));
                        updateInfo
                                .setUpdate(updateConfig.optBoolean("update"));
                        JSONArray updateInfoArray = updateConfig
                                .optJSONArray("updateInfo");
                        // Stays null when "updateInfo" is missing or empty, so setUpdateInfo then
                        // receives null, not an empty array.
                        String ss[] = null;
                        if (updateInfoArray != null
                                && updateInfoArray.length() > 0) {
                            ss = new String[updateInfoArray.length()];
                            for (int i = 0; i < ss.length; i++) {
                                // Each element is stored as its string form, one per array slot.
                                ss[i] = updateInfoArray.optString(i);
                            }
                        }
                        updateInfo.setUpdateInfo(ss);
                        updateInfo.setUpdateUrl(updateConfig
                                .optString("updateurl"));
                        updateInfo
                                .setVersionCode(updateConfig.optString("version"));

                        // The shared ServerConfig is changed only inside this branch, so a
                        // response without "updateConfig" leaves it untouched. "playerConfig" and
                        // "downloadConfig" are read from "msg", not from "updateConfig".
                        ServerConfig serverConfig = ServerConfig.getInstance();
                        JSONObject playerConfig = jObject.optJSONObject("playerConfig");
                        if(playerConfig!=null){
                            // A missing playerType defaults to "1". Only "2" turns permitUse on,
                            // and any other value turns it off.
                            String playerType = playerConfig.optString("playerType","1");
                            serverConfig.setPermitUse(playerType.equals("2")?true:false);
                        }
                        JSONObject downloadConfig = jObject.optJSONObject("downloadConfig");
                        if(downloadConfig!=null){
                            // A missing flag defaults to true, so an empty downloadConfig object
                            // enables both P2P and caching.
                            serverConfig.setUseP2P(downloadConfig.optBoolean("useP2P",true));
                            serverConfig.setCached(downloadConfig.optBoolean("cache",true));
                        }
                        // Logs the resulting config at error level whenever updateConfig is
                        // present.
                        Log2.error(TAG,serverConfig.toString());
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateInfo;
    }
    
    
    public static Singer parseSinger(String singerJson) {
        // Always returns a Singer. Invalid JSON leaves every field unset, and any single missing
        // key becomes an empty string through optString.
        Singer singer = new Singer();
        try {
            JSONObject json = new JSONObject(singerJson);
            // Each value is stored as a string, the counts included, so a numeric 12 is stored as
            // "12".
            singer.setAlbum_num(json.optString("album_num"));
            singer.setBig_pic(json.optString("big_pic"));
            singer.setBirthday(json.optString("birthday"));
            singer.setBloodtype(json.optString("bloodtype"));
            singer.setLikenum(json.optString("likenum"));            
            singer.setBirthplace(json.optString("birthplace"));
            singer.setConstellation(json.optString("constellation"));
            singer.setCountry(json.optString("country"));
            singer.setDesc(json.optString("desc"));
            singer.setGender(json.optString("gender"));            
            singer.setLang_tag(json.optString("lang_tag"));
            singer.setPic(json.optString("pic"));
            singer.setSong_num(json.optString("song_num"));
            singer.setMv_num(json.optString("mv_num"));
            singer.setName(json.optString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singer;
    }

}
