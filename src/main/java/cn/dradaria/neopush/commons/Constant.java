/*
 * Holds the shared constants: intent action names, keys for intent extras, stored entries and
 * uploaded events, client message types, a few int codes, and file names. Every field is public
 * static final, and the String and int values are compile-time constants, so other classes copy
 * them in when they are compiled; changing a value takes effect only in classes built after the
 * change. A sender and a receiver match only when both use the identical string.
 */
package cn.dradaria.neopush.commons;

/**
 * Has no methods and no state, only constant values; a class that uses it never needs an instance.
 */
public class Constant {

    /** Action for check update */
    public static final String CHECK_UPDATE_ACTION = "cn.dradaria.neopush.CHECK_UPDATE";

    /**
     * Full action names like this one and CHECK_UPDATE_ACTION carry the dotted prefix held in
     * CONTROL_APP_PACKAGES_NAME. Most keys below are bare words without it.
     */
    public static final String MORNING_WAKEUP = "cn.dradaria.neopush.MORNING_WAKEUP";
    
    /**
     * These four keys and the three below are spelled exactly like their field names. A key read
     * back must therefore use the same constant that was used to store it.
     */
    public static final String MESSAGE_PACKAGENAME_ARRAY = "MESSAGE_PACKAGENAME_ARRAY";
    public static final String MESSAGE_ID_ARRAY = "MESSAGE_ID_ARRAY";
    public static final String MESSAGE_OBJ = "MESSAGE_OBJ";  
    public static final String MESSAGE_ACK_QOS = "MESSAGE_ACK_QOS";
    
    public static final String QUERY_DATABASE_NORMAL_TIME="QUERY_DATABASE_NORMAL_TIME";
    public static final String QUERY_DATABASE_FLAG_TIME="QUERY_DATABASE_FLAG_TIME";
    public static final String SHOULD_QUERY_DATABASE = "SHOULD_QUERY_DATABASE";
    
    /**----------------------------------action for broad cast-----------*/
    public static final String RECEVE_BROAD_CAST = "RECEVE_BROAD_CAST";
    /**
     * The value differs from the field name. Code that searches for the stored text must use the
     * value, not the identifier.
     */
    public static final String SEARCH_APP = "SEARCH_APP_IN_NEOSTORE";
    public static final String CLICK_NORMAL_APP = "CLICK_NORMAL_APP_BROADCAST";
    public static final String CLICK_SDK_APP = "CLICK_SDK_APP_BROADCAST";
    public static final String PACKAGE_REPLACED = "PACKAGE_REPLACED";
    public static final String PACKAGE_REMOVED = "PACKAGE_REMOVED";
    public static final String PACKAGE_ADDED = "PACKAGE_ADDED";
    public static final String BROADCAST_ACTION = "BROADCAST_ACTION";
    public static final String PUBLISH_REC_EVENT = "PUBLISH_REC_EVENT";
    public static final String PUBLISH_COM_EVENT = "PUBLISH_COM_EVENT";
    public static final String PUBLISH_ACK_EVENT = "PUBLISH_ACK_EVENT";  
    public static final String NOTIFICATION_MESSAGE_CLICK_EVENT = "NOTIFICATION_MESSAGE_CLICK_EVENT";
    public static final String PASSTHTHROUGH_MESSAGE_CLICK_EVENT = "PASSTHTHROUGH_MESSAGE_CLICK_EVENT";
    public static final String NOTIFICATION_CLICK = "NOTIFICATION_CLICK";
    public static final String PASSTHROUGH_CLICK = "PASSTHROUGH_CLICK";
    /**
     * This is the only action in this group with the dotted prefix.
     */
    public static final String RECEIVE_MESSAGE_ACTION = "cn.dradaria.neopush.RECEIVE_MESSAGE";
    /**
     * Starts with a dot and has no package part of its own, so on its own it is not a complete
     * permission name.
     */
    public static final  String RECEIVE_MESSAGE_PERMISSION= ".permission.NUBIAPUSH_RECEIVE";
    
    
    public static final String REASON = "reason";
    /** -----------------end---------------------------------------------*/
    
    
    public static final String NUBIA_ACCOUNT_APP_NAME = "cn.dradaria.accounts";
    public static final String NUBIA_ACCOUNT_TYPE = "com.ztemt";
    public static final String NUBIA_ACCOUNT_FIELD_USER_ID = "userId";

    /**
     * Mixes camel-case values (appId, appKey) with the snake-case reg_id. Each key has to be used
     * exactly as spelled.
     */
    public static final String APPID = "appId";
    public static final String APPKEY = "appKey";
    public static final String REG_ID = "reg_id";

    /**
     * Timer, reconnect and command actions all begin with the same prefix as
     * CONTROL_APP_PACKAGES_NAME followed by a dot.
     */
    public static final String TIMER = "cn.dradaria.neopush.TIMER";
    public static final String PING_TIMER = "cn.dradaria.neopush.PING_TIMER";
    public static final String SHOW_TIMER = "cn.dradaria.neopush.SHOW_TIMER";
    public static final String RECONNECT = "cn.dradaria.neopush.RECONNECT";
    public static final String SEND_COMMAND = "cn.dradaria.neopush.SEND_COMMAND";
    /**
     * Lower-case keys from here to USE_COMMON_CONTROL are used for extras and payload fields.
     * Their values are unrelated to the action strings above.
     */
    public static final String EXTRA = "extra";
    public static final String CONTENT = "content";
    public static final String DESCRIPTION = "description";
    public static final String PACKINFO = "packinfo";
    public static final String RESULT_CODE = "result_code";
    public static final String MESSAGE_ID = "message_id";
    public static final String ZTE_MESSAGE_ID = "zte_message_id";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String COMMON_ACTION = "common_action";
    public static final String COMMON_TYPE = "common_type";
    public static final String COMMON_URI = "common_uri";
    public static final String COMMON_CLASSNAME = "common_classname";
    public static final String COMMON_EXTRA = "common_extra";
    public static final String TITLE = "title";
    public static final String PACKAGE_NAME = "package_name";
    public static final String USE_COMMON_CONTROL = "use_common_control";

    /**
     * The channel id is an ASCII key, while the channel name beside it is a non-ASCII display
     * string.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "channel_nubiapush";
    public static final String NOTIFICATION_CHANNEL_NAME = "消息中心";


    /**
     * 包名
     */
    public static final String CLIENT_PACKNAME = "client_packname";
    /**
     * APPID
     */
    public static final String CLIENT_APPID = "client_appid";
    /**
     * APPKEY
     */
    public static final String CLIENT_APPKEY = "client_appkey";
    /**
     * Its value is the lower-case form of the field name, like the three client keys above.
     */
    public static final String APP_VERSION = "app_version";

    //注册时间
    public static final String REGISTER_SET_TIME = "register_set_time";
    //取消注册
    public static final String UNREG_FLAG = "unreg_flag";
    //话题
    public static final String TOPIC_SET_TIME = "topic_set_time";
    /**
     * The stored key is "topic_get_time". It has no "last_" part, even though the field name has
     * one.
     */
    public static final String LAST_TOPIC_GET_TIME = "topic_get_time";
    public static final String TOPICS = "topics";

    //alias
    public static final String ALIAS_SET_TIME = "alias_set_time";
    public static final String ALIAS = "alias";

    /**
     * IMEI and the device-info keys that follow are separate strings. "imei" and
     * "device_info_imei" never collide.
     */
    public static final String IMEI = "imei";
    public static final String DEVICE_INFO_IMEI = "device_info_imei";
    public static final String DEVICE_INFO_DEVICE_BRAND = "device_info_device_brand";
    public static final String DEVICE_INFO_OS_VERSION = "device_info_os_version";
    public static final String DEVICE_INFO_MODEL = "device_info_model";
    public static final String DEVICE_INFO_UI_VERSION = "device_info_ui_version";
    public static final String DEVICE_INFO_SOFTWARE = "device_info_software";

    /**
     * Coordinate keys are plain words; whatever number type goes with them is chosen where they
     * are written.
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";

    public static final String COMMAND = "command";
    public static final String SET_ISDEBUG = "SET_ISDEBUG";

    /**
     * A file name string, not a key. Entries such as the two configuration times below are only
     * found if they are looked up in the same file.
     */
    public static final String SP_FILE_NAME = "nubiapush_extra";

    public static final String LAST_CONFIGURATION_CACHE_TIME = "last_configuration_cache_time";

    public static final String LAST_CONFIGURATION_GET_TIME = "last_configuration_get_time";

    /**
     * 升级
     */
    public static final String UPDATE_PATH = "Upgrade";

    /**
     * 退出
     */
    public static final String COMMAND_STOP = "COMMAND_STOP";

    public static final String START_DOWNLOAD = "start_download";
    public static final String CANCEL_DOWNLOAD = "cancel_download";
    public static final String UPDATE_VIEW = "update_view";

    /**
     * An int constant, not a key. Its meaning comes from where it is sent or compared.
     */
    public static final int PROTOCOL_VERSION = 24;

    /**
     * 打开心跳包的alarm
     */
    public static final String PING_ALARM_START = "PING_ALARM_START";
    /**
     * The start and stop values match their field names exactly.
     */
    public static final String PING_ALARM_STOP = "PING_ALARM_STOP";

    public static final String IS_ON_OPEN = "is_on_open";

    public static final String SEND_PING = "send_ping";

    public static final String WAKEUP_CONFIGURATION = "wakeup_configuration";

    /**
     * Like the neighbouring keys, its value is the lower-case form of the field name.
     */
    public static final String CAN_NOT_CONNECT_COUNT = "can_not_connect_count";

    /**
     * 心跳包状态
     */
    public static final String BEAT_HEART_RECONNECT = "BEAT_HEART_RECONNECT";
    /**
     * The heartbeat state values are identical to their field names, so the stored or logged text
     * shows the identifier directly.
     */
    public static final String BEAT_HEART_STOP = "BEAT_HEART_STOP";
    public static final String BEAT_HEART_BY_ALARM = "BEAT_HEART_BY_ALARM";
    public static final String BEAT_HEART_BY_TIMER = "BEAT_HEART_BY_TIMER";
    public static final String BEAT_HEART_NORMAL = "BEAT_HEART_NORMAL";

    //For unknown package name
    public static final String UNKNOWN = "unknown";

    /**
     * Lower-case notification and debug keys. Note that IFDEBUG ("ifdebug") and IS_DEBUG
     * ("IS_DEBUG") are different strings.
     */
    public static final String ISNUBIAPUSH_SHOW = "isnubiapush_show";
    public static final String NOTIFY_ID = "notify_id";
    public static final String NOTIFY_TYPE = "notify_type";
    public static final String NOTIFY_TIME = "notify_time";
    public static final String IFDEBUG = "ifdebug";
    public static final String DEST_PACKAGE = "dest_package";
    public static final String APP_PACKAGE = "app_package";
    public static final String NOTIFICATION = "notification";
    public static final String REPING_CHECK_TIMER = "cn.dradaria.neopush.REPING_CHECK_TIMER";
    public static final String IS_DEBUG = "IS_DEBUG";
    public static final String RESTART_PUSH_SERVICE = "cn.dradaria.neopush.RESTART_PUSH_SERVICE";

    /**
     * Same string as the "cn.dradaria.neopush." prefix used by the actions in this class, without the
     * trailing dot.
     */
    public static final String CONTROL_APP_PACKAGES_NAME = "cn.dradaria.neopush";

    /**
     * An inner class that is not declared static. Its fields are still compile-time constants, so
     * they can be read as Constant.ClientMessageType.X without any instance.
     */
    public class ClientMessageType {
        public static final String REGISTER_APP = "register_app";
        public static final String UNREGISTER_APP = "unregister_app";
        public static final String ACTIVE = "active";
        public static final String SHOW = "show";
        public static final String DELETE = "delete";
        /**
         * The only camel-case value in this group; the others use snake case.
         */
        public static final String GET_TOPICS = "getTopics";
        /**
         * The value is "send_click", which differs from the field name, and only the value is what
         * travels.
         */
        public static final String SEND_CLECK = "send_click";
        public static final String SET_TOPIC = "set_topic";
        public static final String UNSET_TOPIC = "unset_topic";
        public static final String SET_ALIAS = "set_alias";
        public static final String DOWN = "down";

    }

    public static final String SHOW_ON_NOTIFICATION_BAR="show_on_notification_bar";
    public static final String INSTALL_AUTO = "install_auto";
    
    //upload events 
    public static final String UPLOAD_END_TIME = "end_time";
    /**
     * Same string as MESSAGE_ID, so the two fields name the same key wherever both are used.
     */
    public static final String UPLOAD_MESSAGE_ID="message_id";
    public static final String UPLOAD_MESSAGE_PACKAGE_NAME="message_package_name";
    public static final String UPLOAD_NOTIFI_PACKAGE_INSTALL="package_install";
    public static final String UPLOAD_NOTIFI_EVENT="msg_event_name";
    /**
     * The value does not follow from the field name; the event name sent is exactly this string.
     */
    public static final String UPLOAD_EVENT_NAME = "breathicon";
    public static final String UPLOAD_ICON_SHOW_TYPE = "icon_show_type";
    public static final String MARKET_APP_ID = "market_app_id";
    
    /**
     * A second int constant, inlined into callers like PROTOCOL_VERSION.
     */
    public static final int SDK_VERSION = 214;
    
    /**
     * Event and field names for pushed-message reporting. Except requestId, all are snake case
     * starting with push_.
     */
    public static final String REQUEST_ID = "requestId";
    public static final String PUSH_MESSAGE_ACK = "push_message_ack";
    public static final String PUSH_MESSAGE_NOTIFY = "push_message_begin_show";
    public static final String PUSH_MESSAGE_SHOW = "push_message_show";
    public static final String PUSH_MESSAGE_CLICK= "push_message_click";
    public static final String PUSH_DEVICE_INFO = "push_device_info";
    public static final String PUSH_MSG_ID = "push_message_id";
    public static final String PUSH_MSG_QOS = "push_message_qos";
    public static final String PUSH_MSG_RETCODE = "push_message_retcode";
    public static final String PUSH_APP_REGISTER = "push_app_register";
    public static final String PUSH_APP_UNREGISTER = "push_app_unregister";
    public static final String PUSH_APP_ACTIVE = "push_app_active";
    public static final String PUSH_APP_PROFILE = "push_app_profile";
    public static final String PUSH_APP_TOPIC = "push_app_topic";
    public static final String PUSH_APP_ALIAS = "push_app_alias";
    public static final String PUSH_APP_START = "push_app_start";
    public static final String PUSH_APP_REGID = "push_app_regid";
    public static final String PUSH_UNREGISTER_REASON = "push_unregister_reason";
    public static final String EXTRA_INTENT_URI = "intent_uri";
    public static final String EXTRA_WEB_URI = "web_uri";
    
    /**
     * Download extras, plus file-name prefixes for registration and crash files.
     */
    public static final String EXTRA_DOWNLOAD_URI = "download_uri";
    public static final String EXTRA_DOWNLOAD_PKG = "download_package";
    public static final String REG_FILE_NAME = "reg_apps";
    public static final String CRASH_FILE_NAME_HEAD = "neoPushCrash";
    /**
     * The four type codes are 1, 2, 4 and 8, each a single distinct bit, so OR-ing any subset of
     * them gives a unique value.
     */
    public static final int TYPE_NOTIFIED_BUT_NOT_CLICKED = 4;
    public static final int TYPE_UNNOTIFIED = 2;
    public static final int TYPE_CLICKED = 8;
    public static final int TYPE_PASS_THROUGH = 1;
    public static final String  MESSAGE_TYPE= "message_type";
    public static final String  MESSAGE_NUM= "message_num";
    public static final String  MESSAGE_SUB_TYPE= "message_sub_type";
    public static final String  MESSAGE_RETURN_CODE= "message_return_code";
    /**
     * These values are mixed case and match their field names, except SaveSDK below, whose value
     * is "SaveSdkVersion".
     */
    public static final String SetDeviceTime = "SetDeviceTime";
    public static final String SaveDeviceID = "SaveDeviceID";
    public static final String SaveReg = "SaveReg";
    public static final String SaveCrashLog= "SaveCrashLog";
    public static final String DWNL_PACKAGE_NAME = "dwnl_package_name";
    public static final String DWNL_LABLE_NAME="dwnl_lable_name";
    public static final String SaveSDK = "SaveSdkVersion";
    public static final String SAVE_TICKET_INFO = "save_ticket_info";
    public static final String TICKET_TIME = "ticket_time";
    public static final String TICKET_CONTENT = "ticket_content";
    /**
     * The stored key is "relate_id", which differs from the field name.
     */
    public static final String DEVICE_ID = "relate_id";
    public static final String IS_CLICK= "isclick";
    public static final String CHECK_UPGRADE_TIME = "check_upgrade_time";
    public static final String OVERDATE_TIME = "overdate_time";
    public static final String NOTIFICATION_ID = "notification_id";
}
