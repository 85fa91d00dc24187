/*
 * Converts between the socket protocol's JSON text and message objects. encode writes cmd, result
 * and time, and for commands 112 and 105 also a "data" array of song records taken from a list of
 * CompatMtv or MtvHistory; other commands get no "data" key. decode parses one incoming JSON text
 * into a RequestMessage. It sets data to a single CompatMtv only when the "data" object has a
 * non-null rid. Neither method throws JSONException: encode returns null and decode returns the
 * fields set before the failure.
 */
package cn.zenrevik.sing.mode.socket;

import android.text.TextUtils;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCodec {

  // 服务采用JSON格式交换数据
  public static String encode(ResponseMessage responseMessage) {
    JSONObject root = new JSONObject();
    try {
      root.put("cmd", responseMessage.cmd);
      root.put("result", responseMessage.result);
      root.put("time", responseMessage.time);
      JSONArray dataArray = new JSONArray();
      switch (responseMessage.cmd) {
        case 112: {
          if (responseMessage.data != null) {
            // Unchecked cast: for cmd 112, data must be a List of CompatMtv, or a
            // ClassCastException escapes, since only JSONException is caught.
            List<CompatMtv> dataList = (List<CompatMtv>) responseMessage.data;
            JSONObject item;
            for (int i = 0; i <= dataList.size() - 1; i++) {
              CompatMtv mtv = dataList.get(i);
              item = new JSONObject();
              item.put("id", mtv.id);
              item.put("date", mtv.date);
              item.put("rid", mtv.rid);
              item.put("name", mtv.name);
              item.put("artist", mtv.artist);
              item.put("hasEcho", mtv.hasEcho);
              item.put("hasKdatx", mtv.hasKdatx);
              dataArray.put(i, item);
            }
          }
          // A null list still yields "data": [], so clients always find the key for these two
          // commands.
          root.put("data", dataArray);
          break;
        }
        case 105: {
          if (responseMessage.data != null) {
            List<MtvHistory> dataList = (List<MtvHistory>) responseMessage.data;
            JSONObject item;
            for (int i = 0; i <= dataList.size() - 1; i++) {
              MtvHistory mtv = dataList.get(i);
              // Null entries are skipped, but JSONArray.put(i, …) pads gaps with null, so [a,
              // null, c] encodes as [a, null, c] while [a, null] encodes as [a].
              if (mtv != null) {
                item = new JSONObject();
                item.put("id", mtv.getId());
                item.put("date", mtv.getDate());
                item.put("rid", mtv.getRid());
                item.put("name", mtv.getName());
                item.put("artist", mtv.getArtist());
                item.put("hasEcho", mtv.getHasEcho());
                item.put("hasKdatx", mtv.getHasKdatx());
                dataArray.put(i, item);
              }
            }
          }
          root.put("data", dataArray);
          break;

        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // A null result makes writeResponse send nothing, because TextUtils.isEmpty(null) is true.
      return null;
    }
    return root.toString();
  }

  public static RequestMessage decode(String content) {
    RequestMessage requestMessage = new RequestMessage();
    // Null or empty input returns a RequestMessage with cmd 0, time 0 and null fields.
    if (!TextUtils.isEmpty(content)) {
      try {
        JSONObject root = new JSONObject(content);
        requestMessage.cmd = root.getInt("cmd");
        // Fields are read in order, so a missing key leaves the earlier ones set: without
        // "extraMessage", cmd is filled but time stays 0.
        requestMessage.extraMessage = root.getString("extraMessage");
        requestMessage.time = root.getLong("time");
        // isNull is true for an absent or JSON-null rid; a missing "data" object throws instead
        // and is caught below, leaving data null.
        if (root.getJSONObject("data").isNull("rid")) {
          requestMessage.data = null;
        } else {
          JSONObject jsonObject = root.getJSONObject("data");
          CompatMtv mtv = new CompatMtv();
          mtv.id = jsonObject.getLong("id");
          mtv.date = jsonObject.getLong("date");
          mtv.rid = jsonObject.getString("rid");
          mtv.name = jsonObject.getString("name");
          mtv.artist = jsonObject.getString("artist");
          mtv.hasEcho = jsonObject.getBoolean("hasEcho");
          mtv.hasKdatx = jsonObject.getBoolean("hasKdatx");
          requestMessage.data = mtv;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return requestMessage;
  }
}
