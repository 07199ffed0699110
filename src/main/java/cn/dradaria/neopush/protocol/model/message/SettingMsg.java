/*
 * Builds the alias and device-information requests and decodes their acknowledgements. SetAlias
 * and SetDevice compute their body size during construction through getByteLength. writeBuffer
 * then emits a MessageHeader followed by fixed fields and length-prefixed VariableData strings, in
 * an order that the size sums mirror. SetAliasAck and SetDeviceAck wrap a received buffer and
 * decode it by absolute index when parser() is called. Until then, their getters return Java
 * defaults.
 */
package cn.dradaria.neopush.protocol.model.message;

import android.text.TextUtils;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

public class SettingMsg {
  public static class SetAlias extends ClientMessage {

    private int requestId;
    private String packageName;
    private String regId;
    private String alias;
    private int length;

    public SetAlias(int requestId, String packageName, String regId,
        String alias) {
      this.requestId = requestId;
      this.packageName = packageName;
      this.regId = regId;
      this.alias = alias;
      // The header is created without a length; getByteLength fills that length in.
      mHeader = new MessageHeader(18);
      try {
        if (false) {
          throw (UnsupportedEncodingException) null;
        }
        if (false) {
          throw (NeoPushException) null;
        }
        getByteLength();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (NeoPushException e) {
        e.printStackTrace();
      }
    }

    public String getAlias() {
      return alias;
    }

    @Override
    protected void getByteLength() {
      try {
        // A null package name, regId or alias is caught below, leaving length 0 and the header
        // length unset. The fixed 11 is the header (4), requestId (1) and three 2-byte count
        // prefixes. For example, a 3-byte package, a 20-byte regId and a 5-byte alias give 39.
        length =
            packageName.getBytes("UTF-8").length + regId.getBytes("UTF-8").length
                + alias.getBytes("UTF-8").length + 11;
        mHeader.setMsgLength(length);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public String getPackageName() {
      return packageName;
    }

    public String getRegId() {
      return regId;
    }

    public int getRequestId() {
      return requestId;
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException, UnsupportedEncodingException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      // After the requestId, the strings follow in constructor order: package, regId, alias.
      out.write(requestId);
      out.write(new VariableData(packageName).getPayload());
      out.write(new VariableData(regId).getPayload());
      out.write(new VariableData(alias).getPayload());
      out.flip();
    }
  }

  public static class SetAliasAck extends ServerMessage {

    private int requestId;
    private int returnCode;
    private String packageName;

    public SetAliasAck(ByteBuffer payload) {
      super(payload);
    }

    public String getPackageName() {
      return packageName;
    }

    public int getRequestId() {
      return requestId;
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    public void parser() {
      // The return code is at byte 4 and the request id at byte 5. Both keep the byte's sign, so
      // values above 127 read as negative.
      returnCode = mPayload.get(4);
      requestId = mPayload.get(5);
      int length = (mPayload.get(6)<<8 &0xFF00) + (mPayload.get(7) & 0xFF);
      // The package name spans bytes 6 to 7 + length, and a shorter buffer leaves packageName
      // null. For example, length 4 needs a limit of at least 12.
      if (6 + length + 2 > mPayload.limit()) {
        return;
      }
      packageName = new VariableData(ByteUtils.trimBytes(mPayload, 6,
          6 + length + 2 - 1))
          .getData();
    }

  }

  public static class SetDevice extends ClientMessage {
    private String romUi;
    private long userId;
    /**
     * This value stays if getByteLength throws; otherwise the computed size replaces it.
     */
    private int length = 16;
    private String make;
    private String model;
    private int imeiSize;
    private List<String> imeis;

    private String meid;
    private int meidSize;
    private String romVersion;
    private String oaid = "";

    public SetDevice(String romUi, long userId, String make, String model,
        List<String> imeis, String meid, String romVersion, String oaid) {
      mHeader = new MessageHeader(5);
      this.romUi = romUi;
      this.userId = userId;
      this.make = make;
      this.model = model;
      this.imeis = imeis;
      // imeis must be non-null. Its size is captured here, but getByteLength and writeBuffer
      // iterate the list itself. The count byte and the entries therefore agree only if the list
      // is not changed after construction.
      this.imeiSize = imeis.size();
      this.meid = meid;
      this.oaid = oaid;
      // A null or empty meid gives flag 0, and then neither the length nor the output includes a
      // MEID field.
      this.meidSize = TextUtils.isEmpty(meid) ? 0 : 1;
      this.romVersion = romVersion;
      try {
        if (false) {
          throw (NeoPushException) null;
        }
        getByteLength();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (NeoPushException e) {
        e.printStackTrace();
      }
      mHeader.setMsgLength(length);
    }

    @Override
    protected void getByteLength() throws UnsupportedEncodingException {
      // 14 is the header (4), userId (8), the IMEI count (1) and the MEID flag (1); each
      // payload already holds its 2-byte count.
      length =
          14 + new VariableData(romUi).getPayload().length
              + new VariableData(make).getPayload().length
              + new VariableData(model).getPayload().length
              + new VariableData(romVersion).getPayload().length;
      // For example, four 3-byte strings give 14 + 4 * 5 = 34. Two 15-byte IMEIs add 34, for 68.
      // An empty meid adds nothing, and a null oaid adds 2, giving 70.
      for (String key : imeis) {
        length += new VariableData(key).getPayload().length;
      }

      if (!TextUtils.isEmpty(meid)) {
        length += new VariableData(meid).getPayload().length;
      }

      // A null oaid becomes an empty string, so it is still counted as an empty field. writeBuffer
      // applies the same replacement, which keeps length and output in step.
      if (null == oaid) {
        oaid = "";
      }
      length += new VariableData(oaid).getPayload().length;

    }

    @Override
    public String toString() {
      return "SetDevice{" +
          "romUi='" + romUi + '\'' +
          ", userId=" + userId +
          ", length=" + length +
          ", make='" + make + '\'' +
          ", model='" + model + '\'' +
          ", imeiSize=" + imeiSize +
          ", imeis=" + imeis +
          ", meid='" + meid + '\'' +
          ", meidSize=" + meidSize +
          ", romVersion='" + romVersion + '\'' +
          ", oaid='" + oaid + '\'' +
          '}';
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream out)
        throws NeoPushException, UnsupportedEncodingException {
      out.clear();
      out.write(mHeader.getHeadBytes());
      // This order must match the sum in getByteLength: userId, romUi, make, model, the IMEI count
      // and entries, the MEID flag and optional MEID, romVersion, then oaid.
      out.write(userId);
      out.write(new VariableData(romUi).getPayload());
      out.write(new VariableData(make).getPayload());
      out.write(new VariableData(model).getPayload());
      out.write(imeiSize);
      for (String key : imeis) {
        out.write(new VariableData(key).getPayload());
      }
      out.write(meidSize);
      if (meidSize > 0) {
        out.write(new VariableData(meid).getPayload());
      }
      out.write(new VariableData(romVersion).getPayload());
      if (null == oaid) {
        oaid = "";
      }
      out.write(new VariableData(oaid).getPayload());

      out.flip();
    }
  }

  public static class SetDeviceAck extends ServerMessage {
    private int returnCode;

    public SetDeviceAck(ByteBuffer payload) {
      super(payload);
    }

    public int getReturnCode() {
      return returnCode;
    }

    @Override
    public void parser() {
      // The value is masked to 0 to 255, so 0xFF reads as 255 here but as -1 in the other
      // acknowledgements.
      returnCode = mPayload.get(4)&0xFF;
    }
  }
}
