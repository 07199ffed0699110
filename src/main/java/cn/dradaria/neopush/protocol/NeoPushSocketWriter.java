/*
 * Queues client messages on a looper thread and writes them to a socket channel one at a time.
 * Callers hand messages to forward, which posts them to this handler with the message type as the
 * what code. handleMessage serializes each message into the shared output buffer and then drains
 * that buffer to the channel, through the SSL handler when one was given and directly otherwise.
 * Failures go to the master handler as ErrorMsg objects, and some failures also hand the message
 * back to NeoPushSocketManager.sendMessage. quit stops the looper.
 */
package cn.dradaria.neopush.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class NeoPushSocketWriter extends Handler {
    private static final boolean DEBUG = true;
    private static final String TAG = NeoPushSocketWriter.class.getName();
    private final Looper mLooper;
    private final SocketChannel mSocket;
    private final Handler mMaster;
    private final NeoPushSocketOptions mOptions;
    private final ByteBufferOutputStream mBuffer;
    private SSLHandler mSSLHandler;

    /**
     * Plain-channel writer: mSSLHandler stays null, so handleMessage writes straight to mSocket.
     * Both buffer size arguments come from the options' max payload size.
     */
    public NeoPushSocketWriter(Looper looper, Handler master, SocketChannel socket, NeoPushSocketOptions options) {
        super(looper);
        mLooper = looper;
        mMaster = master;
        mSocket = socket;
        mOptions = options;
        mBuffer = new ByteBufferOutputStream(options.getMaxPayloadSize(), options.getMaxPayloadSize());
    }

    /**
     * SSL writer: the buffer is set up as in the plain constructor, but each write goes through
     * sslHandler.doWrite.
     */
    public NeoPushSocketWriter(Looper looper, Handler master, SocketChannel socket,
                               SSLHandler sslHandler, NeoPushSocketOptions options) {
        super(looper);
        mLooper = looper;
        mMaster = master;
        mSocket = socket;
        mOptions = options;
        mBuffer = new ByteBufferOutputStream(options.getMaxPayloadSize(),
                options.getMaxPayloadSize());
        mSSLHandler = sslHandler;
    }


    /**
     * Clears the socket manager's connected flag before posting msg with the default what code;
     * every error path in handleMessage uses this overload.
     */
    private void notify(Object msg) {
        NeoPushSocketManager.INSTANCE.bConnected = false;

        Message message = mMaster.obtainMessage();
        message.obj = msg;
        mMaster.sendMessage(message);
    }

    /**
     * Posts msg with an explicit what code and, unlike the one-argument overload, leaves the
     * connected flag unchanged.
     */
    private void notify(Object msg, int what) {
        Message message = mMaster.obtainMessage();
        message.obj = msg;
        message.what = what;
        mMaster.sendMessage(message);
    }


    /**
     * Write a client message into the output buffer.
     *
     * @param clientMessage    Client Message to send.
     * @throws UnsupportedEncodingException
     */
    private void sendClientMessage(ClientMessage clientMessage) throws NeoPushException, UnsupportedEncodingException {
        // Checks the length declared in the header, not the serialized size; with a max of 4096, a
        // header length of 5000 throws, and the generic catch in handleMessage reports error 5 and
        // hands the message back.
        if (clientMessage.getMessageHeader().getMsgLength() > mOptions.getMaxPayloadSize()) {
            throw new NeoPushException("message exceeds limit");
        }
        clientMessage.writeBuffer(mBuffer);
    }

    /**
     * Callable from any thread: the message is queued on this handler's looper with what set to
     * the message type, so queued messages of one type can be removed by type.
     */
    public void forward(ClientMessage clientMessage) {
        Message msg = obtainMessage();
        msg.obj = clientMessage;
        msg.what = clientMessage.getMessageHeader().getMsgType();
        // A new CONNECT message drops any CONNECT message still waiting in the queue, so only the
        // latest one is sent.
        if(msg.what == MessageHeader.CONNECT) {
            removeMessages(MessageHeader.CONNECT);
        }
        sendMessage(msg);
    }

    /**
     * Runs on the looper thread one message at a time, so two messages never fill the shared
     * buffer at the same moment.
     */
    @Override
    public void handleMessage(Message msg) {
        NeoLog.d("llxie", "NeoPushSocketWriter handleMessage " + msg.what);
        ClientMessage clientMessage = null;
        try {
            clientMessage = (ClientMessage) msg.obj;
            // 发送消息
            sendClientMessage(clientMessage);
            // A single write may take only part of the buffer, so the loop repeats until no bytes
            // remain; in the SSL branch a negative return ends the call early.
            while (mBuffer.getBuffer().remaining() > 0) {
                int limit = mBuffer.getBuffer().remaining();
                StringBuilder stringBuilder = new StringBuilder();
                // Debug dump of the buffer: get(i) reads by absolute index and leaves the position
                // unchanged, so the write below still sees the same bytes.
                for (int i = 0; i < limit; i++) {
                    stringBuilder.append(mBuffer.getBuffer().get(i));
                    stringBuilder.append(" ");
                }
                NeoLog.e("llxie", "write buffer " + stringBuilder);
                if (mSSLHandler != null) {
                    int ret = mSSLHandler.doWrite(mBuffer.getBuffer());
                    NeoLog.i("luzhi", "socket send return code=" + ret);
                    // A negative SSL write result reports error 5, hands the message back to the
                    // socket manager and returns without draining the rest of the buffer.
                    if (ret < 0) {
                        notify(new ErrorMsg(5));
                        if (clientMessage != null) {
                            NeoLog.d(TAG, "error msg to send message");
                            NeoPushSocketManager.INSTANCE.sendMessage(PushApplication.getContext(), clientMessage);
                        }
                        return;
                    }
                } else {
                    // The byte count is only logged; the loop condition alone decides whether to
                    // write again.
                    int ret = mSocket.write(mBuffer.getBuffer());
                    NeoLog.i("luzhi", "not ssl socket send return code=" + ret);
                }
            }
        } catch (SocketException e) {
            this.notify(new ErrorMsg(3));
            NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (AsynchronousCloseException e) {
            NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (IllegalStateException e) {
            this.notify(new ErrorMsg(5));
            NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (Exception e) {
            this.notify(new ErrorMsg(5));
            if (clientMessage != null) {
                NeoLog.d(TAG, "error msg to send message");
                NeoPushSocketManager.INSTANCE.sendMessage(PushApplication.getContext(), clientMessage);
            }
            NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (AssertionError e) {
            this.notify(new ErrorMsg(5));
            NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        }
    }


    /**
     * Shutdown the writer by quitting its associated looper.
     */
    public void quit() {
        // Looper.quit also discards client messages still waiting in the queue.
        if (mLooper != null) {
            mLooper.quit();
        }
    }

}
