/*
 * Runs shop requests off the caller's thread on one shared cached thread pool. submitRequest wraps
 * its arguments in a RequestTask, and the task's run passes them to loadFromCache. loadFromCache
 * reads a response body from a file on external storage named after the request code and parses it
 * with the supplied parser. It then reports on the pool thread: through onComplete when the parser
 * code is 0, and through onError for any other code or when the file is missing or unreadable.
 */
package cn.dradaria.nubiashop.controler;

import android.os.Environment;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import app.parser.BaseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

    /**
     * Volatile so the double-checked locking in getInstance never gives another thread a reference
     * to a half-built executor.
     */
    private static volatile RequestExecutor instance;

    private ExecutorService executor;

    private RequestExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static RequestExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    private class RequestTask implements Runnable {

        private String url;
        private String requestCode;
        private ApiParams params;
        private ResponseCallback callback;
        private BaseParser parser;

        public RequestTask(String url, String requestCode, ApiParams params, BaseParser parser,
                ResponseCallback cb) {
            this.url = url;
            this.requestCode = requestCode;
            this.params = params;
            this.parser = parser;
            this.callback = cb;
        }

        @Override
        public void run() {
            loadFromCache(url, requestCode, params, callback, parser);
        }
    }

    public void loadFromCache(String url, String requestCode, ApiParams params,
            ResponseCallback cb, BaseParser parser) {
        // params must not be null: this line runs outside the try, so a null would throw on the
        // pool thread and no callback would fire.
        LogUtils.error("post requestCode:" + requestCode + "++++params+++++" + params.toString());
        // For the request code get_address, the file read is shoptest/get_address under the
        // external storage root.
        String path = Environment.getExternalStorageDirectory().getPath() + "/shoptest/" + requestCode;
        String data;
        AppException appex = null;

        File f = new File(path);
        if (f.exists()) {
            try {
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                FileInputStream is = new FileInputStream(path);
                int charRead;

                while ((charRead = is.read(buffer)) != -1) {
                    sb.write(buffer, 0, charRead);
                }
                is.close();
                // Decoded once, whole, so a character split between two reads stays intact.
                data = sb.toString("UTF-8");

                parser.parse(data);
                LogUtils.error("res code:" + parser.getCode());
                if (parser.getCode() == 0) {
                    cb.onComplete(parser.getData(), requestCode);
                } else {
                    cb.onError(AppException.appOperate(parser.getCode()), requestCode);
                }
                // Returning here stops the shared onError below from also firing. An exception
                // thrown by a callback inside the try is still caught, so that callback then gets
                // onError as well.
                return;
            } catch (Exception e) {
                appex = AppException.io(e);
            }
        } else {
            LogUtils.error("file not exits" + path);
            appex = AppException.appOperate(-1);
        }
        cb.onError(appex, requestCode);

    }

    public void submitRequest(String url, String requestCode, ApiParams params, BaseParser parser, ResponseCallback cb) {
        executor.submit(new RequestTask(url, requestCode, params, parser, cb));
    }

}
