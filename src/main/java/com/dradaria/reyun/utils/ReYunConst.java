/*
 * Holds the SDK's shared constants: server domains and API paths, response codes, record states,
 * preference keys, limits and timing values. Policy and Switch are bit flags meant to be combined
 * with | and tested with &; for example, ONLY_WIFI | UPLOAD_BATCH gives 1 | 8 = 9.
 */
package com.dradaria.reyun.utils;

import com.dradaria.reyun.sdk.ReYunSDK;

public interface ReYunConst {

    interface Domain {
        String RELEASE = "https://api-data.example";
        String TEST = "http://api-data-test.example";
        String DEV = "http://api-data-test.example";
        String DEBUG = "http://api-data-test.example";
    }

    interface NubiaResponseCode {
        int SUCCESS = 0;
        int ERROR_PARAM = 1001;
        int ERROR_UP_TIME = 1002;
        int ERROR_CHECK_SUM = 1003;
    }

    interface NubiaAPI {
        String CHECK_WHITE = "/stat/check_white.do";
        String FETCH_TIME = "/stat/fetch_sys_time.do";
        String FETCH_POLICY = "/stat/fetch_report_policy.do";
        String UPLOAD_DATA = "/stat/upload_data.do";
    }

    interface DataStatus {
        int NONE = -1;
        int NORMAL = 0;
        int SENDING = 1;
    }

    interface Policy {
        int ONLY_WIFI = (1 << 0);
        int UPLOAD_IMMEDIATELY = (1 << 1);
        int UPLOAD_WHEN_STARTUP = (1 << 2);
        int UPLOAD_BATCH = (1 << 3);
        int UPLOAD_INTERVAL = (1 << 4);
        int UPLOAD_WHEN_QUIT = (1 << 5);
        int IS_DEBUG = (1 << 6);
    }

    interface Switch {
        int WHITE_LIST = 1 << 0;
        int SDK_UPLOAD = 1 << 1;
        int CC_UPLOAD = 1 << 2;
        int AUDIT = 1 << 3;
    }

    String SDK_NAME = "nubia.reyun";
    String SDK_VERSION = "1.6.1_05191";
    /**
     * Set at interface initialization from the SDK class's simple name rather than from a literal.
     */
    String TAG = ReYunSDK.class.getSimpleName();
    String STR_PHONE = "phone";
    String STR_TABLET = "table";
    String STR_START_TIME = "start_time";
    String STR_END_TIME = "end_time";
    String STR_DURATION = "duration";
    String STR_UNKNOWN = "unknown";
    String STR_CONTEXT = "context";
    String NUBIA_API_VERSION = "V1.0.2";
    String STR_POST_BATCH_TIME = "post_batch_time";
    String STR_AUDIT_TIME = "audit_time";
    String STR_FETCH_TIME = "fetch_time";
    String KEY_AES_PUBKEY = "pubpsw";
    String KEY_AES_PUBVER = "pubver";
    int RESEND_STARTUP_INTERVAL = 30 * 1000;
    String KEY_TRACK_COUNT = "tc";
    String KEY_UUID = "uuid";
    String KEY_ALREADY_INSTALLED = "ai";
    String STR_SESSION = "session";

    String KEY_POLICY = "p";
    String KEY_POLICY_COUNT = "p_count";
    String KEY_POLICY_TIME = "p_time";

    String KEY_SESSION_START_TIME = "sst";


    /**
     * Counts seconds, as its name says: 6 * 60 * 60 = 21600, which is six hours.
     */
    int DEFAULT_INTERVAL_SECONDS = 6 * 60 * 60;

    int MAX_TRACK_COUNT_ONCE = 500;
    int MAX_TRACK_COUNT_ONE_DAY = 10000;

    String STR_SWITCH = "switch";


    int POST_BATCH_MIN_INTERVAL = 60 * 1000;
    /**
     * Evaluates to 10,800,000, half of 21600 * 1000; the int product stays within range.
     */
    int AUDIT_MIN_INTERVAL = 21600 * 1000 / 2;
    /**
     * 24 * 3600 * 1000 = 86,400,000, which still fits in an int.
     */
    int FETCH_MIN_TIME = 24 * 3600 * 1000;

    /**
     * 4 * 24 * 3600 = 345,600 seconds, which is four days.
     */
    int DATABASE_EXPIRED_SECONDS = 4 * 24 * 3600;

    long SESSION_END_LIMIT = 30 * 1000;
    String REYUN_STORE_PREFERENCE = "ry";
    String REYUN_STORE_DS_PREFERENCE = "ds";
    /**
     * The L suffix makes the product a long: 300,000.
     */
    long RETRY_DELAY = 5 * 60 * 1000L;
    int RETRY_COUNT_LIMIT = 2;

    String MOST_EFFORT_PROVIDER = "content://cn.dradaria.trafficpush/mosteeffort";

    String KEY_DEVICEID_TYPE = "p_did_type";

    String STR_AES_KEY_DEFAULT = "MIGfMA0GCSaILGt4QIVDKIQAV8TOEGESwZRZxGFC7j3PItuuetVvKR2uPqPqeTOxL2GMJWejjxigQ3ZCVVyAc+PXw9jDmNTtPDQHmYKU65pAR6aNBvWfk9EI+qqoy5ve5HnjolMgsYmmu3vfuyLREoFA2FTV8pxDqGAP42t81fwQO0tcdXPPxifa5+19YeTYOojPA3nIhRrckiq+AoKBPVQN";
    int STR_AES_KEY_DEFAULT_VERSION = 1;
    int STR_AES_TRAFFIC_VERSION_CODE = 30;
    int CONNECT_TIMEOUT = 30 * 1000;
    int READ_TIMEOUT = 30 * 1000;
    String encryptVersion = "1.0";
    boolean IS_DATA_ENCRYPT = false;

    String KEY_RESUME_TIME = "rt";
    String KEY_PAUSE_TIME = "pt";

    int REQUEST_READ_PHONE_CODE = 0xabcdef;
}
