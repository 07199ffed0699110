/*
 * Holds connection timing values in milliseconds; HttpClient reads the connect and read timeouts
 * in openConnection.
 */
package account2;

import java.util.concurrent.TimeUnit;

public class TimeoutConfig {
    private int connectTimeout;
    private int readTimeout;
    private int retryTimes;

    /**
     * 默认的超时设置 10 秒连接超时，10秒 读取超时 时间，不重试
     */
    public TimeoutConfig() {
        // Ten seconds convert to 10000 ms for both timeouts, and a retryTimes of 0 means no retry.
        this.connectTimeout = (int) TimeUnit.SECONDS.toMillis(10);
        this.readTimeout = (int) TimeUnit.SECONDS.toMillis(10);
        this.retryTimes = 0;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

 

    @Override
    public String toString() {
        return "connectTimeout:" + connectTimeout + " | readTimeout:"
                + readTimeout + " | retryTimes:" + retryTimes;
    }

}
