/*
 * Runs as a thread that reads bytes from a SocketChannel, directly or through an SSLHandler, into
 * a frame buffer and cuts them into frames, each parsed by MessageFactory and posted to an Android
 * Handler. Each frame carries its length in a 4-byte header; a trailing incomplete frame is parked
 * in tempBuffer and prepended to the next read, growing the frame buffer up to the configured
 * allocation cap. run() owns the loop, consumeData() the splitting and notify() the hand-off. Read
 * failures end the loop and are posted as ErrorMsg cause codes unless quit() stopped the reader
 * first.
 */
package cn.dradaria.neopush.protocol;

import android.os.Handler;
import android.os.Message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.MessageFactory;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class NeoPushSocketReader extends Thread {

    private static final String TAG = NeoPushSocketReader.class.getName();

    private static final boolean DEBUG = true;

    private Handler mMaster;

    private SocketChannel mSocket;
    /**
     * Accumulates received bytes; its position is the number of bytes held, and every parse path
     * reads from index 0 by absolute gets.
     */
    private ByteBuffer mFrameBuffer;
    private boolean mStopped = false;
    /**
     * Set only by quit(), so the failures that follow a deliberate close are not reported to the
     * master.
     */
    private boolean stopBySelf = false;
    int unusedCounter = 0;
    private SSLHandler mSSLHandler;
    private NeoPushSocketOptions mOptions;
    // 该buffer用于存储未处理完得半包结果
    private ByteBuffer tempBuffer;

    /**
     * Without an SSLHandler the reader reads plain bytes from the channel; the frame buffer starts
     * at the configured maximum payload size.
     */
    public NeoPushSocketReader(final Handler master, final SocketChannel socket, NeoPushSocketOptions options, String pReceiverThreadName) {
        super(pReceiverThreadName);
        mMaster = master;
        mSocket = socket;
        mOptions = options;
        mFrameBuffer = ByteBuffer.allocate(options.getMaxPayloadSize());
    }

    public NeoPushSocketReader(Handler master, SocketChannel socket, SSLHandler sslHandler,
                               NeoPushSocketOptions options, String pReceiverThreadName) {
        super(pReceiverThreadName);
        mMaster = master;
        mSocket = socket;
        mOptions = options;
        mFrameBuffer = ByteBuffer.allocate(options.getMaxPayloadSize());
        mSSLHandler = sslHandler;
    }


    /**
     * Copies bytes 0 to position-1 with absolute gets, so the buffer's position and limit stay
     * unchanged.
     */
    private byte[] buffer2bytes(ByteBuffer buffer) {
        byte[] bs = new byte[buffer.position()];
        for (int i = 0; i < buffer.position(); i++) {
            bs[i] = buffer.get(i);
        }
        return bs;
    }

    /**
     * Reads bytes offset+1 to offset+3 as a big-endian 24-bit body length and adds the 4 header
     * bytes; the byte at offset and bigend are not read. For header bytes 9,0,1,2 the body is
     * 0x000102 = 258 and the result 262.
     */
    public static int bytesToInt(byte[] data, final int offset, final boolean bigend) {
        int temp = ((data[offset + 1] & 0xff) << 16);
        temp = temp | ((data[offset + 2] & 0xff) << 8);
        temp = temp | (data[offset + 3] & 0xff);

        int lenght = temp + 4;

        NeoLog.i("pushdebug", "byte lengh" + lenght);
        return lenght;
    }

    /**
     * Fewer than 4 bytes waits for more; a buffer holding exactly one frame is parsed in place;
     * otherwise complete frames are cut off the front and any remainder, including a lone partial
     * frame, moves to tempBuffer for run() to prepend next time. Always returns false.
     */
    private boolean consumeData() {
        if (mFrameBuffer.position() < 4) {// 报文头最少四个字节
            return false;
        }
        int length = bytesToInt(buffer2bytes(mFrameBuffer), 0, true);
        if (length == mFrameBuffer.position()) {// 正常一个IM包
            ServerMessage conntackMsg = MessageFactory.getServerMessage(mFrameBuffer);
            NeoLog.i("pushdebug", "receive message type = " + conntackMsg.getMessageType());
            notify(conntackMsg);
            mFrameBuffer.clear();
        } else {
            NeoLog.i("pushdebug", "发生粘包");
            try {
                // Loops while a whole header is present and its frame is fully buffered. With 30
                // bytes held and a first frame of 12, bytes 0-11 are parsed, the buffer is
                // refilled with the other 18, and the check repeats.
                while (mFrameBuffer.position() >= 4
                        && bytesToInt(buffer2bytes(mFrameBuffer), 0, true) <= mFrameBuffer
                        .position()) {
                    int len = bytesToInt(buffer2bytes(mFrameBuffer), 0, true);
                    int capacity = mFrameBuffer.position();
                    byte[] data = new byte[capacity];
                    for (int i = 0; i < mFrameBuffer.position(); i++) {
                        data[i] = mFrameBuffer.get(i);
                    }


                    ByteBuffer buf = ByteBuffer.allocate(len);
                    buf.put(data, 0, len);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < buf.capacity(); i++) {
                        sb.append(buf.get(i) + ",");
                    }
                    NeoLog.i("pushdebug", "拆分后" + sb.toString());
                    ServerMessage message = MessageFactory.getServerMessage(buf);
                    NeoLog.i("pushdebug", "receive message type = " + message.getMessageType());
                    notify(message);
                    buf.clear();
                    mFrameBuffer.clear();
                    NeoLog.i("pushdebug", "重新组装！" + len + "     " + capacity);
                    // Writes the remainder to the front of the cleared buffer so the next header
                    // sits at index 0.
                    mFrameBuffer.put(data, len, capacity - len);
                }

                NeoLog.i("pushdebug", "拆分后mFrameBuffer.position" + mFrameBuffer.position());
                if (mFrameBuffer.position() == 0) {
                    NeoLog.i("pushdebug", "清理mFrameBuffer");
                    mFrameBuffer.clear();
                } else {
                    tempBuffer = ByteBuffer.allocate(mFrameBuffer.position());//存储，已存在的半包内容
                    byte[] b = buffer2bytes(mFrameBuffer);
                    tempBuffer.put(b, 0, b.length);
                    mFrameBuffer.clear();
                }
            } catch (Exception e) {
                // Any parse failure drops everything buffered, including complete frames not yet
                // parsed.
                e.printStackTrace();
                NeoLog.i("pushdebug", "发生异常");
                mFrameBuffer.clear();
            } catch (AssertionError e) {
                // the frame buffer is left as it is
            }
        }
        return false;
    }

    /**
     * Posts the object as the obj of a message obtained from the Handler; with no Handler it is
     * dropped.
     */
    protected void notify(Object message) {
        if (mMaster != null) {
            Message msg = mMaster.obtainMessage();
            msg.obj = message;
            mMaster.sendMessage(msg);
        }
    }

    /**
     * Closing the channel makes a blocked read fail; stopBySelf keeps that failure from being
     * posted as an error.
     */
    public void quit() {
        mStopped = true;
        stopBySelf = true;
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();

        mFrameBuffer.clear();

        try {

            while (true) {
                int cause = 0;

                try {
                    int len = -1;

                    if (mSSLHandler != null) {
                        len = mSSLHandler.doRead(mFrameBuffer);

                    } else {
                        len = mSocket.read(mFrameBuffer);
                    }
                    if (len > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            sb.append(mFrameBuffer.get(i)).append(",");
                        }
                        NeoLog.i("pushdebug", "receive message data = " + sb);

                        //处理之前剩余的缓存
                        try {
                            // Joins the leftover partial frame and the bytes just read so frames
                            // resume from index 0.
                            if (tempBuffer != null && tempBuffer.position() > 0) {
                                int first = tempBuffer.position();
                                byte[] firstBytes = buffer2bytes(tempBuffer);

                                byte[] secondBytes = buffer2bytes(mFrameBuffer);
                                int second = mFrameBuffer.position();

                                tempBuffer = ByteBuffer.allocate(first + second);
                                tempBuffer.put(firstBytes, 0, firstBytes.length);
                                tempBuffer.put(secondBytes, 0, secondBytes.length);
                                mFrameBuffer.clear();

                                // When the joined bytes exceed the frame buffer, it is replaced by
                                // one of their exact size unless that reaches
                                // getMaxAllocatesize(), which ends the reader with ErrorMsg(5).
                                // With the 64 KiB default, 60 KiB left over plus 10 KiB read gives
                                // a 70 KiB buffer; at 2 MiB the reader stops.
                                if (!(mFrameBuffer.capacity() >= tempBuffer.position())) { // 配置缓存需要变大
                                    if (tempBuffer.capacity() >= mOptions.getMaxAllocatesize()) {
                                        NeoLog.i("pushdebug", "too large  buffer size");
                                        // Ends the thread and reports the error to the master.
                                        if (!stopBySelf) {
                                            notify(new ErrorMsg(5));
                                        }
                                        break;
                                    } else {
                                        mFrameBuffer = ByteBuffer.allocate(tempBuffer.capacity());
                                        mFrameBuffer.clear();
                                        NeoLog.i("pushdebug", "expand buffer size");
                                    }

                                }
                                mFrameBuffer.put(buffer2bytes(tempBuffer));

                                tempBuffer.clear();
                                tempBuffer = null;
                            }
                        } catch (Exception e) {
                            // A failure here is only printed; consumeData() still runs on whatever
                            // the frame buffer holds.
                            e.printStackTrace();
                        }
                        consumeData();
                    } else {
                        // A negative count means end of stream; zero just loops back to read
                        // again.
                        if (len < 0) {
                            NeoLog.e("pushdebug", "run() : ConnectionLost");
                            mStopped = true;
                            if (!stopBySelf) {
                                notify(new ErrorMsg(3));
                            }
                        }
                    }

                    if (mStopped) {
                        break;
                    } else {
                        if (!mSocket.isConnected()) {
                            break;
                        }
                    }
                    continue;
                } catch (NeoPushException e) {
                    cause = 4;
                } catch (SocketException e) {
                    cause = 3;
                } catch (AsynchronousCloseException e) {
                    cause = 2;
                } catch (IOException e) {
                    cause = 3;
                } catch (IllegalStateException e) {
                    cause = 3;
                } catch (Exception e) {
                    cause = 5;
                } catch (AssertionError e) {
                    cause = 5;
                }
                if (!stopBySelf) {
                    NeoLog.e("pushdebug", "notify have error");
                    notify(new ErrorMsg(cause));
                }
                break;
            }
        } finally {
            // Marks the reader stopped on every exit, including unchecked throwables.
            mStopped = true;
        }
        NeoLog.d("pushdebug", "ended");
    }
}
