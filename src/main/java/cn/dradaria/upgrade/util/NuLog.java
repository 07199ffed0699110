/*
 * Formats log messages as the target in square brackets followed by the text. d and iDebug do so
 * only when the static DEBUG flag, set through debug(), is true, while e, i and w do so on every
 * call.
 */
package cn.dradaria.upgrade.util;

public class NuLog {
    private static final String TAG = "AppUpgrade";

    private static boolean DEBUG = false;
    public static void d(String target, String msg) {
    	if(DEBUG)getMsg(target,msg);
    }
    public static void debug(boolean debug){
    	DEBUG = debug;
    }
    public static void e(String target, String msg) {
    	getMsg(target,msg);
    }

    private static String getMsg(String target, String msg){
    	return "["+target+"]"+msg;
    }
    public static void i(String target, String msg) {
    	getMsg(target,msg);
    }

    public static void iDebug(String target, String msg) {
        if(DEBUG)getMsg(target,msg);
    }

    public static void w(String target, String msg) {
    	getMsg(target,msg);
    }
}
