/*
 * Holds one server reply for MessageCodec.encode; data is used only for commands 105 and 112, as a
 * song list.
 */
package cn.zenrevik.sing.mode.socket;

import java.io.Serializable;

public class ResponseMessage implements Serializable {
  public int cmd;
  public int result;        // 结果代码
  public long time;       // 时间戳
  public Object data;

  @Override public String toString() {
    return "ResponseMessage [cmd="
        + cmd
        + ", result="
        + result
        + ", time="
        + time
        + ", data="
        + data
        + "]";
  }
}
