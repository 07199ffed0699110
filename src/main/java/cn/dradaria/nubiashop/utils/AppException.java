/*
 * A checked exception that tags a wrapped failure with a type byte (Volley, IO, runtime, JSON or
 * app operation), an int code and an optional description, and is created only through the static
 * factories. makeToast turns app-operation and Volley failures into short toasts; the other types
 * show nothing.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import app.ui2.ToastUtil;

public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final byte TYPE_VOLLEY = 0x01;

    public static final byte TYPE_IO = 0x02;

    public static final byte TYPE_RUN = 0x03;

    public static final byte TYPE_JSON = 0x04;

    public static final byte TYPE_APP_OPERATE = 0x05;

    private byte type;
    /**
     * Stays -1 for every factory except appOperate, which stores the caller's code.
     */
    private int code = -1;

    /**
     * Set only by appOperate(code, description); null in every other case.
     */
    private String description;

    private AppException(byte type, int code, Exception excp) {
        super(excp);
        this.type = type;
        this.code = code;
    }

    private AppException(byte type, int code, String description, Exception excp){
        super(excp);
        this.type = type;
        this.code = code;
        this.description = description;
    }

    public static AppException appOperate(int code){
        // No cause is attached to app-operation errors created here.
        return new AppException(TYPE_APP_OPERATE, code, null);
    }

    public static AppException appOperate(int code, String description){
        return new AppException(TYPE_APP_OPERATE, code, description, null);
    }

    public static AppException io(Exception excp) {
        // Both IOException branches give the same TYPE_IO result. Anything that is not an
        // IOException is classed as TYPE_RUN through run.
        if(excp instanceof UnknownHostException || excp instanceof ConnectException) {
            return new AppException(TYPE_IO, -1, excp);
        }else if(excp instanceof IOException){
            return new AppException(TYPE_IO, -1, excp);
        }
        return run(excp);
    }

    public static AppException json(Exception excp) {
        return new AppException(TYPE_JSON, -1, excp);
    }

    public static AppException run(Exception excp) {
        return new AppException(TYPE_RUN, -1, excp);
    }

    public static AppException volley(VolleyError error) {
        return new AppException(TYPE_VOLLEY, -1, error);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public void makeToast(Context context) {
        // getType widens the byte to int, which still matches the byte case labels. JSON, IO and
        // runtime types fall through the switch without a toast.
        switch (getType()) {
            case TYPE_APP_OPERATE:
                dealWithErrorCode();
                break;
            case TYPE_VOLLEY:
                ToastUtil.showXToast("network error", Toast.LENGTH_SHORT);
        }
    }

    private void dealWithErrorCode() {
        String msg;
        switch (code){
            // Only code 10001 has its own message; every other code, including -1, shows the
            // generic net error text.
            case 10001:
                msg = "params error";
                break;
            default:
                msg = "net error";
                break;
        }
        ToastUtil.showXToast(msg, Toast.LENGTH_SHORT);
    }
}
