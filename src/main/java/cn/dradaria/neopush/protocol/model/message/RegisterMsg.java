/*
 * Builds the register and unregister requests a client sends and decodes the server's
 * acknowledgements. Register and UnRegister compute the body length in their constructors through
 * getByteLength and store it in a MessageHeader of type 20 or 22. writeBuffer then emits that
 * header and the string fields as length-prefixed VariableData. RegAck and UnRegAck wrap a
 * received buffer. On parser() they read a return code at byte 4 and a length-prefixed package
 * name starting at byte 5.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class RegisterMsg {

  public static class Register extends ClientMessage {
    private String packageName;
    private String regId;
    private String alias;
    private String topics;

    private String appId;
    private String appKey;

    /**
     * This fallback is 4 header bytes plus four 2-byte prefixes. It stays in place when
     * getByteLength throws before assigning.
     */
    private int length = 12;

    public Register(String packageName, String alias, String topics,
        String regId, String appId, String appKey) {
      this.packageName = packageName;
      this.alias = alias;
      this.regId = regId;
      this.topics = topics;
      this.appId = appId;
      this.appKey = appKey;
      mHeader = new MessageHeader(20);
      // A null package name is only printed here; the header then carries the fallback of 12.
      try {
        getByteLength();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (NeoPushException e) {
        e.printStackTrace();
      }
      mHeader.setMsgLength(length);
    }

    public String getAlias() {
      return alias;
    }

    public String getAppId() {
      return appId;
    }

    public String getAppKey() {
      return appKey;
    }

    @Override
    protected void getByteLength() throws NeoPushException,
        UnsupportedEncodingException {
      if (packageName == null) {
        throw new NeoPushException("package name can not be null");
      }
      // 13 - 1 restates the base of 12, and a null alias, regId or topics adds nothing. Sizes are
      // UTF-8 byte counts, so a non-ASCII character counts more than once. For example, "com.a" (5
      // bytes) with a 10-byte regId gives 12 + 5 + 10 = 27.
      length =
          13 + packageName.getBytes("UTF-8").length - 1
              + (alias == null ? 0 : alias.getBytes("UTF-8").length) +
              (regId == null ? 0 : regId.getBytes("UTF-8").length) +
              (topics == null ? 0 : topics.getBytes("UTF-8").length);
    }

    public String getPackageName() {
      return packageName;
    }

    public String getRegId() {
      return regId;
    }

    public String getTopics() {
      return topics;
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException, UnsupportedEncodingException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      // The wire order is package, regId, alias, topics. This differs from the constructor's
      // argument order, which is package, alias, topics, regId.
      out.write(new VariableData(packageName).getPayload());
      out.write(new VariableData(regId).getPayload());
      out.write(new VariableData(alias).getPayload());
      out.write(new VariableData(topics).getPayload());
      out.flip();
    }
  }

  public static class RegAck extends ServerMessage {

    private int returnCode;
    private String packageName;

    public RegAck(ByteBuffer payload) {
      super(payload);
    }

    public String getPackageName() {
      return packageName;
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    public void parser() {
      returnCode = mPayload.get(4);
      // The length is an unsigned big-endian 16-bit value held in bytes 5 and 6; masking removes
      // the sign extension of the high byte.
      int length = (mPayload.get(5)<<8 &0XFF00) 
    		  		+ (mPayload.get(6)& 0XFF);
      // The name spans bytes 5 to 6 + length. A limit below 7 + length returns early and leaves
      // packageName null; for example, length 7 needs a limit of at least 14.
      if (5 + length + 2 > mPayload.limit()) {
        return;
      }
      packageName = new VariableData(ByteUtils.trimBytes(mPayload, 5,
          5 + length + 2 - 1))
          .getData();
    }
  }

  public static class UnRegAck extends ServerMessage {

    private String packageName;
    private int returnCode;

    public UnRegAck(ByteBuffer payload) {
      super(payload);
    }

    public String getPackageName() {
      return packageName;
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    public void parser() {
      // UnRegAck uses the same layout and the same bounds rule as RegAck.
      returnCode = mPayload.get(4);
      int length = (mPayload.get(5)<<8 &0XFF00) + (mPayload.get(6)& 0XFF);
      if (5 + length + 2 > mPayload.limit()) {
        return;
      }
      packageName = new VariableData(ByteUtils.trimBytes(mPayload, 5,
          5 + length + 2 - 1))
          .getData();
    }
  }

  public static class UnRegister extends ClientMessage {
    private String packageName;
    private String regId;
    /**
     * This fallback is 4 header bytes plus two 2-byte prefixes. It stays in place when regId is
     * null, because getByteLength throws before assigning.
     */
    private int length = 8;

    public UnRegister(String packageName, String regId) {
      this.packageName = packageName;
      this.regId = regId;
      mHeader = new MessageHeader(22);
      try {
        getByteLength();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (NeoPushException e) {
        e.printStackTrace();
      }
      mHeader.setMsgLength(length);
    }

    @Override
    protected void getByteLength() throws NeoPushException,
        UnsupportedEncodingException {
      if (regId == null) {
        throw new NeoPushException("regId  can not be null");
      }
      // For example, a 5-byte package and a 20-byte regId give 8 + 20 + 5 = 33.
      length = 9 + regId.getBytes("UTF-8").length - 1
          + packageName.getBytes("UTF-8").length;
    }

    public String getPackageName() {
      return packageName;
    }

    public String getRegId() {
      return regId;
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException, UnsupportedEncodingException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      // The package name goes out before the regId, in the same order as the constructor
      // arguments.
      out.write(new VariableData(packageName).getPayload());
      out.write(new VariableData(regId).getPayload());
      out.flip();
    }
  }

}
