package cn.dradaria.neopush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.neopush.commons.Constant;

/**
 * The push client's saved state: the ticket with the time it was requested (prefs
 * Constant.SAVE_TICKET_INFO), and this app's reg id (prefs Constant.REG_FILE_NAME).
 */
public class SDKPrefEditor {

    private static SharedPreferences ticketInfo(Context context) {
        return context.getSharedPreferences(Constant.SAVE_TICKET_INFO, Context.MODE_MULTI_PROCESS);
    }

    /**
     * @return the saved ticket answer, or "" when there is none.
     */
    public static String getTicket(Context context) {
        return ticketInfo(context).getString(Constant.TICKET_CONTENT, "");
    }

    public static void saveTicket(Context context, String ticket) {
        ticketInfo(context).edit().putString(Constant.TICKET_CONTENT, ticket).commit();
    }

    public static void clearTicket(Context context) {
        ticketInfo(context).edit().remove(Constant.TICKET_CONTENT).remove(Constant.TICKET_TIME).commit();
    }

    /**
     * @return when the saved ticket was requested (ms), or 0.
     */
    public static long getTicketTime(Context context) {
        return ticketInfo(context).getLong(Constant.TICKET_TIME, 0);
    }

    public static void saveTicketTime(Context context, long time) {
        ticketInfo(context).edit().putLong(Constant.TICKET_TIME, time).commit();
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(Constant.REG_FILE_NAME, Context.MODE_PRIVATE)
                .getString(Constant.REG_ID, null);
    }

    public static void saveRegId(Context context, String regId) {
        context.getSharedPreferences(Constant.REG_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.REG_ID, regId).commit();
    }
}
