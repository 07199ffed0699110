/*
 * Content provider that does its work only in call(); the standard query, insert, update, delete
 * and type overrides return null or 0. For "fancyAction" it reads a message id from the extras and
 * sends a show or click command to the push service component as a service intent. For
 * "switchAction" it reads or stores a per-account switch value through MessageDbHelper. The reply
 * is a Bundle that holds a boolean under the method name: true when the request ran, and false
 * when required input is missing.
 */
package cn.dradaria.neopush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.database.MessageDbHelper;

public class FanIconAckProvider extends ContentProvider {
    /**
     * Method name for the show/click branch in call().
     */
    private static final String METHOD = "fancyAction";
    private static final String TAG = "FanIconAckProvider";
    
    /**
     * Method name for the per-account switch branch in call().
     */
    private static final String SWITCH_METHOD="switchAction";
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    
    
    /**
     * Dispatches first on method and then on arg; a method or arg that matches no branch does
     * nothing and still reports true.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String error = null;
        //判断传过来的参数信息
        if (extras == null || TextUtils.isEmpty(method) || TextUtils.isEmpty(arg)) {
            result.putBoolean(method, false);
            error = "method arg extras not null";
            NeoLog.e(TAG, error);
            return result;
        }
        NeoLog.d(TAG, "method:" + method+  ",arg:" + arg);
        
        //相应fancy点赞点击的操作
        if (METHOD.equals(method)) {
            // A default of -1 marks an absent messageid; an absent ztemessageid becomes an empty
            // string and is still forwarded.
            long msgid = extras.getLong("messageid", -1);
            String ztemsgid = extras.getString("ztemessageid", "");
            NeoLog.d(TAG, "msgid:" + msgid);
            
            // This return adds no flag, so the caller gets an empty Bundle here rather than false.
            if (-1 == msgid) {
                error = "msgid not null";
                NeoLog.e(TAG, error);
                return result;
            } else {
                // "click" is sent as the command "send_click", and "show" is sent unchanged; any
                // other arg sends nothing.
                if ("click".equals(arg)) {
                    sendShowClick(ztemsgid, msgid, "send_click");
                } else if ("show".equals(arg)) {
                    sendShowClick(ztemsgid, msgid, "show");
                }
            }
        } 
        //相应对消息开关的操作
        else if(SWITCH_METHOD.equals(method)){
            if("getswitch".equals(arg)){
                String uid = extras.getString("account", "");
                NeoLog.d(TAG, "getswitch uid:" + uid);
                if(TextUtils.isEmpty(uid)){
                    result.putBoolean(method, false);
                    error = "uid not null";
                    NeoLog.e(TAG, error);
                    return result;
                }
                int swt = MessageDbHelper.getSwitchByUId(getContext(), uid );
                NeoLog.d(TAG, "getswitch swt:" + swt);
                // Example: when the lookup returns -1, status 1 is reported; a stored 0 is
                // reported as 0.
                result.putInt("status", (swt==-1)?1:swt); //如果查不到则认为消息是开启的
                result.putString("account", uid);
            }else if("setswitch".equals(arg)){
                String uid = extras.getString("account", "");
                int swt = extras.getInt("status", -1);
                NeoLog.d(TAG, "setswitch uid:" + uid + ",swt:" + swt);
                // Both defaults mark absence, so the caller must supply both account and status
                // before anything is cached.
                if(TextUtils.isEmpty(uid) || -1 == swt){
                    result.putBoolean(method, false);
                    error = "uid or swt not null";
                    NeoLog.e(TAG, error);
                    return result;
                }
                // The helper takes the switch value before the uid.
                MessageDbHelper.cacheNewSwitch(getContext(),  swt,uid);
            }
        }
        
        
        // Reached by every branch that did not return early, including unmatched method or arg
        // values.
        result.putBoolean(method, true);
        return result;

    }
    
    
    /**
     * 向推送服务发送展示/点击命令
     */
    private void sendShowClick(String ztemsgid, long msgid, String command) {
        // The ids are copied under new key names, message_id and zte_message_id, which the log
        // line and the outgoing intent use.
        Bundle extras = new Bundle();
        extras.putLong("message_id", msgid);
        extras.putString("zte_message_id", ztemsgid);
        sendShowClickMessage(PushApplication.getContext(), extras, command);
    }
    private static void sendShowClickMessage(Context context, Bundle extras,
            String command) {
        try {
            NeoLog.i("MessageHandleService sendShowMessage "
                    + "messageid" + "=" + extras.getLong("message_id"));
            // An explicit intent: the action is combined with the component that AppUtil resolves,
            // so startService targets that service.
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil
                    .getPushServiceComponentName(context.getApplicationContext()));
            Bundle data = new Bundle();
            data.putString("command", command);
            data.putAll(extras);
            intent.putExtras(data);
            // Any exception here is caught and only printed, so call() still returns true to its
            // caller.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
