/*
 * Builds three kinds of client request (subscribe, unsubscribe, get subscriptions) and decodes the
 * three matching server replies. Each request's constructor sets a typed MessageHeader and stores
 * the computed message length in it. writeBuffer then writes the header, an optional request id
 * and VariableData-encoded strings. Each reply's parser reads bytes at fixed offsets and then
 * big-endian two-byte-length-prefixed strings. It calls inBounds before each read and returns
 * early on a short payload, leaving the remaining fields at null or 0.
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

public class SubScribeMsg {
    /**
     * True when an exclusive end offset lies within the buffer's limit. For example, end 8 with
     * limit 8 passes, because that read stops at index 7.
     */
    private static boolean inBounds(ByteBuffer buffer, int end) {
        return end >= 0 && end <= buffer.limit();
    }

    public static class SubScribe extends ClientMessage{
        /**
         * The initial 11 is replaced in the constructor by 11 plus the UTF-8 byte lengths of
         * regId, topics and packageName.
         */
        private int length=11;
        private String regId;
        private String topics;
        private int requestId;
        private String packageName;

        public SubScribe(int requestId,String packageName,String regId,String topics){
            this.regId=regId;
            this.topics=topics;
            this.requestId = requestId;
            this.packageName = packageName;
            // message type: subscribe
            mHeader=new MessageHeader(14);
            try {
                // Must run after mHeader is assigned, since it writes the length into the header.
                // A null string throws NullPointerException here, which this catch does not
                // handle; UTF-8 is a charset Java must support, so the catch does not fire for the
                // names used.
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            // Measured in UTF-8 bytes, not chars, so a two-byte character such as é adds 2.
            this.length=regId.getBytes("UTF-8").length+11+topics.getBytes("UTF-8").length + packageName.getBytes("UTF-8").length;
            mHeader.setMsgLength(length);
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream byteBufferOutputStream) throws NeoPushException, UnsupportedEncodingException {
            // The stream is cleared first so earlier content is dropped, and flipped after the
            // last write. Field order must match what the server expects: header, requestId, then
            // packageName, regId, topics.
            byteBufferOutputStream.clear();
            byteBufferOutputStream.write(mHeader.getHeadBytes());
            byteBufferOutputStream.write(requestId);
            byteBufferOutputStream.write(new VariableData(packageName).getPayload());
            byteBufferOutputStream.write(new VariableData(regId).getPayload());
            byteBufferOutputStream.write(new VariableData(topics).getPayload());
            byteBufferOutputStream.flip();
        }

        @Override
        public String toString() {
            return "SubScribe{" +
                    "regId='" + regId + '\'' +
                    ", topics='" + topics + '\'' +
                    ", requestId=" + requestId +
                    ", packageName='" + packageName + '\'' +
                    ", length=" + length +
                    '}';
        }
    }

    public static class SubAck extends ServerMessage {
        private String packageName;
        private int returnCode;
        private int requestId;

        public SubAck(ByteBuffer payload){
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
            // The payload needs at least 8 bytes: return code at 4, request id at 5, package-name
            // length at 6 and 7. Bytes 0 to 3 are not read here.
            if (!inBounds(mPayload, 8)) {
                return;
            }
            returnCode = mPayload.get(4);
            requestId = mPayload.get(5);
            int index=6;
            // Big-endian length; for example, bytes 0x01,0x02 give 256 + 2 = 258. The masks stop
            // sign extension of negative bytes.
            int size=(mPayload.get(6)<<8&0xff00)+(mPayload.get(7)&0xff);
            index=index+2;
            if (!inBounds(mPayload, index+size)) {
                return;
            }
            // The slice starts at the length prefix (index 6), because the byte-array VariableData
            // constructor is given the prefixed form. With size 5 it spans 6 through 12.
            byte[] bytes=ByteUtils.trimBytes(mPayload,index-2,index+size-1);
            packageName=new VariableData(bytes).getData();
        }
    }

    public static class UnSubscribe extends ClientMessage{
        /**
         * Same layout and length rule as SubScribe; only the header type differs.
         */
        private int length=11;
        private String regId;
        private String topics;
        private int requestId;
        private String packageName;

        public UnSubscribe(int requestId,String packageName,String regId,String topics){
            this.regId=regId;
            this.topics=topics;
            this.requestId = requestId;
            this.packageName = packageName;
            // message type: unsubscribe
            mHeader=new MessageHeader(16);
            try {
                // As in SubScribe, the header must exist before its length is set.
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            this.length=regId.getBytes("UTF-8").length+11+topics.getBytes("UTF-8").length + packageName.getBytes("UTF-8").length;
            mHeader.setMsgLength(length);
        }


        @Override
        public void writeBuffer(ByteBufferOutputStream byteBufferOutputStream) throws NeoPushException, UnsupportedEncodingException {
            // Writes the same field sequence as SubScribe.
            byteBufferOutputStream.clear();
            byteBufferOutputStream.write(mHeader.getHeadBytes());
            byteBufferOutputStream.write(requestId);
            byteBufferOutputStream.write(new VariableData(packageName).getPayload());
            byteBufferOutputStream.write(new VariableData(regId).getPayload());
            byteBufferOutputStream.write(new VariableData(topics).getPayload());
            byteBufferOutputStream.flip();
        }
    }

    public static  class UnSubAck extends ServerMessage {
        private String packageName;
        private int returnCode;
        private int requestId;
        private String topics;

        public UnSubAck(ByteBuffer payload){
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

        public String getTopics() {
            return topics;
        }

        @Override
        public void parser() {
            // Only the package-name length is checked at first; the topics field is checked
            // separately once its offset is known.
            if (!inBounds(mPayload, 8)) {
                return;
            }
            returnCode=mPayload.get(4);
            requestId = mPayload.get(5);
            int size1 = (mPayload.get(6)<<8&0xff00)+(mPayload.get(7)&0xff);
            // size2 is the offset just past the package-name field, its 2-byte prefix starting at
            // 6. For example, size1 3 gives size2 11, so the name occupies 6 through 10.
            int size2 = size1+ 6 + 2;
            if (!inBounds(mPayload, size2)) {
                return;
            }
            byte[] packageNameBytes=ByteUtils.trimBytes(mPayload,6,size2-1);
            packageName=new VariableData(packageNameBytes).getData();
            // When the payload ends right after the package name, topics stays null while
            // packageName is set.
            if (!inBounds(mPayload, size2 + 2)) {
                return;
            }
            // The topics length prefix sits at size2 and size2 + 1 (written as size1 + 6 + 3).
            // Continuing the example, a length of 4 gives size4 6 and a slice from 11 through 16.
            int size3 = ((mPayload.get(size2)&0xff)<<8)+(mPayload.get(size1+ 6 + 3)&0xff);
            int size4 = 2 + size3;
            if (!inBounds(mPayload, size4+size2)) {
                return;
            }
            byte[] topicsBytes = ByteUtils.trimBytes(mPayload,size2,size4+size2-1);
            topics = new VariableData(topicsBytes).getData();
        }
    }
    public static class GetSubScribe extends ClientMessage{
        /**
         * Replaced in the constructor by 8 plus the UTF-8 lengths of regId and packageName; unlike
         * the other requests, no request id is written.
         */
        private int length=8;
        private String packageName;
        private String regId;

        public GetSubScribe(String packageName, String regId) {
            this.packageName = packageName;
            this.regId = regId;
            // message type: get subscriptions
            mHeader=new MessageHeader(12);
            try {
                // The header must already be set, because this stores the length in it.
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            this.length =regId.getBytes("UTF-8").length+8+packageName.getBytes("UTF-8").length;
            mHeader.setMsgLength(length);
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream byteBufferOutputStream) throws NeoPushException, UnsupportedEncodingException {
            // Order is header, packageName, then regId, with no request id between them.
            byteBufferOutputStream.clear();
            byteBufferOutputStream.write(mHeader.getHeadBytes());
            byteBufferOutputStream.write(new VariableData(packageName).getPayload());
            byteBufferOutputStream.write(new VariableData(regId).getPayload());
            byteBufferOutputStream.flip();
        }

        public String getPackageName() {
            return packageName;
        }

        public String getRegId() {
            return regId;
        }
    }
    public static class GetSubAck extends ServerMessage {
        private String packageName;
        private int returnCode;
        private String topics;

        public GetSubAck(ByteBuffer payload){
            super(payload);
        }

        public String getPackageName() {
            return packageName;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getTopics() {
            return topics;
        }

        @Override
        public void parser() {
            // This reply has no request id, so the package-name prefix starts at 5 and 7 bytes are
            // the minimum.
            if (!inBounds(mPayload, 7)) {
                return;
            }
            returnCode = mPayload.get(4);
            int index=5;
            int size=(mPayload.get(5)<<8&0xff00)+(mPayload.get(6)&0xff);
            index=index+2;
            if (!inBounds(mPayload, index+size)) {
                return;
            }
            // With a package-name length of 3, this slice spans 5 through 9 and index then becomes
            // 10.
            byte[] bytes=ByteUtils.trimBytes(mPayload,index-2,index+size-1);
            packageName=new VariableData(bytes).getData();
            index=index+size;
            if (!inBounds(mPayload, index+2)) {
                return;
            }
            // The topics prefix follows immediately, at index and index + 1. The slice again
            // begins at the prefix (index - 2), so with a length of 4 it spans 10 through 15.
            int size_topic=((mPayload.get(index)&0xff)<<8)+(mPayload.get(index+1)&0xff);
            index=index+2;
            if (!inBounds(mPayload, index+size_topic)) {
                return;
            }
            byte[] bytes_topic=ByteUtils.trimBytes(mPayload,index-2,index+size_topic-1);
            topics=new VariableData(bytes_topic).getData();
        }
    }
}
