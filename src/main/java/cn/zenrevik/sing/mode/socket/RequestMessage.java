/*
 * Holds one decoded client request: command code, free-text extra message, optional song record
 * and timestamp, as filled by MessageCodec.decode.
 */
package cn.zenrevik.sing.mode.socket;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import java.io.Serializable;

public class RequestMessage implements Serializable {
  public int cmd;           // web指令
  public String extraMessage;       // 附言
  /**
   * Null when the request's "data" rid is absent or null.
   */
  public CompatMtv data;    // byJson
  public long time;       // 请求的时间戳

  @Override public String toString() {
    return "RequestMessage [cmd="
        + cmd
        + ", extraMessage="
        + extraMessage
        + ", data="
        + data
        + ", time="
        + time
        + "]";
  }
}
