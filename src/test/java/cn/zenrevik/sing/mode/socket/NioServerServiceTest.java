/*
 * Tests MessageCodec in both directions and NioServerService sending one very large reply to a
 * slow client. The codec test decodes a request carrying a song, decodes one with empty data, and
 * encodes queue and history replies. The service test builds and binds the service under
 * Robolectric, connects with a small receive buffer, reads past the greeting, posts an EventBus
 * Message with what 112 and a 60000-song queue, then reads until as many bytes as that queue
 * encodes to have arrived and checks that every entry is there.
 */
package cn.zenrevik.sing.mode.socket;

import android.os.Message;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NioServerServiceTest {

    @Test
    public void codecCarriesSongsBothWays() throws Exception {
        // The data object is decoded into the song fields, so rid and hasKdatx can be read back.
        RequestMessage request = MessageCodec.decode("{\"cmd\":102,\"extraMessage\":\"x\",\"time\":5,\"data\":"
                + "{\"id\":7,\"date\":9,\"rid\":\"1001\",\"name\":\"n\",\"artist\":\"a\",\"hasEcho\":true,\"hasKdatx\":false}}");
        assertEquals(102, request.cmd);
        assertEquals("1001", request.data.rid);
        assertEquals(Boolean.FALSE, request.data.hasKdatx);
        // An empty data object decodes to null data.
        assertNull(MessageCodec.decode("{\"cmd\":111,\"extraMessage\":\"\",\"time\":5,\"data\":{}}").data);

        ResponseMessage queue = new ResponseMessage();
        queue.cmd = 112;
        queue.result = 201;
        queue.data = Collections.singletonList(request.data);
        // The encoded queue parses as JSON and keeps the song's name.
        JSONObject json = new JSONObject(MessageCodec.encode(queue));
        assertEquals("n", json.getJSONArray("data").getJSONObject(0).getString("name"));
        ResponseMessage history = new ResponseMessage();
        history.cmd = 105;
        history.data = Collections.singletonList(new MtvHistory(3L, "1002", 1L, "h", "a", true, true, 2));
        // The first MtvHistory constructor value, 3, is encoded as the entry's id.
        assertEquals(3, new JSONObject(MessageCodec.encode(history)).getJSONArray("data").getJSONObject(0).getInt("id"));
    }

    /** A long queue reaches the phone whole. */
    @Test
    public void longReplyIsSentWhole() throws Exception {
        ServiceController<NioServerService> service = Robolectric.buildService(NioServerService.class).create().bind();
        List<CompatMtv> queue = new ArrayList<>();
        // 60000 songs make a reply far larger than the 8192-byte receive buffer, so the server
        // cannot write it in one go.
        for (int i = 0; i < 60000; i++) {
            queue.add(new CompatMtv((long) i, String.valueOf(1000 + i), (long) i, "song " + i, "singer", true, true));
        }
        Socket phone = null;
        // Retries every 20 ms, giving up after about 100 tries while the service starts listening.
        for (int tries = 0; phone == null; tries++) {
            phone = new Socket();
            // Set before connecting so the small buffer applies to the connection from the start.
            phone.setReceiveBufferSize(8192); // a slow phone
            try {
                phone.connect(new InetSocketAddress("127.0.0.1", 8384));
            } catch (java.io.IOException notYetListening) {
                phone = null;
                if (tries > 100) throw notYetListening;
                Thread.sleep(20);
            }
        }
        // A stalled reply fails after 5 s instead of hanging the test.
        phone.setSoTimeout(5000);
        InputStream in = phone.getInputStream();
        while (in.read() != '}') {
            // the greeting 101
        }
        Message msg = new Message();
        msg.what = 112;
        // The message's obj is a two-element array, null first and the queue second.
        msg.obj = new Object[]{null, queue};
        EventBus.getDefault().post(msg);
        // Gives the server time to start writing before the client reads.
        Thread.sleep(300);
        ResponseMessage expected = new ResponseMessage();
        expected.cmd = 112;
        expected.result = 201;
        expected.time = System.currentTimeMillis();
        expected.data = queue;
        // Only the byte length of the expected encoding is used, as the count of bytes to read.
        int length = MessageCodec.encode(expected).getBytes().length;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        while (reply.size() < length) {
            reply.write(buffer, 0, in.read(buffer));
        }
        JSONObject json = new JSONObject(reply.toString());
        // All 60000 entries arrived, so the reply was not cut short.
        assertEquals(60000, json.getJSONArray("data").length());
        phone.close();
        service.unbind().destroy();
    }
}
