/*
 * Builds the activation message: a fixed header of type ACTIVE followed by the package name and
 * the registration id, each written as a length-prefixed string. The constructors create the
 * header first and then call getByteLength, which stores the size in it; the app id and key are
 * kept only for their getters and are not written.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.UnsupportedEncodingException;

/**
 * <pre>
 *     Active
 *     软件激活
 * </pre>
 */

public class Active extends ClientMessage {

    private int length = 8;
    private String AppId;
    private String Appkey;
    private String packageName;
    private String regId;

    public Active(String packageName, String regId) {
        this.packageName = packageName;
        this.regId = regId;
        //获取消息头
        mHeader = new MessageHeader(MessageHeader.ACTIVE);
        // The header must exist before getByteLength runs, since that method writes the length
        // into it.
        try {
            //获取消息长度
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public Active(String packageName, String regId, String appId, String appKey) {
        this.packageName = packageName;
        this.regId = regId;
        this.AppId = appId;
        this.Appkey = appKey;
        //获取消息头
        mHeader = new MessageHeader(MessageHeader.ACTIVE);
        try {
            //获取消息长度
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getAppID() {
        return AppId;
    }

    public String getAppKey() {
        return Appkey;
    }

    //获取消息长度
    @Override
    protected void getByteLength() throws UnsupportedEncodingException {
        // Eight bytes cover the 4-byte header and two 2-byte prefixes; packageName "com.a" and
        // regId "r1" give 15, stored in the header as 11. Both strings must be non-null here.
        length = packageName.getBytes("UTF-8").length + 8 + regId.getBytes("UTF-8").length;
        //message header length = real length - fixed header 4
        mHeader.setMsgLength(length);
        NeoLog.i("devlog", "active packageName = " + packageName);
        NeoLog.i("devlog", "active regId = " + regId);
        NeoLog.i("devlog", "active length = " + length);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRegId() {
        return regId;
    }


    @Override
    public void writeBuffer(ByteBufferOutputStream output) throws NeoPushException,
            UnsupportedEncodingException {
        //清空buffer
        output.clear();
        //编码fixed header
        output.write(mHeader.getHeadBytes());
        //编码variable header
        VariableData appData = new VariableData(packageName);
        output.write(appData.getPayload());
        VariableData regData = new VariableData(regId);
        output.write(regData.getPayload());
        output.flip();
    }
}
