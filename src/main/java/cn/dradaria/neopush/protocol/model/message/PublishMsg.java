/*
 * Encodes the client replies of a publish exchange and decodes the server's publish messages.
 * PubAck, PubRec and PubComp build a MessageHeader in their constructors, holding a type code and
 * a body length. writeBuffer later emits that header followed by fixed-width fields. PubRel and
 * Publish wrap a received ByteBuffer and fill their fields only when parser() runs, reading by
 * absolute index from byte 4 onward. Before that call, their getters return Java defaults.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.Flag;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PublishMsg {
  public static class PubAck extends ClientMessage {

    private int returnCode;
    private int messageNum;
    private long[] messageIds;
    private String[] packagesnames;

    public PubAck(int returnCode, int messageNum, long[] messageIds,
        String[] packagesnames) {
      this.returnCode = returnCode;
      this.messageNum = messageNum;
      this.messageIds = messageIds;
      this.packagesnames = packagesnames;
      // messageNum, not the array size, drives both this length and the write loop. For example, 3
      // ids give 3 * 8 + 6 = 30.
      mHeader = new MessageHeader(8, messageNum * 8 + 6);
    }

    public int getMessageNum() {
      return messageNum;
    }

    public long[] getMessageids() {
      return messageIds;
    }

    public String[] getPackagesnames() {
      return packagesnames;
    }

    public int getReturncode() {
      return returnCode;
    }

    @Override
    protected void getByteLength() {

    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      out.write(returnCode);
      out.write(messageNum);
      // messageIds must hold at least messageNum entries, or the loop throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < messageNum; i++) {
        out.write(messageIds[i]);
      }
      out.flip();
    }
  }

  public static class PubComp extends ClientMessage {
    private int returnCode;
    private long messageId;

    public PubComp(int returnCode, long messageId) {
      this.returnCode = returnCode;
      this.messageId = messageId;
      // 13 fits a 4-byte header, one return-code byte and the 8-byte id. PubRec uses the same
      // layout under type 9.
      mHeader = new MessageHeader(11, 13);
    }

    public long getMessageId() {
      return messageId;
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    protected void getByteLength() {
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      out.write(returnCode);
      out.write(messageId);
      out.flip();
    }
  }

  public static class PubRec extends ClientMessage {
    private int returnCode;
    private long messageId;

    private String packageName;

    public PubRec(int returnCode, long messageId, String packageName) {
      this.returnCode = returnCode;
      this.messageId = messageId;
      this.packageName = packageName;
      mHeader = new MessageHeader(9, 13);
    }

    public long getMessageId() {
      return messageId;
    }

    public String getPackageName() {
      return packageName;
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    protected void getByteLength() {
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      out.write(returnCode);
      out.write(messageId);
      out.flip();
    }
  }

  public static class PubRel extends ServerMessage {

    private int returnCode;
    private long messageId;

    public PubRel(ByteBuffer payload) {
      super(payload);
    }

    public long getMessageId() {
      return messageId;
    }

    public int getReturnCode() {
      return returnCode;
    }

    /**
     * Bytes 4 to 12 are read with no length check, so a shorter payload makes ByteBuffer throw
     * IndexOutOfBoundsException. The return code keeps the byte's sign, so 0xFF reads as -1.
     */
    @Override
    public void parser() {
      returnCode = mPayload.get(4);
      messageId = mPayload.getLong(5);
    }
  }

  public static class Publish extends ServerMessage {
    public static final int PASS_THROUGH_MESSAGE = 1;

    public static final int DEFAULT_NOTIFICATION_MESSAGE = 2;

    public static final int NOTIFICATION_WEB_MESSAGE = 3;

    public static final int NOTIFICATION_DOWNLOAD_MESSAGE = 4;

    public static final int NOTIFICATION_LAUNCH_APP = 5;

    public static final int NOTIFICATION_LAUNCH_ACTIVITY = 6;

    public static final int NOTIFICATION_BREATH_ICON = 7;

    /**
     * Each constant is a separate bit, so they combine by OR. For example, light plus vibrate is
     * 0x01 | 0x04 = 0x05.
     */
    public static final int NOTIFY_TYPE_LIGHT = 0x01;
    public static final int NOTIFY_TYPE_SOUND = 0x02;
    public static final int NOTIFY_TYPE_VIBRATE = 0x04;
    public static final int NOTIFY_TYPE_BRIGHT_SCREEN = 0x08;
    public static final int NOTIFY_TYPE_FLOAT = 0x10;

    private int messageNum;
    private ArrayList<MessageContent> msgs;

    public Publish(ByteBuffer payload) {
      super(payload);
    }

    public int getMessageNum() {
      return messageNum;
    }

    public ArrayList<MessageContent> getMsgs() {
      return msgs;
    }

    /**
     * Each message is read field by field, and offset advances past each field. Before each
     * variable field, hasBytes confirms that the field and everything up to the next two-byte
     * length prefix is present. The first shortfall stops the loop: completed messages are kept
     * and the partial one is dropped, so messageNum can exceed msgs.size().
     */
    @Override
    public void parser() {
      if (!hasBytes(4, 1)) {
        msgs = new ArrayList<>();
        return;
      }
      // The count is a signed byte, so 0x80 and above read as negative. Math.max keeps the
      // capacity legal, and the loop then runs zero times.
      messageNum = mPayload.get(4);
      msgs = new ArrayList<>(Math.max(messageNum, 0));

      // Variable fields are handed to VariableData together with their two-byte length prefix
      int offset = 5;
      for (int i = 0; i < messageNum; i++) {
        // 11 covers the flag byte, the 8-byte id and the package name's length prefix.
        if (!hasBytes(offset, 11)) {
          break;
        }
        MessageContent msg = new MessageContent();
        msg.flag = new Flag(mPayload.get(offset++));
        msg.messageId = mPayload.getLong(offset);
        offset += 8;
        // This is a big-endian unsigned 16-bit length. Masking the shifted high byte drops its
        // sign extension, so bytes 0x01 0x2C give 256 + 44 = 300.
        int fieldLen = (mPayload.get(offset)<<8&0xFF00) + (mPayload.get(offset + 1) & 0xFF);
        // This check covers the package name, the type byte and the title's prefix. For the first
        // message, offset is 14, so fieldLen 5 needs indices 14 through 23 (a limit of at least
        // 24).
        if (!hasBytes(offset, 2 + fieldLen + 3)) {
          break;
        }
        // offset + 2 + fieldLen - 1 is the field's final byte.
        msg.packageName = new VariableData(ByteUtils.trimBytes(mPayload, offset,
            offset + 2 + fieldLen - 1)).getData();
        offset += 2 + fieldLen;
        msg.type = mPayload.get(offset++)&0xFF;
        fieldLen =  (mPayload.get(offset)<<8&0xFF00) + (mPayload.get(offset + 1) & 0xFF);
        if (!hasBytes(offset, 2 + fieldLen + 2)) {
          break;
        }
        msg.title = new VariableData(ByteUtils.trimBytes(mPayload, offset,
            offset + 2 + fieldLen - 1)).getData();
        offset += 2 + fieldLen;
        fieldLen = (mPayload.get(offset)<<8&0xFF00) + (mPayload.get(offset + 1) & 0xFF);
        if (!hasBytes(offset, 2 + fieldLen + 2)) {
          break;
        }
        msg.description = new VariableData(ByteUtils.trimBytes(mPayload, offset,
            offset + 2 + fieldLen - 1)).getData();
        offset += 2 + fieldLen;
        fieldLen = (mPayload.get(offset)<<8&0xFF00) + (mPayload.get(offset + 1) & 0xFF);
        // Content is followed by three single bytes and three 8-byte times, plus the extra field's
        // prefix; one check covers all of these.
        if (!hasBytes(offset, 2 + fieldLen + 3 + 24 + 2)) {
          break;
        }
        msg.content = new VariableData(ByteUtils.trimBytes(mPayload, offset,
            offset + 2 + fieldLen - 1)).getData();
        offset += 2 + fieldLen;
        // notifyId, notifyType and trigger keep the signed byte, unlike type, which is masked to 0
        // to 255.
        msg.notifyId = mPayload.get(offset++);
        msg.notifyType = mPayload.get(offset++);

        msg.trigger = mPayload.get(offset++);
        msg.showtime = mPayload.getLong(offset);
        offset += 8;
        msg.overDatetime = mPayload.getLong(offset);
        offset += 8;
        msg.randomTime = mPayload.getLong(offset);
        offset += 8;

        fieldLen = (mPayload.get(offset)<<8&0xFF00) + (mPayload.get(offset + 1) & 0xFF);
        // Extra is the last field, so only its own bytes are required; the next message is checked
        // at the top of the loop.
        if (!hasBytes(offset, 2 + fieldLen)) {
          break;
        }
        msg.extra = new VariableData(ByteUtils.trimBytes(mPayload, offset, offset
            + 2 + fieldLen - 1)).getData();
        offset += 2 + fieldLen;
        msgs.add(msg);
      }
    }

    /**
     * This is true when indices offset through offset + count - 1 lie below the limit. It is
     * written as a subtraction so that no sum can overflow.
     */
    private boolean hasBytes(int offset, int count) {
      return offset >= 0 && count >= 0 && offset <= mPayload.limit() - count;
    }

    @Override
    public String toString() {
      return "Publish{" +
          "messageNum=" + messageNum
          ;
    }
  }
}
