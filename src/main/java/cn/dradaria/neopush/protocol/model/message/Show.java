/*
 * Builds a client message of header type 28 that carries a request id and a list of message ids.
 * The public constructor wraps one id in a one-element array and delegates to the private
 * constructor. The private constructor logs, computes the body length, and only then creates the
 * header that needs it.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

import java.io.UnsupportedEncodingException;

public class Show extends ClientMessage {
  private int mLength;

  private int requestId;

  private long[] messageId;

  private int messageNum;

  public Show(int requestId, long messageId) {
    this(requestId, new long[]{messageId}, 1);
  }

  private Show(int requestId, long[] messageId, int messageNum) {
    this.requestId = requestId;
    this.messageId = messageId;
    // Reading messageId[0] requires a non-empty array.
    NeoLog.i("show messageId=" + messageId[0]);
    NeoLog.i("show requestId=" + requestId);
    this.messageNum = messageNum;
    try {
      if (false) {
        throw (UnsupportedEncodingException) null;
      }
      if (false) {
        throw (NeoPushException) null;
      }
      this.getByteLength();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (NeoPushException e) {
      e.printStackTrace();
    }
    mHeader = new MessageHeader(28, mLength);
  }

  @Override
  protected void getByteLength() {
    // The length is six bytes plus 8 per id, so one id gives 14.
    mLength = 6 + messageId.length * 8;
  }

  public long[] getMessageId() {
    return messageId;
  }

  public int getMessageNum() {
    return messageNum;
  }

  public int getRequestId() {
    return requestId;
  }

  @Override
  public void writeBuffer(ByteBufferOutputStream out) throws NeoPushException {
    out.clear();
    out.write(mHeader.getHeadBytes());
    // Only the low 8 bits are written, so requestId 300 is sent as 44.
    out.write(requestId & 0xff);
    out.write(messageNum & 0xff);
    for (int i = 0; i < messageId.length; i++) {
      out.write(messageId[i]);
    }
    out.flip();
  }
}
