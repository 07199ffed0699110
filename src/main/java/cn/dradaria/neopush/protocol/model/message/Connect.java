/*
 * Builds the connect message through its Builder: builder() copies the builder's fields, computes
 * the total length and then creates a header of type 1, which is CONNECT. writeBuffer emits the
 * header, the flag and protocol version bytes, three length-prefixed strings for package name,
 * ticket and device id, then the IP as four bytes, latitude and longitude as two bytes each and
 * the network byte. Ticket and device id must be set; a null package name is sent as a zero length
 * prefix.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.UnsupportedEncodingException;

public class Connect extends ClientMessage {

    private int flag;
    private int length;
    private int ip;
    private int latitude = 0;
    private int longitude = 0;
    private int network;
    private String packageName;
    private String ticket;
    private String deviceId;
    private int protocolVersion;
    private int type = 1;

    public byte[] mPayload;

    private Connect(Builder builder) {
        this.flag = builder.Flag;
        this.protocolVersion = builder.ProtocolVersion;
        this.packageName = builder.PackageName;
        this.ticket = builder.Ticket;
        this.ip = builder.Ip;
        this.deviceId = builder.DeviceId;
        this.latitude = builder.Latitude;
        this.longitude = builder.Longitude;
        this.network = builder.Network;
        //获取消息长度
        try {
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NeoPushException e) {
            e.printStackTrace();
        }
        //获取消息头
        mHeader = new MessageHeader(type, length);
    }

    /**
     * ticket和deviceid不能为null
     *
     * @throws NeoPushException
     * @throws UnsupportedEncodingException
     */
    //获取消息长度
    @Override
    protected void getByteLength() throws NeoPushException, UnsupportedEncodingException {
        if (ticket == null || deviceId == null) {
            throw new NeoPushException("Ticket or DeviceId is null");
        }
        // A null package name counts as zero bytes. With package "com.a" (5 bytes), ticket "t" (1)
        // and device id "d1" (2), length is 5 + 15 + 2 + 1 + 2 + 2 + 2 = 29 and the header stores
        // 25.
        int packageLength = (packageName == null) ? 0 :
                packageName.getBytes("UTF-8").length;
        //fixed header(4B) + flag(1B) + protocolVersion(1B) + ip(4B) + latitude(2B) + longitude(2B)
        // + network(1B) + packageLength(2B) + ticketLength(2B) + deviceidLength(2B)
        length = packageLength + 15 + 2 + ticket.getBytes("UTF-8").length + 2 + deviceId.getBytes(
                "UTF-8").length + 2;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getFlag() {
        return flag;
    }

    public int getIp() {
        return ip;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLength() {
        return length;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getNetwork() {
        return network;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getTicket() {
        return ticket;
    }

    public int getType() {
        return type;
    }

    /**
     * Bytes go out as header, flag, version, the three strings, then ip, latitude, longitude and
     * network; getByteLength only counts sizes, so this order does not affect the length.
     */
    @Override
    public void writeBuffer(ByteBufferOutputStream output) throws NeoPushException,
            UnsupportedEncodingException {
        //清空buffer
        output.clear();
        //编码fixed header
        output.write(mHeader.getHeadBytes());
        //编码variable header
        output.write(flag);
        output.write(protocolVersion);
        VariableData appData = new VariableData(packageName);
        output.write(appData.getPayload());
        VariableData ticketData = new VariableData(ticket);
        output.write(ticketData.getPayload());
        VariableData deviceidData = new VariableData(deviceId);
        output.write(deviceidData.getPayload());
        //编码payload
        output.write((0xFF & (ip >> 24)));
        output.write((0xFF & (ip >> 16)));
        output.write((0xFF & (ip >> 8)));
        output.write((0xFF & (ip)));

        // Only the low 16 bits of latitude and longitude are sent, high byte first.
        output.write((0xFF & (latitude >> 8)));
        output.write((0xFF & (latitude)));

        output.write((0xFF & (longitude >> 8)));
        output.write((0xFF & (longitude)));

        output.write(network);

        output.flip();

    }

    /**
     * Collects the connect fields; unset ints default to 0 and unset strings to null, and
     * builder() must be called after ticket and device id are set.
     */
    public static class Builder {

        private int Flag;
        private int ProtocolVersion;
        private String PackageName;
        private String Ticket;
        private int Ip;
        private String DeviceId;
        private int Latitude;
        private int Longitude;
        private int Network;

        public Builder() {
        }

        /**
         * Each call creates a new Connect from the current field values.
         */
        public Connect builder() {
            return new Connect(this);
        }

        public Builder setDeviceId(String deviceId) {
            DeviceId = deviceId;
            return this;
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot sit inside a setter chain.
         */
        public void setFlag(int flag) {
            Flag = flag;
        }

        public Builder setIp(int ip) {
            Ip = ip;
            return this;
        }

        public Builder setLatitude(int latitude) {
            Latitude = latitude;
            return this;
        }

        public Builder setLongitude(int longitude) {
            Longitude = longitude;
            return this;
        }

        public Builder setNetwork(int network) {
            Network = network;
            return this;
        }

        public Builder setPackageName(String packageName) {
            PackageName = packageName;
            return this;
        }

        public Builder setProtocolVersion(int protocolVersion) {
            ProtocolVersion = protocolVersion;
            return this;
        }

        public Builder setTicket(String ticket) {
            Ticket = ticket;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "Flag=" + Flag +
                    ", ProtocolVersion=" + ProtocolVersion +
                    ", PackageName='" + PackageName + '\'' +
                    ", Ticket='" + Ticket + '\'' +
                    ", Ip=" + Ip +
                    ", DeviceId='" + DeviceId + '\'' +
                    ", Latitude=" + Latitude +
                    ", Longitude=" + Longitude +
                    ", Network=" + Network +
                    '}';
        }
    }
}
