/*
 * Carries the tunable settings for a push socket, each field starting at its default and read
 * through getters. The copy constructor takes every field that has a setter; maxAllocateSize and
 * connectLostTimeDis have no setter, so every instance holds their defaults.
 */
package cn.dradaria.neopush.protocol;

public class NeoPushSocketOptions {

    /**
     * Initial capacity in bytes of the reader's frame buffer, 65536 by default.
     */
    private int mMaxPayloadSize = 64 * 1024;

    /* 最大的内存申请空间 */
    private long maxAllocateSize = 2 * 1024 * 1024;
    /* 空转最大时间 */
    private long connectLostTimeDis = 3 * 60 * 1000;

    private boolean mTcpNoDelay = true;

    private int mSocketReceiveTimeout = 200;

    private int mSocketConnectTimeout = 6000;

    private boolean mValidateIncomingUtf8 = true;

    private int mReconnectInterval = 5000;

    public NeoPushSocketOptions() {

    }


    public NeoPushSocketOptions(NeoPushSocketOptions options) {
    	mMaxPayloadSize = options.mMaxPayloadSize;
    	mTcpNoDelay = options.mTcpNoDelay;
    	mSocketReceiveTimeout = options.mSocketReceiveTimeout;
    	mSocketConnectTimeout = options.mSocketConnectTimeout;
    	mValidateIncomingUtf8 = options.mValidateIncomingUtf8;
    	mReconnectInterval = options.mReconnectInterval;
    }


    public long getConnectLostTimeDis() {
        return connectLostTimeDis;
    }


    public long getMaxAllocatesize() {
        return maxAllocateSize;
    }


    public int getMaxPayloadSize() {
        return mMaxPayloadSize;
    }


    public int getReconnectInterval() {
        return mReconnectInterval;
    }

    public int getSocketConnectTimeout() {
        return mSocketConnectTimeout;
    }

    public int getSocketReceiveTimeout() {
        return mSocketReceiveTimeout;
    }

    public boolean getTcpNoDelay() {
        return mTcpNoDelay;
    }


    /**
     * No range check here; the reader allocates its frame buffer at exactly this size, so a
     * negative value makes ByteBuffer.allocate throw when the reader is built.
     */
    public void setMaxPayloadSize(int maxPayloadSize) {
        mMaxPayloadSize = maxPayloadSize;
    }


    public void setReconnectInterval(int reconnectInterval) {
        mReconnectInterval = reconnectInterval;
    }

    /**
     * Negative timeouts are ignored and the previous value is kept; zero is accepted.
     */
    public void setSocketConnectTimeout(int timeout) {
        if (timeout >= 0) {
            mSocketConnectTimeout = timeout;
        }
    }

    public void setSocketReceiveTimeout(int timeout) {
        if (timeout >= 0) {
            mSocketReceiveTimeout = timeout;
        }
    }

    public void setTcpNoDelay(boolean on) {
        mTcpNoDelay = on;
    }

}
