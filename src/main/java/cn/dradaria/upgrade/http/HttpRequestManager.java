/*
 * Asks the update server whether a newer app version exists. The asynchronous path collects device
 * info with InfoCollect, posts it encrypted through HttpUtils.post, parses the reply with
 * VersionDataParser and reports the outcome to an IGetVersionListener; a synchronous variant
 * returns the same ResultInfo directly. Only the latest asynchronous check is kept, because
 * starting one cancels the task before it.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.parser.VersionDataParser;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.IOException;

public class HttpRequestManager {

    public static final String TAG = "HttpRequestManager";

    private AsyncTask<Object, Object, ResultInfo> mHttpRequesTask;

    private synchronized void getVersion(final Context context, final String appId, final String key,
            final IGetVersionListener listener, final boolean isConfig) {
        // cancel(true) may interrupt the running worker; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so the old listener is never called.
        if (mHttpRequesTask != null) {
            mHttpRequesTask.cancel(true);
        }
        mHttpRequesTask = new AsyncTask<Object, Object, ResultInfo>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                // doInBackground returns null when device info could not be built or the task was
                // cancelled; no listener method is called then.
                if (null == result || listener == null) {
                    NuLog.e(TAG, "getVersion result null.");
                    return;
                }
                // Code 0 with an update flag gives onGetNewVersion, code 0 without it gives
                // onGetNoVersion, and any other code (1000, 1001, 2004) goes to onError.
                if (result.erorCode == 0
                        && result.versionData.isUpdate()) {
                    listener.onGetNewVersion(result.versionData);
                } else if (result.erorCode == 0) {
                    listener.onGetNoVersion();
                } else {
                    listener.onError(result.erorCode);
                }
            }

            @Override
            protected ResultInfo doInBackground(Object... params) {
                ResultInfo result = new ResultInfo();
                PostApkInfo info = InfoCollect.getPostApkInfo(context);
                if (info == null) {
                    NuLog.e(TAG, "create PostApkInfo instance fail.");
                    return null;
                }
                // Checked after collecting device info and before the network post, so a cancel
                // during collection skips the request.
                if (isCancelled()) {
                    return null;
                }
                String resultStr = null;
                try {
                    String getVersionUrl = null;
                    if (isConfig) {
                        getVersionUrl = HttpConstants.getVersionURLWithConfig();
                    } else {
                        getVersionUrl = HttpConstants.getCheckVersionURL();
                    }
                    resultStr = HttpUtils.post(
                            getVersionUrl,
                            info.getEncryptParams(appId, key), appId, key);
                    NuLog.d(TAG, "(respone)" + resultStr);
                    // HttpUtils returns this marker when the server answers status 599; it is
                    // mapped to 2004 before parsing.
                    if (resultStr != null && resultStr.equals(HttpUtils.SERVER_BUSY)) {
                        result.erorCode = 2004;
                        NuLog.w(TAG, "(error) server_busy");
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    NuLog.w(TAG, "(error) net error");
                    // Any I/O failure, including the 5 s connect or read timeouts in HttpUtils,
                    // becomes 1000.
                    result.erorCode = 1000;
                    return result;
                }
                VersionData versionInfo = VersionDataParser.parse(resultStr);
                if (versionInfo == null) {
                    // A reply the parser rejects becomes 1001; on success the code is set to 0
                    // explicitly.
                    result.erorCode = 1001;
                    NuLog.w(TAG, "parse VersionData error");
                } else {
                    result.versionData = versionInfo;
                    result.erorCode = 0;
                }
                return result;
            }
        };

        // The thread-pool executor lets this check run in parallel instead of queuing behind other
        // AsyncTasks; the Object argument is not read.
        mHttpRequesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Blocking variant that runs on the caller's thread and always uses the check-version URL. It
     * has no server-busy check, so the marker string is handed to the parser, and it returns null
     * when info is null.
     */
    protected ResultInfo getVersion(PostApkInfo info, String appId, String key) {
        if (info == null)
            return null;
        String resultStr = null;
        ResultInfo result = new ResultInfo();
        try {
            resultStr = HttpUtils.post(HttpConstants.getCheckVersionURL(),
                    info.getEncryptParams(appId, key), appId, key);
            NuLog.d(TAG, "JsonResult:" + resultStr);
        } catch (IOException e) {
            e.printStackTrace();
            result.erorCode = 1000;
            return result;
        }
        VersionData versionInfo = VersionDataParser.parse(resultStr);
        if (versionInfo == null) {
            result.erorCode = 1001;
        } else {
            result.versionData = versionInfo;
        }
        return result;
    }

    /**
     * The public entry always uses the plain check-version URL, never the config URL.
     */
    public synchronized void getVersion(final Context ctx, final String appId, final String key,
            final IGetVersionListener listener) {
        getVersion(ctx, appId, key, listener, false);
    }

    /**
     * erorCode 0 means success only together with a non-null versionData.
     */
    public class ResultInfo {

        public int erorCode = 0;

        public VersionData versionData = null;
    }

}
