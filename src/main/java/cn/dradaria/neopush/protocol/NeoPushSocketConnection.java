/*
 * Keeps one push-gateway connection over a TCP socket channel, optionally wrapped in TLS, and
 * drives its login, acknowledgements and reconnects. connect() stores the parameters and starts a
 * NeoSocketConnector thread, which closes any earlier channel, opens a new one, sets up TLS, and
 * creates the writer (on its own HandlerThread) and the reader (on a single-thread executor). With
 * TLS, the reader starts only once the handshake listener reports the handshake is done; 800 ms
 * after connecting, the Connect message is sent. Server messages, errors and reconnect requests
 * all come back to the master handler thread. That thread checks the CONNACK signature, answers
 * PUBLISH and PUBREL, and turns errors into onClose(). The channel, reader, writer and the mActive
 * and mPrevConnected flags are shared by the connector thread, the master handler thread and
 * callers of disconnect() and send.
 */
package cn.dradaria.neopush.protocol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;

import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.PushUri;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.ConnectAck;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.ssl.IHandShakeStatusListener;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;
import cn.dradaria.neopush.protocol.utils.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NeoPushSocketConnection implements NeoPushSocket {
    private static final String TAG = NeoPushSocketConnection.class.getName();
    /**
     * Cached after the first TLS setup, so later reconnects reuse the same trust managers instead
     * of building a new factory each time.
     */
    private TrustManager[] trustManagers;
    private String mAppid;
    private String mAppkey;
    /**
     * Socket options of this connection.
     */
    private NeoPushSocketOptions mOptions;
    /**
     * Not read or written by any of the code shown here.
     */
    private Handler waitResponseHandler;

    /**
     * Replaced on every connect attempt and set to null by quit(); the reader, writer and
     * SSLHandler each get the instance that was current when they were created.
     */
    protected SocketChannel mTransportChannel;
    protected HandlerThread mWriterThread;

    private PushUri mUri;
    private Connect mConnect;
    /**
     * Receives onOpen, onMessage and onClose callbacks; set in connect() and checked for null
     * before most calls.
     */
    private ConnectionHandler mConnectionHandler;
    private NeoPushSocketReader mReader;
    private NeoPushSocketWriter mWriter;
    private SSLHandler mSSLHandler;
    private SSLEngine mSslEngine;
    /**
     * Both what-codes are carried by the master handler; only MSG_RECONNECT is handled, and it is
     * told apart from data messages because its obj is null.
     */
    private static final int MSG_RECONNECT = 1;
    private static final int MSG_CONNECT = 2;
    /**
     * Number of reconnects dispatched since the last successful CONNACK or disconnect(); it scales
     * the backoff delay and caps retries at 3 in scheduleReconnect().
     */
    private int mReconnectTime = 0;
    // boolean value representing the SSL status of client.
    private boolean mSslSupport = true;

    /**
     * Time of the last onClose() with a reconnectable code, used to stop repeated failures inside
     * the configured window from scheduling more reconnects.
     */
    private long lastConnectExceptiontime = 0;
    /**
     * Counts failures with codes 2, 3 or 5, and ConnectTime counts connector runs; they are
     * compared in onConnectFail().
     */
    private long ConnectFailtime = 0;
    private long ConnectTime = 0;
    /**
     * Owns the looper of mMasterHandler; createHandler() quits the previous one before starting a
     * replacement.
     */
    HandlerThread mMasterHandlerThread = null;

    /**
     * Create new socket background writer.
     */
    private synchronized NeoPushSocketWriter createWriter(boolean sslsupp) {
        // The writer thread is reused while it is still alive, so repeated connects do not leave
        // extra threads behind; it is only recreated after it has stopped.
        if (mWriterThread == null || !mWriterThread.isAlive()) {
            mWriterThread = new HandlerThread("PushSocketWriter");
            mWriterThread.start();
        }

        // HandlerThread.getLooper() waits for a started thread to prepare its looper and returns
        // null only if the thread is no longer alive, which is the case sent to onClose(2).
        if (mWriterThread != null && mWriterThread.getLooper() != null) {
            if (sslsupp) {
                // Both writers post results back to mMasterHandler; the SSL variant also gets
                // mSSLHandler, so initSSL() must already have run for the current channel.
                mWriter = new NeoPushSocketWriter(mWriterThread.getLooper(), mMasterHandler, mTransportChannel, mSSLHandler, mOptions);
            } else {
                mWriter = new NeoPushSocketWriter(mWriterThread.getLooper(), mMasterHandler, mTransportChannel, mOptions);
            }
        } else {
            onClose(2);
        }
        NeoLog.d(TAG, "writer created and started");
        return mWriter;
    }

    /**
     * Create new socket background reader.
     *
     * @return new reader.
     */
    private NeoPushSocketReader createReader(boolean sslsupp) {
        if (sslsupp) {
            mReader = new NeoPushSocketReader(mMasterHandler, mTransportChannel, mSSLHandler, mOptions, "NeoSocketReader");
        } else {
            mReader = new NeoPushSocketReader(mMasterHandler, mTransportChannel, mOptions, "NeoSocketReader");
        }
        // The executor has a single thread, so a new reader only starts running after the previous
        // reader's run() has returned; quit() on the old reader is what lets this one proceed.
        mReaderThreadExecutor.execute(mReader);
        return mReader;
    }

    /**
     * Create the master handler thread.
     */
    protected void createHandler() {
        // Quitting the old thread first stops its looper from running messages for a connection
        // that is being replaced.
        try {

            if (mMasterHandlerThread != null) {
                mMasterHandlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMasterHandlerThread = new HandlerThread("mMasterHandlerThread");
            mMasterHandlerThread.start();
            mMasterHandler = new Handler(mMasterHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are told apart by the type of obj first: server messages, then
                    // reader and writer errors, and last the obj-less reconnect request.
                    if (msg.obj instanceof ServerMessage) {
                        ServerMessage mMessage = (ServerMessage) msg.obj;

                        NeoLog.e("llxie", "get ServerMessage " + mMessage.getMessageType() + "message size" + mMessage.getMessageLength());
                        // CONNACK is not passed to onMessage; it goes only to the signature check,
                        // which reports success through onOpen() or failure through onClose().
                        if (mMessage.getMessageType() == MessageHeader.CONNACK) {
                            processConnectAck(mMessage);
                        } else {

                            if (mConnectionHandler != null) {
                                // The handler sees every other message before the acknowledgement
                                // is sent, and only PUBLISH and PUBREL need a reply from this
                                // class.
                                mConnectionHandler.onMessage(mMessage);
                                if (mMessage.getMessageType() == MessageHeader.PUBLISH) {
                                    processPublish(mMessage);
                                } else if (mMessage.getMessageType() == MessageHeader.PUBREL) {
                                    processPubRel(mMessage);
                                }
                            } else {
                                NeoLog.d(TAG, "could not call onMessage() .. handler already NULL");
                            }
                        }

                    } else if (msg.obj instanceof ErrorMsg) {
                        ErrorMsg errorMsg = (ErrorMsg) msg.obj;
                        connectFail(errorMsg.getErrorCode());
                    } else if (msg.what == MSG_RECONNECT) {
                        // The counter goes up even when the reconnect is skipped, so a screen-off
                        // period still uses up one of the three attempts allowed by
                        // scheduleReconnect().
                        mReconnectTime++;
                        boolean isScreenOn = NeoPushSocketManager.INSTANCE.isScreenOn();
                        NeoLog.i("zpy", "NeoPushSocketConnection reconnect time " + mReconnectTime + ";screenOn=" + isScreenOn);
                        if (mActive && isScreenOn) {
                            reconnect();
                        }
                    }
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Executor mReaderThreadExecutor;
    private boolean mActive;
    private boolean mPrevConnected;

    /**
     * Builds the master handler thread right away, so messages and reconnect timers have a looper
     * before the first connect().
     */
    public NeoPushSocketConnection() {
        NeoLog.d(TAG, "created");
        createHandler();
        mActive = false;
        mPrevConnected = false;
        mReaderThreadExecutor = Executors.newSingleThreadExecutor();

    }


    /**
     * Closes the current reader, writer and channel in that order and sets the writer and channel
     * to null; it runs at the start of every connect attempt and on disconnect().
     */
    private void quit() {
        if (mReader != null) {
            NeoLog.e("llxie", "reader quit------");
            try {
                mReader.quit();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (mWriter != null) {
            NeoLog.d("llxie", "mWriter already Not NULL");
            try {
                // Clearing queued writes before quitting keeps pending messages from being written
                // after the channel below has been closed.
                mWriter.removeCallbacksAndMessages(null);
                mWriter.quit();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            mWriter = null;
        } else {
            NeoLog.d(TAG, "mWriter already NULL");
        }
        if (mTransportChannel != null) {
            try {
                // Closing the socket and then the channel means a reader blocked on the channel
                // sees the close and can end its run().
                mTransportChannel.socket().close();
                mTransportChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (mTransportChannel != null) {
                try {
                    NeoLog.i("mTransportChannel.isOpen()=" + mTransportChannel.isOpen());
                    NeoLog.i("mTransportChannel.isConnected()=" + mTransportChannel.isConnected());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
            mTransportChannel = null;
        } else {
            NeoLog.d(TAG, "mTransportChannel already NULL");
        }
    }


    /**
     * A reconnect is only scheduled when the previous connection error lies further back than
     * the configured connect-lost time distance.
     */
    private void onClose(int statusCode) {
        // Only codes 2, 3 and 5 can lead to a reconnect; every other code is passed to the handler
        // unchanged.
        boolean reconnectTag = false;
        if (statusCode == 2 || statusCode == 3 || statusCode == 5) {
            long currentTime = System.currentTimeMillis();
            // Example: with a lost-time distance of 30000 ms and a previous failure 10 s ago, no
            // reconnect is scheduled, but the timestamp is still updated, so failures that keep
            // coming closer together than the window never reconnect.
            if (currentTime - lastConnectExceptiontime > mOptions.getConnectLostTimeDis()) {
                NeoLog.i("luzhi", "begin reconnect");
                reconnectTag = scheduleReconnect();
            }
            lastConnectExceptiontime = currentTime;
            NeoLog.i("zpy", "onClose code=" + statusCode + ";scheduleReconnect reconnecting=" + reconnectTag);
        }
        if (mConnectionHandler != null) {
            try {
                // When a reconnect has been scheduled, the handler gets code 7 instead of the
                // original code.
                if (reconnectTag) {
                    mConnectionHandler.onClose(7);
                } else {
                    mConnectionHandler.onClose(statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NeoLog.d(TAG, "mConnectionHandler already NULL");
        }
    }

    private void onConnectFail(int statusCode) {
        NeoLog.i("zpy", "NeoPushSocketConnection onClose " + statusCode);
        if (statusCode == 2 || statusCode == 3 || statusCode == 5) {
            ConnectFailtime++;
            // Both counters equal 1 only when the very first connector run fails for the first
            // time, so onSendReconnect() is called at most once for this instance.
            if (ConnectFailtime == 1 && ConnectTime == 1) {
                mConnectionHandler.onSendReconnect();
            }
        }

        if (mConnectionHandler != null) {
            try {
                mConnectionHandler.onClose(statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NeoLog.d(TAG, "mConnectionHandler already NULL");
        }

    }

    /**
     * validate client signature.
     */
    private boolean checkoutSign(String clientSign) {
        // Example: appid "a1", package "p" and ticket "t" give the text
        // "appid=a1&package=p&ticket=t", which is signed with HMAC-SHA1 using the app key.
        String text = "appid=" + mAppid + "&package=" + mConnect.getPackageName() + "&ticket=" + mConnect.getTicket();

        String serverSign = null;
        try {
            serverSign = CommonUtils.getHmacSHA1(text, mAppkey);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // If signing throws, serverSign stays null and equals() returns false, so the
        // acknowledgement counts as rejected.
        if (clientSign.equals(serverSign)) {
            return true;
        }
        return false;
    }

    /**
     * Authentication with gateway server successfully, start to process message loop.
     */
    private void processConnectAck(ServerMessage message) {
        ConnectAck ack = (ConnectAck) message;
        // State 9 is left in place when the return code is 0 but the signature does not match;
        // code 12 maps to 10 and any other code maps to 8.
        int state = 9;
        if (ack.getReturnCode() == 0) {
            boolean sucsess = checkoutSign(ack.getReturnSign());
            if (sucsess) {
                if (mConnectionHandler != null) {
                    mConnectionHandler.onOpen();
                    // A successful login resets the backoff counter and cancels any reconnect
                    // still waiting, so the next failure starts again from the shortest delay.
                    mReconnectTime = 0;
                    if (mMasterHandler != null) {
                        mMasterHandler.removeMessages(MSG_RECONNECT);
                    }
                    NeoLog.e("llxie", "connect Success");
                } else {
                    NeoLog.d(TAG, "could not call onMessage() .. handler already NULL");
                }
                return;
            }
        } else if (ack.getReturnCode() == 12) {
            NeoLog.e("llxie", "returncode REJECTED_TICKET_INVAILD");
            state = 10;
        } else {
            state = 8;
        }
        // None of the states 8, 9 or 10 is one of the reconnectable codes, so a rejected login
        // closes without scheduling a retry.
        onClose(state);
    }

    /**
     * send PUBCOMP message to gateway on receiving PUBREL
     */
    private void processPubRel(ServerMessage message) {
        PublishMsg.PubRel pubRel = (PublishMsg.PubRel) message;
        int returnCode = 0;
        // A negative message id is answered with return code 1 instead of 0; the PUBCOMP is still
        // sent.
        if (pubRel.getMessageId() < 0) {
            returnCode = 1;
        }
        PublishMsg.PubComp pubCome = new PublishMsg.PubComp(returnCode, pubRel.getMessageId());
        try {
            sendReply(pubCome);
        } catch (NeoPushException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process publish message from gateway according to the QOS of each message content, and send response message to gateway.
     *
     * @param message - publish message sent from gateway.
     */
    private void processPublish(ServerMessage message) {
        NeoLog.i("processPublish =" + System.currentTimeMillis());
        ArrayList<MessageContent> contents = ((PublishMsg.Publish) message).getMsgs();

        if (contents != null && contents.size() > 0) {
            int size = contents.size();
            NeoLog.i("processPublish msgSize" + size);

            int qos1Num = 0;
            // Both arrays are sized to the full content count, but only the first qos1Num slots
            // are filled and passed to the PUBACK.
            long[] qos1MessageArray = new long[size];
            String[] qos1PackageArray = new String[size];
            for (int index = 0; index < size; index++) {
                NeoLog.i("processPublish size index = " + index);
                MessageContent content = contents.get(index);
                int qos = content.flag.Qos;
                long messageId = content.messageId;
                String pageName = content.packageName;

                // QoS 1 messages are gathered into one PUBACK sent after the loop, each QoS 2
                // message gets its own PUBREC right away, and any other QoS gets no reply.
                // Example: QoS values 1, 2, 1 send one PUBREC for the second message, then one
                // PUBACK with count 2 holding the first and third ids.
                if (qos == 1) {
                    qos1MessageArray[qos1Num] = messageId;
                    qos1PackageArray[qos1Num] = pageName;
                    qos1Num++;
                    NeoLog.i("processPublish qos1num = " + qos1Num);
                } else if (qos == 2) {
                    // send PUBREC to gateway.
                    int returnCodeRec = 0;
                    if (messageId < 0) {
                        returnCodeRec = 1;
                    }
                    PublishMsg.PubRec pubRec = new PublishMsg.PubRec(returnCodeRec, messageId, pageName);
                    try {
                        sendReply(pubRec);
                    } catch (NeoPushException e) {
                        e.printStackTrace();
                    }
                }
            }
            // send PUBACK to gateway.
            if (qos1Num > 0) {
                PublishMsg.PubAck pubAck = new PublishMsg.PubAck(0, qos1Num, qos1MessageArray, qos1PackageArray);
                try {
                    sendReply(pubAck);
                } catch (NeoPushException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets up the SSL engine and handler for the transport channel when SSL is enabled.
     *
     * @param sslsupp whether SSL is used
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws SSLException
     */
    public void initSSL(boolean sslsupp) throws KeyStoreException, NoSuchAlgorithmException, SSLException {
        if (sslsupp == true) {

            if (trustManagers == null) {
                // Passing a null KeyStore makes the factory use the platform's default trust
                // store.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                if (sslContext != null) {
                    sslContext.init(null, trustManagers, new SecureRandom());
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            if (sslContext != null) {
                // Giving host and port lets the engine reuse sessions and send the server name;
                // client mode makes it start the handshake.
                mSslEngine = sslContext.createSSLEngine(mUri.getHost(), mUri.getPort());
                mSslEngine.setUseClientMode(true);
                // From API 24 on, the HTTPS endpoint-identification algorithm makes the handshake
                // check that the server certificate matches the host name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters sslParams = mSslEngine.getSSLParameters();
                    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                    mSslEngine.setSSLParameters(sslParams);
                }
                // The handler wraps the current channel, so this has to run after the channel is
                // opened; the listener starts the reader once the handshake finishes.
                mSSLHandler = new SSLHandler(mSslEngine, mTransportChannel, handShakeStatusListener);
            }
        }
    }

    /**
     * inner class that stands for a socket connector.
     */
    private class NeoSocketConnector extends Thread {
        @Override
        public void run() {
            // Locking the outer instance keeps this run from overlapping another connector run or
            // disconnect().
            synchronized (NeoPushSocketConnection.this) {
                mActive = true;
                Thread.currentThread().setName("SocketConnector");

                NeoLog.e(TAG, "NeoSocketConnector run");
                try {
                    quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ConnectTime++;
                    NeoLog.i("luzhi", "连接次数" + ConnectTime);
                    mTransportChannel = SocketChannel.open();
                    // connect() on a channel's socket needs blocking mode, so the channel only
                    // switches to non-blocking after the connection is made, and only on API 24
                    // and later.
                    mTransportChannel.socket().connect(new InetSocketAddress(mUri.getHost(), mUri.getPort()), mOptions.getSocketConnectTimeout());
                    mTransportChannel.socket().setSoTimeout(mOptions.getSocketReceiveTimeout());
                    mTransportChannel.socket().setTcpNoDelay(mOptions.getTcpNoDelay());
                    mTransportChannel.socket().setKeepAlive(true);
                    // API 24 不阻塞
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NeoLog.i("luzhi", "android 7.0 configureBlocking false");
                        try {
                            mTransportChannel.configureBlocking(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    initSSL(mSslSupport);
                } catch (IOException e) {
                    onConnectFail(2);
                    return;
                } catch (AssertionError e) {
                    // mTransportChannel.socket() is not connected
                } catch (Exception e) {
                    onConnectFail(2);
                    e.printStackTrace();
                }
                // create reader and writer
                mWriter = createWriter(mSslSupport);
                // With TLS the reader is not started here; handShakeStatusListener creates it
                // after the handshake.
                if (mSslSupport == false) {
                    mReader = createReader(mSslSupport);
                }
                if (mMasterHandler != null) {
                    // Dropping all pending callbacks and messages cancels timers left over from an
                    // earlier attempt before the new ones are posted.
                    mMasterHandler.removeCallbacksAndMessages(null);
                }

                // 延迟发送 socket
                if (mMasterHandler != null) {
                    mMasterHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed send checks again that the channel is connected and the
                            // connection still active, because disconnect() may have run during
                            // the 800 ms wait.
                            if (mTransportChannel != null && mTransportChannel.isConnected() && mActive) {
                                try {
                                    mWriter.forward(mConnect);
                                    // Marking the connection as having been up is required by
                                    // scheduleReconnect(), so later failures can only retry after
                                    // a Connect has been sent.
                                    mPrevConnected = true;
                                }catch (Exception ex){
                                    onClose(5);
                                }


                            } else {
                                onConnectFail(2);
                            }
                        }
                    }, 800);
                }

                // When the process holds a lock, the handler is told to disconnect 8 s later and
                // the lock is released if it is still held.
                if (AppUtil.isHasLock()) {
                    NeoLog.i("luzhi", "current process has lock");

                    if (mMasterHandler != null) {
                        mMasterHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NeoLog.i("luzhi", "disconnect in screen off");
                                mConnectionHandler.onScreenOffDisConnectByself();
                                try {
                                    if (AppUtil.isHasLock()) {
                                        AppUtil.releaseLock();
                                    }
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 8000);
                    }

                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(String appid, String appkey, PushUri uri, Connect connect, ConnectionHandler handler) {
        connect(appid, appkey, uri, connect, handler, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(final String appid, String appkey, final PushUri uri, Connect connect, ConnectionHandler handler, NeoPushSocketOptions options) {
        NeoLog.i("luzhi", "NeoPushSocketConnection connect");
        mUri = uri;

        // Without options, a default NeoPushSocketOptions supplies the timeouts and reconnect
        // interval read later.
        if (options != null) {
            mOptions = options;
        } else {
            mOptions = new NeoPushSocketOptions();
        }
        mConnect = connect;
        mConnectionHandler = handler;
        mAppid = appid;
        mAppkey = appkey;
        // All fields are set before the thread starts, so the connector sees them; the connect
        // itself runs off the caller's thread.
        new NeoSocketConnector().start();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            NeoLog.i("luzhi", "close normal");
            // Code 1 is not reconnectable, so the handler gets onClose(1) and nothing is
            // scheduled; clearing mActive and mPrevConnected also blocks any reconnect still on
            // its way.
            onClose(1);
            mActive = false;
            mPrevConnected = false;
            mReconnectTime = 0;
            if (mMasterHandler != null) {
                // Removes the delayed Connect send, the lock-release callback and any
                // MSG_RECONNECT that are still waiting.
                mMasterHandler.removeCallbacksAndMessages(null);
            }
            try {
                quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * check wheter current connection is alive.
     *
     * @return returns whether current channel is still open.
     */
    @Override
    public boolean isConnected() {
        // Only reports the TCP state; it is true before the CONNACK arrives and stays true even if
        // the login was rejected.
        return (mTransportChannel != null && mTransportChannel.isConnected());
    }

    @Override
    public void sendMessage(ClientMessage message) throws NeoPushException {
        // Throws when no connect has created a writer or disconnect() has cleared it.
        if (mWriter == null) {
            throw new NeoPushException("socket writer init error ");
        }
        NeoLog.i("luzhi", "开始发送消息！");
        try {
            mWriter.forward(message);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Send reply message, including PUBACK, PUBREC, and PUBCOMP
     *
     * @param message
     * @throws NeoPushException
     */
    @Override
    public void sendReply(ClientMessage message) throws NeoPushException {
        try {
            // Only when the host context has the package name tested below is a tracking event
            // recorded. Message types 8, 9 and 11 are PUBACK, PUBREC and PUBCOMP.
            if (mConnectionHandler != null && mConnectionHandler.getContext() != null) {
                String packageName = mConnectionHandler.getContext().getPackageName();
                if ("cn.dradaria.neopush".equals(packageName)) {
                    Bundle bundle = new Bundle();
                    if (message instanceof PublishMsg.PubAck) {
                        PublishMsg.PubAck pubAck = (PublishMsg.PubAck) message;
                        bundle.putInt("message_type", 8);
                        bundle.putLongArray("MESSAGE_ID_ARRAY", pubAck.getMessageids());
                        bundle.putInt("message_return_code", pubAck.getReturncode());
                        bundle.putInt("message_num", pubAck.getMessageNum());
                        bundle.putInt("push_message_qos", 1);
                        bundle.putStringArray("MESSAGE_PACKAGENAME_ARRAY", pubAck.getPackagesnames());
                    } else if (message instanceof PublishMsg.PubRec) {
                        PublishMsg.PubRec pubRec = (PublishMsg.PubRec) message;
                        bundle.putInt("message_type", 9);
                        bundle.putLong("message_id", pubRec.getMessageId());
                        bundle.putInt("message_return_code", pubRec.getReturnCode());
                        bundle.putInt("push_message_qos", 2);
                        bundle.putString("package_name", pubRec.getPackageName());
                    } else if (message instanceof PublishMsg.PubComp) {
                        PublishMsg.PubComp pubComp = (PublishMsg.PubComp) message;
                        bundle.putInt("message_type", 11);
                        bundle.putLong("message_id", pubComp.getMessageId());
                        bundle.putInt("message_return_code", pubComp.getReturnCode());
                        bundle.putInt("push_message_qos", 2);
                    }
                    trackReceivePublish(mConnectionHandler.getContext(), bundle);
                }
            }
        } catch (Exception ex) {

        }

        if (mWriter == null) {
            throw new NeoPushException("socket writer init error ");
        }
        System.out.println("开始发送消息！");
        try {
            mWriter.forward(message);
        } catch (NullPointerException e) {

        }
    }

    private void trackReceivePublish(Context context, Bundle bundle) {
        if (context != null) {
            // Each acknowledgement is logged as one "push_message_ack" event with its details in
            // the bundle.
            AppUtil.trackAppEvent(context, "push_message_ack", "count", "1", bundle);
        }
    }

    private Handler mMasterHandler;
    IHandShakeStatusListener handShakeStatusListener = new IHandShakeStatusListener() {
        @Override
        public void onHandShakeStatus(SSLEngineResult.HandshakeStatus status) {
            // NOT_HANDSHAKING means the TLS handshake has finished, so the reader can start
            // decrypting incoming data over the same SSLHandler.
            if (status == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                NeoLog.e("llxie", "onHandShakeStatus " + status);
                mReader = createReader(true);
            }

        }
    };


    /**
     * schedule reconnecting
     */
    protected boolean scheduleReconnect() {
        NeoLog.i("zpy", "scheduleReconnect mReconnectTime=" + mReconnectTime);
        int interval = mOptions.getReconnectInterval();
        // A retry needs an active connection that has sent a Connect, a positive interval and
        // fewer than 3 earlier attempts.
        boolean needReconnect = (mActive && mPrevConnected && interval > 0 && mReconnectTime < 3);
        if (needReconnect && mMasterHandler != null) {
            mMasterHandler.removeMessages(MSG_RECONNECT);
            NeoLog.i("zpy", "scheduleReconnect MSG_RECONNECT");
            // The delay grows linearly: with an interval of 5000 ms, the first retry waits 5000
            // ms; after the handler raises mReconnectTime to 1, the next waits 10000 ms, and a
            // third waits 15000 ms.
            mMasterHandler.sendEmptyMessageDelayed(MSG_RECONNECT, (mReconnectTime + 1) * interval);
        }

        return needReconnect;
    }

    /**
     * reconnecting.
     *
     * @return whether a new connector was started.
     */
    private boolean reconnect() {
        NeoLog.d("zpy", "NeoPushSocketConnection reconnect");
        // The saved URI must have a host and a port other than -1; otherwise nothing is started
        // and false is returned.
        if (mUri.getHost() != null && mUri.getPort() != -1) {
            new NeoSocketConnector().start();
            return true;
        }
        return false;
    }

    private void connectFail(int statusCode) {
        // Errors from the reader or writer go through onClose(), so codes 2, 3 and 5 can still
        // lead to a reconnect.
        onClose(statusCode);
    }
}
