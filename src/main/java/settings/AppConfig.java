/*
 * Holds fixed client settings: language "zh-CN", one retry, and 20000 for both timeouts. They are
 * reached through one lazily created instance, and there are no setters, so the values never
 * change.
 */
package settings;

public class AppConfig {
    private static AppConfig instance;

    private String language = "zh-CN";
    private int retryCount = 1;
    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    private AppConfig() {
        // 单例模式
    }

    /**
     * 获取单例实例
     * @return AppConfig单例
     */
    public static AppConfig getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
    /**
     * 连接超时时间
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 语言设置
     * @return 语言代码
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 重试次数
     * @return 重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 读取超时时间
     */
    public int getReadTimeout() {
        return readTimeout;
    }
}
