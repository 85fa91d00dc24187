/*
 * Drives the TV app under Robolectric through the Tv rule, with Phone objects that open loopback
 * TCP connections to port 8384, send JSON commands and wait for the replies while the TV is
 * pumped. Each test starts from home(), which opens the main page of a fresh install and empties
 * the song table, the history table and the current song. Phone.await runs inside tv.until: every
 * check first calls read() to split the bytes that have arrived into JSON objects, then tests the
 * collected replies against a matcher. A matched reply is removed, so a later wait only sees
 * replies still left over. awaitQueue also discards queue replies whose songs differ, so a stale
 * queue never satisfies a later wait.
 */
package cn.zenrevik.sing.mode;

import cn.zenrevik.sing.FreshInstall;
import cn.zenrevik.sing.mode.socket.NioServerService;
import cn.zenrevik.sing.tv.Screens;
import cn.zenrevik.sing.tv.activity.MainActivity;
import cn.zenrevik.sing.tv.activity.PlayActivity;
import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.database.DaoManager;
import cn.zenrevik.sing.tv.database.MtvHistoryHelper;
import cn.zenrevik.sing.tv.database.MtvQueue;

import host.Tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 19: a phone on TCP port 8384 (a client on loopback) remote-controls the TV. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {
    /**
     * Every test and every Phone pumps the app, presses keys and waits on conditions through this
     * tv.
     */
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void phoneOrdersAndPlaysSongs() throws Exception {
        home();
        Phone phone = new Phone();
        // The second phone never sends anything, yet it receives the queue and the 212 reply, so
        // changes made by one phone reach every connected phone.
        Phone other = new Phone();
        Screens.showing(tv, "成功连接  127.0.0.1:" + phone.socket.getLocalPort()); // the greeting toast

        phone.send(102, song(1001, "晴天的约定"));
        Screens.showing(tv, "远程添加  晴天的约定"); // the added toast
        other.awaitQueue("1001");
        // After 107 the queue ends with 1003 after 1001, which the next awaitQueue checks.
        phone.send(107, song(1003, "海边的风"));
        other.await(212);
        phone.awaitQueue("1001,1003");

        // 1002 was never queued, yet after 103 the play page comes to the front showing its name.
        phone.send(103, song(1002, "夜空中的灯"));
        tv.until("the song playing", singing("夜空中的灯"));
        phone.send(106, song(1004, "雨后彩虹")); // while singing it replaces the song
        tv.until("the new song playing", singing("雨后彩虹"));
    }

    @Test
    public void phoneListsReordersDeletesAndReadsTheHistory() throws Exception {
        home();
        // Writes a history row directly, so the 104 request later has an entry to return; its rid
        // 1005 is not in the queue.
        MtvHistoryHelper.addPlay(new CompatMtv(null, "1005", null, "晚安城市", "林晓岚", true, true)); // sung before
        Phone phone = new Phone();
        phone.send(102, song(1001, "晴天的约定"));
        phone.awaitQueue("1001");
        phone.send(102, song(1003, "海边的风"));
        // The queue entries are kept as the TV sent them and are sent back as the data of 116 and
        // 117.
        JSONArray queue = phone.awaitQueue("1001,1003").getJSONArray("data");

        phone.send(116, queue.getJSONObject(1).toString()); // to the top
        phone.awaitQueue("1003,1001");
        // 117 with the first entry (1001) leaves only 1003.
        phone.send(117, queue.getJSONObject(0).toString());
        phone.awaitQueue("1003");
        // 111 carries an empty data object; the reply is the queue, unchanged at 1003.
        phone.send(111, null);
        phone.awaitQueue("1003");

        phone.send(104, null);
        // 104 is answered by 105, whose data is the history list; its first entry is the row added
        // above.
        JSONObject history = phone.await(105).getJSONArray("data").getJSONObject(0);
        assertEquals("1005", history.getString("rid"));
        phone.send(121, null); // all of the history to the queue
        // 121 appends the history songs after the song already queued, giving 1003,1005.
        phone.awaitQueue("1003,1005");
        // 108 with the history entry is answered by 213, and afterwards the history table is
        // empty.
        phone.send(108, history.toString());
        phone.await(213);
        assertEquals(0, MtvHistoryHelper.count());
    }

    @Test
    public void phoneControlsThePlayerWhileASongPlays() throws Exception {
        home();
        Phone phone = new Phone();
        phone.send(2001, null);
        // The reply to 2001 carries cmd 2001 and result 203 while no song plays.
        assertEquals(203, phone.await(2001).getInt("result")); // refused: no song plays
        phone.send(102, song(1001, "晴天的约定"));
        phone.awaitQueue("1001");
        phone.send(103, song(1002, "夜空中的灯"));
        phone.await(210);
        // The reply after 210 is either 208 or 209; it is kept to check the two commands below
        // against it.
        int track = phone.await(208, 209).getInt("cmd");

        phone.send(2001, null);
        phone.await(211);
        phone.send(2002, null);
        phone.await(210);
        phone.send(2005, null);
        // Worked case: if track is 208, 2005 must bring 209 and 2006 must bring 208 back.
        assertEquals(track == 208 ? 209 : 208, phone.await(208, 209).getInt("cmd"));
        phone.send(2006, null);
        assertEquals(track, phone.await(208, 209).getInt("cmd"));
        phone.send(2007, null);
        Screens.showing(tv, "81"); // the microphone one up
        phone.send(2010, null);
        Screens.showing(tv, "79"); // the accompaniment one down
        phone.send(2001, null);
        phone.await(211);
        phone.send(2012, null); // replay
        phone.await(210);
        // After 2004 the queued 1001 comes up on the play page.
        phone.send(2004, null);
        tv.until("the next song playing", singing("晴天的约定"));
    }

    @Test
    public void unparsableRequestGetsNoReply() throws Exception {
        home();
        Phone phone = new Phone();
        // Sends an object with no closing brace; the server must not answer it.
        phone.socket.getOutputStream().write("{\"cmd\":111,".getBytes("UTF-8"));
        tv.pump(500);
        // A complete 111 after the broken bytes is still answered with the empty queue.
        phone.send(111, null);
        phone.awaitQueue("");
        // awaitQueue removes the matched queue and any other queue reply, so a non-empty list
        // would mean the broken request drew some other reply.
        assertTrue(phone.replies.isEmpty());
    }

    @Test
    public void phonesThatDisconnectAreLetGo() throws Exception {
        home();
        Phone phone = new Phone();
        // One phone closes normally; the next closes with SO_LINGER 0, which resets the connection
        // instead of closing it in order.
        new Phone().socket.close();
        Socket reset = new Phone().socket;
        reset.setSoLinger(true, 0);
        reset.close();
        tv.pump(500);
        // the server's select thread: a reset phone left registered would keep it spinning
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        // Finds the thread with a NioServerService frame on its stack; if there are several, the
        // last one seen wins, and if none, server stays 0.
        long server = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(NioServerService.class.getName())) {
                    server = thread.getId();
                }
            }
        }
        long busy = cpu.getThreadCpuTime(server);
        tv.pump(1000);
        // getThreadCpuTime is in nanoseconds, so the server thread may spend under 50 ms of CPU
        // during one second of pumping.
        assertTrue("the server idles", cpu.getThreadCpuTime(server) - busy < 50000000L);
        // The phone still connected keeps working after the others are gone.
        phone.send(102, song(1001, "晴天的约定"));
        phone.awaitQueue("1001");
    }

    /** The home page of a new install. */
    private void home() {
        FreshInstall.start(tv);
        tv.press("DPAD_CENTER");
        assertTrue(tv.front() instanceof MainActivity);
        // Rows and the current song would otherwise carry over from earlier tests and change the
        // queue replies.
        DaoManager.getMtvDao().deleteAll(); // the database outlives a test
        DaoManager.getMtvHistoryDao().deleteAll();
        MtvQueue.setCurrent(null);
    }

    private Tv.Condition singing(final String name) {
        return new Tv.Condition() {
            @Override
            public boolean met() {
                // Met only when the play page is in front and shows the song's name.
                return tv.front() instanceof PlayActivity && tv.texts().contains(name);
            }
        };
    }

    /**
     * Builds the song object the server expects; id and rid both come from rid, so song(1001, ...)
     * gives id 1001 and rid "1001".
     */
    private static String song(int rid, String name) {
        return "{\"id\":" + rid + ",\"date\":1,\"rid\":\"" + rid + "\",\"name\":\"" + name
                + "\",\"artist\":\"a\",\"hasEcho\":true,\"hasKdatx\":true}";
    }

    /** A phone connected to the TV: it sends requests and collects the replies, JSON objects one after another. */
    private final class Phone {
        final Socket socket;
        /**
         * Replies parsed by read() but not yet taken by an await, in order of arrival.
         */
        final List<JSONObject> replies = new ArrayList<>();
        /**
         * Bytes of a reply that has only partly arrived, kept for the next read().
         */
        private final ByteArrayOutputStream unread = new ByteArrayOutputStream();

        Phone() throws Exception {
            Socket connected = null;
            // Retries every 50 ms of pumping until the server listens, and rethrows the last
            // failure once 5 s of wall time have passed.
            for (long end = System.currentTimeMillis() + 5000; connected == null; tv.pump(50)) {
                try {
                    connected = new Socket("127.0.0.1", 8384);
                } catch (IOException notYetListening) {
                    if (System.currentTimeMillis() > end) throw notYetListening;
                }
            }
            socket = connected;
            // Every connection is greeted first with 101, result 205; taking it here keeps it out
            // of the test's replies.
            assertEquals(205, await(101).getInt("result"));
        }

        void send(int cmd, String data) throws IOException {
            // Requests go out back to back with no delimiter; null data becomes an empty object.
            socket.getOutputStream().write(("{\"cmd\":" + cmd + ",\"extraMessage\":\"\",\"time\":1,\"data\":"
                    + (data == null ? "{}" : data) + "}").getBytes("UTF-8"));
        }

        /** The next reply of one of these commands. */
        JSONObject await(final int... cmds) {
            return await("a reply " + Arrays.toString(cmds), new Reply() {
                @Override
                public boolean is(JSONObject reply) throws Exception {
                    // Matches by word boundary in the array's text: cmds 208 and 209 give "[208,
                    // 209]", which matches cmd 209 but not cmd 20.
                    return Arrays.toString(cmds).matches(".*\\b" + reply.getInt("cmd") + "\\b.*");
                }
            });
        }

        /** The queue (112) once it holds these songs (rids, in order); earlier queues are passed over. */
        JSONObject awaitQueue(final String rids) {
            return await("the queue " + rids, new Reply() {
                @Override
                public boolean is(JSONObject reply) throws Exception {
                    StringBuilder sb = new StringBuilder();
                    // Only 112 replies build a rid list; any other reply leaves it empty and is
                    // never matched.
                    for (int i = 0; reply.getInt("cmd") == 112 && i < reply.getJSONArray("data").length(); i++) {
                        sb.append(i > 0 ? "," : "").append(reply.getJSONArray("data").getJSONObject(i).getString("rid"));
                    }
                    // Removes a queue reply with other songs, so it cannot satisfy a later wait;
                    // await loops over a copy, so removing here is allowed.
                    if (reply.getInt("cmd") == 112 && !sb.toString().equals(rids)) {
                        replies.remove(reply);
                    }
                    return reply.getInt("cmd") == 112 && sb.toString().equals(rids);
                }
            });
        }

        private JSONObject await(String what, final Reply wanted) {
            // A one-element array, because the anonymous condition cannot assign a local variable.
            final JSONObject[] found = new JSONObject[1];
            tv.until(what, new Tv.Condition() {
                @Override
                public boolean met() {
                    try {
                        read();
                        // Loops over a copy because both this loop and the matcher remove from
                        // replies.
                        for (JSONObject reply : new ArrayList<>(replies)) {
                            if (wanted.is(reply)) {
                                found[0] = reply;
                                replies.remove(reply);
                                return true;
                            }
                        }
                        return false;
                    } catch (Exception e) {
                        // met() cannot throw checked exceptions, so JSON and IO failures surface
                        // as assertion failures.
                        throw new AssertionError(e);
                    }
                }
            });
            return found[0];
        }

        /** Splits what has arrived into whole JSON objects (replies carry no delimiter). */
        private void read() throws Exception {
            InputStream in = socket.getInputStream();
            // Reads only bytes already available, so a check never blocks the pump.
            while (in.available() > 0) {
                unread.write(in.read());
            }
            byte[] bytes = unread.toByteArray();
            int depth = 0;
            int start = 0;
            boolean quoted = false;
            // Counts braces outside strings; a backslash inside a string skips the next byte. For
            // {"a":"}"} the quoted brace is passed over and depth only falls to 0 at the last
            // byte.
            for (int i = 0; i < bytes.length; i++) {
                if (quoted) {
                    if (bytes[i] == '\\') {
                        i++;
                    } else {
                        quoted = bytes[i] != '"';
                    }
                } else if (bytes[i] == '"') {
                    quoted = true;
                } else if (bytes[i] == '{') {
                    depth++;
                } else if (bytes[i] == '}' && --depth == 0) {
                    // Takes the bytes from start through the closing brace as one reply.
                    replies.add(new JSONObject(new String(bytes, start, i + 1 - start, "UTF-8")));
                    start = i + 1;
                }
            }
            // Keeps only the unfinished tail after the last whole object.
            unread.reset();
            unread.write(bytes, start, bytes.length - start);
        }
    }

    /**
     * Lets matchers throw JSON exceptions, which await turns into assertion failures.
     */
    private interface Reply {
        boolean is(JSONObject reply) throws Exception;
    }
}
