/*
 * Checks SingDataRepository's readers against the ContentServer test host: home page categories,
 * rankings, song menus and topics, paged song and singer lists, search, update info, singer info,
 * device id and the log upload notice. Each test takes the last value an observable emits through
 * last(). Also checks ListParser's refusal of incomplete list replies, a DnsResolver lookup
 * answered by a local UDP socket, and that a hot list answer lands in FileCache as fresh. setUp
 * starts the content server and sets up the directory manager before every test.
 */
package cn.zenrevik.sing.mode;


import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.base.utils.FileCache;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.HomeBean;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.bean.PagedData;
import cn.zenrevik.sing.tv.bean.RankingBean;
import cn.zenrevik.sing.tv.bean.Singer;
import cn.zenrevik.sing.tv.media.ServerConfig;
import cn.zenrevik.sing.utils.DnsResolver;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import host.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.zenrevik.sing.Observables.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingDataRepositoryTest {

    @Before
    public void setUp() {
        ContentServer.start();
        DirectoryManager.init(new AppDirectories("kwsing"));
    }

    /**
     * Joins names in list order: a CompatMtv's name, an ImageObject's name, otherwise the element
     * is cast to HomeBean and its title is used, so any other type throws ClassCastException; an
     * empty list gives "".
     */
    private static String names(List<? extends Object> list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(sb.length() > 0 ? "," : "").append(o instanceof CompatMtv ? ((CompatMtv) o).name
                    : o instanceof ImageObject ? ((ImageObject) o).name : ((HomeBean) o).getTitle());
        }
        return sb.toString();
    }

    @Test
    public void homePageChartsAndSongLists() {
        // Home data is keyed by ListParser's category constants, one list per home row.
        Map<String, List<HomeBean>> home = last(SingDataRepository.getMainData());
        assertEquals("雨天听的歌,意见反馈", names(home.get(ListParser.HOT_CATEGORY)));
        assertEquals("林晓岚,周子航,王雨桐", names(home.get(ListParser.STAR_CATEGORY)));
        assertEquals("热歌榜,国语金曲榜,粤语榜", names(home.get(ListParser.RANKING_CATEGORY)));
        assertEquals("旅行路上", names(home.get(ListParser.TOPIC_CATEGORY)));

        List<RankingBean> charts = last(SingDataRepository.getSongRanking());
        // Only the first three songs of the first chart are compared.
        assertEquals("晴天的约定,海边的风,雨后彩虹", names(charts.get(0).getSonglist().subList(0, 3)));
        PagedData<CompatMtv> chart = last(SingDataRepository.getMtvList("103", 2, 3));
        // Chart 103 holds 4 songs in all, and the requested page holds only the last one.
        assertEquals(4, chart.total);
        assertEquals("春风十里路", names(chart.data));

        List<HomeBean> menus = last(SingDataRepository.getSongMenu());
        // The second menu's bangid, 202, is the one whose topic list is fetched next.
        assertEquals(202, menus.get(1).getBangid());
        List<CompatMtv> topic = last(SingDataRepository.getTopicList(202));
        assertEquals("一路向前,海边的风,追梦人生,星河漫步,远方", names(topic));
        assertFalse(topic.get(0).hasEcho);  // 一路向前 has no accompaniment
        assertTrue(topic.get(1).hasEcho);
    }

    @Test
    public void pagedListsOfSongsAndSingers() {
        PagedData<CompatMtv> bySinger = last(SingDataRepository.getMtvListBySinger("1", 2, 2));
        // Singer 1 has 3 songs; with 2 per page the page numbered 2 holds the one left over.
        assertEquals(3, bySinger.total);
        assertEquals(2, bySinger.page);
        assertEquals("晚安城市", names(bySinger.data));
        assertEquals("雨后彩虹,夜空中的灯", names(last(SingDataRepository.getHotMtvList(1, 2, "KTV"))));
        PagedData<CompatMtv> byLang = last(SingDataRepository.getMtvListByLang("粤语", 0, 3));
        assertEquals(4, byLang.total);
        assertEquals("旧日情怀,港湾夜色,细雨", names(byLang.data));

        PagedData<ImageObject> hotSingers = last(SingDataRepository.getHotSingerList(1, 3));
        // The hot singer total is 11, while one page of 3 names is returned.
        assertEquals(11, hotSingers.total);
        assertEquals("陈一鸣,星河乐队,金敏智", names(hotSingers.data));
        assertEquals("金敏智,佐藤遥", names(last(SingDataRepository.getSingerList("日韩", 0, 21)).data));
    }

    @Test
    public void searchBySongInitialsAndSingerPrefix() {
        // A song search by the initials YH finds two songs, and the reply's page is 1.
        PagedData<CompatMtv> songs = last(SingDataRepository.getMtvListBySong("YH", 1, 20));
        assertEquals("雨后彩虹,樱花小路", names(songs.data));
        assertEquals(1, songs.page);
        assertEquals("佐藤遥,周子航", names(last(SingDataRepository.getSingerListByKeyword("QUANBU_ARTIST", "z", 0, 20)).data));
        // A keyword containing & yields an empty list rather than an error.
        assertEquals("", names(last(SingDataRepository.getMtvListBySong("R&B", 1, 20)).data));
    }

    /** A list reply without its counts or its list is refused, not thrown. */
    @Test
    public void repliesMissingCountsOrListAreRefused() {
        // The total is missing, so data is null.
        assertNull(ListParser.parseMusicList("{\"pn\":0,\"musiclist\":[]}").data);
        // An empty total is refused the same way.
        assertNull(ListParser.parseMusicList("{\"total\":\"\",\"pn\":0,\"musiclist\":[]}").data);
        // The total is present but the list is missing.
        assertNull(ListParser.parseMusicList("{\"total\":3,\"pn\":0}").data);
        // An artist list without counts is refused too.
        assertNull(ListParser.parseArtistList("{\"artistlist\":[{\"id\":\"1\",\"name\":\"a\"}]}").data);
    }

    /** A lookup reply that names a proxy is read whole, however long the proxy's address. */
    @Test
    public void lookupReplyWithAProxyIsReadWhole() throws Exception {
        // A UDP socket on a free loopback port; the resolver is pointed at it through the
        // dnsresolver.port property and the old value is restored afterwards.
        final DatagramSocket lookup = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        String port = System.getProperty("dnsresolver.port");
        System.setProperty("dnsresolver.port", String.valueOf(lookup.getLocalPort()));
        // Answers exactly one request with three lines: an address, the word proxy and a long
        // proxy host name.
        new Thread() {
            @Override
            public void run() {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                    lookup.receive(packet);
                    byte[] reply = "203.0.113.20\nproxy\nproxy-relay.media.example\n".getBytes();
                    lookup.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        try {
            DnsResolver.DnsResult result = DnsResolver.getInstance().resolve("proxied.media.example");
            assertTrue(result.proxy);
            // The full host name from the reply's third line must come back, not a cut-off part.
            assertEquals("proxy-relay.media.example", result.proxyAddress);
        } finally {
            System.setProperty("dnsresolver.port", port);
            lookup.close();
        }
    }

    @Test
    public void updateConfigSingerInfoAndDeviceRegistration() throws Exception {
        assertEquals("5002", last(SingDataRepository.getUpdateInfo()).getVersionCode());
        // Loading the update info also leaves ServerConfig permitting use.
        assertTrue(ServerConfig.getInstance().isPermitUse());
        Singer singer = last(SingDataRepository.getSingerInfo("1"));
        assertEquals("3", singer.getSong_num());
        assertTrue(singer.getBig_pic().startsWith("http://img1.media.example/star/starheads/500/"));
        // The device id must be made of digits only.
        assertTrue(last(SingDataRepository.getUid()).matches("\\d+"));
        File dump = File.createTempFile("updump", null);
        // A temporary log file holding "3" is sent, and the reply must contain continue_send_log
        // set to "0".
        Files.write(dump.toPath(), "3\n".getBytes());
        assertTrue(last(SingDataRepository.notifyP2PUploadLog(dump.getPath())).contains("\"continue_send_log\":\"0\""));
    }

    /** The network cache is written where FileCache reads it, and is fresh at once. */
    @Test
    public void answersAreCached() {
        last(SingDataRepository.getHotMtvList(0, 3, "KTV"));
        // The key is built from the same type, page, size and tag as the request, and must count
        // as fresh within 60000 ms.
        assertTrue(FileCache.isCacheFresh(SingDataRepository.buildCacheKey("HOT_MTV_LIST_PINYIN", 0, 3, "KTV"), 60000L));
    }
}
