/*
 * Downloads an update package over HTTP on a background AsyncTask into a ".temp" file, and resumes
 * with a Range header when that file already exists. doDownLoad cancels any current task and
 * starts a new one. The task records the network type, then runs handleDownload, which calls
 * doApkDownLoad and retries IO failures after a pause. A response with content type
 * "application/ausp" is streamed to disk and renamed when done; any other 200 body is read as a
 * JSON error. A server code of 2005 leads to tryDownSignKeyUseless, which asks for version info
 * again and downloads once more through the same request. Progress and failures reach the caller
 * through mRequest.mState and the IDownLoadListener callbacks.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one current DownLoadTask in mDownLoadTask; cancel, doDownLoad and releaseDownload all act
 * on that field.
 */
public class HttpDownLoader {
    public static final String TAG = "HttpDownLoader";
    private Context mContext;

    /**
     * The ERROR_* values are internal return codes of doApkDownLoad and handleDownload; the
     * numbers passed to onDownloadError (1000, 1004, 1007, 1008, 2004, 2005) are a separate set.
     */
    private static final int ERROR_SPACE_NOTENOUGH = 1;
    private static final int ERROR_DNSHIJACK_DOUBT = 2;
    // 补丁签名不允许
    private static final int ERROR_SIGNKEY_USELESS = 3;
    private static final int ERROR_NET = 4;
    private static final int ERROR_HTTP_OTHER = 5;
    private static final int ERROR_IO_EXCEPTION = 6;
    private static final int ERROR_CANCEL_PAUSE = 7;
    private static final int ERROR_FILESYSTEM_ERROR = 8;
    /**
     * Extra attempts allowed after an IO failure; with 2, doApkDownLoad runs at most three times
     * in a row on IO errors, counted over the whole task.
     */
    private static final int RECONNECT_TIME = 2;
    /**
     * Milliseconds slept between IO retries; this is not the connect or read timeout set on the
     * connection.
     */
    private static final int IO_TIME_OUT = 3500;
    private DownLoadTask mDownLoadTask;
    /**
     * Used only by tryDownSignKeyUseless, for the repeat version query.
     */
    HttpRequestManager mHttpRequestManager = new HttpRequestManager();

    public HttpDownLoader(Context context) {
        mContext = context;
    }

    /**
     * cancel(true) also interrupts the worker thread; the work stops at its next isCancelled
     * check, and onCancelled then reports a pause. Does nothing before the first doDownLoad.
     */
    public void cancel() {
        if (mDownLoadTask != null) {
            mDownLoadTask.cancel(true);
        }
    }

    /**
     * Any earlier task is cancelled before the field is replaced, but cancellation is cooperative,
     * so the old task may still run until its next isCancelled check.
     */
    public void doDownLoad(DownloadRequest request, IDownLoadListener listener, String authId,
            String authKey) {
        if (mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
        mDownLoadTask = new DownLoadTask(request, listener, authId, authKey);
        // The thread pool executor lets this task run in parallel with other AsyncTasks rather
        // than wait in the serial queue; the Object argument is never read by doInBackground.
        mDownLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());

    }

    /**
     * Has the same effect as cancel: the current task is cancelled with interruption.
     */
    public void releaseDownload() {
        if (mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
    }

    /**
     * Listener callbacks are made directly from the background thread during the download, not
     * through publishProgress; only onCancelled runs on the main thread.
     */
    private class DownLoadTask extends AsyncTask<Object, Object, Object> {
        private IDownLoadListener mListener;
        private DownloadRequest mRequest;
        /**
         * Network type captured when the task starts (0 mobile, 1 wifi, -1 none); handleDownload
         * compares it with the current network to decide on retries.
         */
        private int mNetWork = -1;
        private boolean mNeedReconnect = true;
        /**
         * Never reset, so retries already used by the first handleDownload call also count against
         * the second call made from tryDownSignKeyUseless.
         */
        private int mReconnectTime = 0;
        private String mAuthId;
        private String mAuthKey;

        public DownLoadTask(DownloadRequest request, IDownLoadListener listener, String authId,
                String authKey) {
            mRequest = request;
            mListener = listener;
            mAuthId = authId;
            mAuthKey = authKey;
        }

        public void releaseDownload() {
            cancel(true);
        }

        @Override
        protected Object doInBackground(Object... params) {
            String url = mRequest.getUrl();
            // Mobile is checked first, so when both wifi and mobile report connected, mNetWork
            // becomes 0.
            if (CommonUtils.getInstance().isMobileConnected(mContext)) {
                mNetWork = 0; // 1 means wifi 0 means mobile
            } else if (CommonUtils.getInstance().isWifiConnected(mContext)) {
                mNetWork = 1;
            } else {
                mNetWork = -1;
            }
            int retcode = handleDownload(url);
            NuLog.e(TAG, "downloader res:" + retcode);
            // Only the sign-key result needs more work here; the other failure paths have already
            // set the state and told the listener, and a cancellation is reported by onCancelled.
            if (!isCancelled() && retcode == ERROR_SIGNKEY_USELESS) {
                // 补丁签名无效，再强制走一遍checkversion,试试整包
                tryDownSignKeyUseless();
            }
            // The result is ignored because there is no onPostExecute override.
            return null;
        }

        /**
         * Repeats doApkDownLoad only while it returns ERROR_IO_EXCEPTION; any other code,
         * including 0 for success, leaves the loop unchanged.
         */
        private int handleDownload(String url) {
            if (isCancelled()) {
                return ERROR_CANCEL_PAUSE;
            }
            int ret = 0;
            while (true) {
                ret = doApkDownLoad(url, false);
                if (ret == ERROR_IO_EXCEPTION) {
                    // check net work can use or not?
                    if (isCancelled()) {
                        ret = ERROR_CANCEL_PAUSE;
                        break;
                    }
                    try {
                        NuLog.e(TAG, "wait network change!!!");
                        // The pause gives the network time to recover; cancel(true) interrupts the
                        // sleep, which lands in the catch below.
                        Thread.sleep(IO_TIME_OUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt without cancellation falls through to the network check and
                        // a possible retry.
                        if (isCancelled()) {
                            ret = ERROR_CANCEL_PAUSE;
                            break;
                        }
                    }
                    boolean isMobile = CommonUtils.getInstance().isMobileConnected(mContext);
                    boolean isWifi = CommonUtils.getInstance().isWifiConnected(mContext);
                    NuLog.e(TAG, "handle IoException:isWifi:" + isWifi + ":isMobile"
                            + isMobile);
                    // Wifi now up means retry; mobile only means retry if the task began on mobile
                    // and stop if it began on wifi. If it began with no network (-1) and only
                    // mobile is up now, no branch matches and mNeedReconnect keeps its previous
                    // value, which starts as true.
                    if (isWifi || isMobile) {
                        if (isWifi) {
                            mNeedReconnect = true;
                        } else if (mNetWork == 0 && isMobile) {
                            mNeedReconnect = true;
                        } else if (mNetWork == 1 && isMobile) {
                            mNeedReconnect = false;
                        }
                    } else {
                        mNeedReconnect = false;
                    }

                    // Network judged unusable: error 1000 is reported and ERROR_NET ends the loop
                    // without using up retries.
                    if (!mNeedReconnect) {
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(1000);
                        }
                        ret = ERROR_NET;
                        break;
                    } else if (mReconnectTime < RECONNECT_TIME) {
                        mReconnectTime++;
                        NuLog.e(TAG, "ReconnectTime---" + mReconnectTime);
                        if (isCancelled()) {
                            ret = ERROR_CANCEL_PAUSE;
                            break;
                        }
                        // The URL is read again from mRequest, so a URL set on the request is the
                        // one used for the retry.
                        url = mRequest.getUrl();
                    } else {
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(1000);
                        }
                        ret = ERROR_NET;
                        break;
                    }
                } else {
                    break;
                }
            }
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mRequest.mState = DownloadRequest.State.PAUSE;
            if (mListener != null) {
                mListener.onDownloadPause();
            }
        }

        /**
         * Downloads from the given URL into the temp file, resuming from its length when it
         * already exists. Returns 0 when done, otherwise one of the ERROR_* codes.
         */
        @SuppressWarnings("resource")
        private int doApkDownLoad(String urlString, boolean breakLoad) {
            NuLog.d(TAG,
                    "wifiConnected:" + CommonUtils.getInstance().isWifiConnected(mContext));
            NuLog.d(TAG,
                    "mobileConnected:" + CommonUtils.getInstance().isMobileConnected(mContext));
            // Checked before any file or connection work; unlike most error paths, this one
            // notifies the listener without checking isCancelled.
            if (!CommonUtils.getInstance().isMobileConnected(mContext)
                    && !CommonUtils.getInstance().isWifiConnected(mContext)) {
                mRequest.mState = DownloadRequest.State.ERROR;
                NuLog.e(TAG, "no available network, download cancel.");
                if (mListener != null) {
                    mListener.onDownloadError(1000);
                }
                return ERROR_NET;
            }

            int retcode = 0;
            HttpURLConnection connection = null;
            RandomAccessFile raf = null;
            try {
                boolean isbreak = false; // 是否断点续传 true是
                long storageLimit;
                // Path pieces are joined by plain string concatenation, so getDownloadPath must
                // already end with a separator.
                File tempFile = new File(mRequest.getDownloadPath() + mRequest.getSaveFileName()
                        + ".temp");
                // The file merely existing chooses resume mode; an empty temp file gives breakLen
                // 0 and a "bytes=0-" range.
                if (tempFile.exists()) {
                    isbreak = true;
                } else {
                    NuLog.i(TAG,
                            "path:" + mRequest.getDownloadPath() + mRequest.getSaveFileName()
                                    + ".temp");
                    File father = tempFile.getParentFile();
                    // The mkdirs result is not checked; if the directory can't be made,
                    // RandomAccessFile later throws FileNotFoundException, which maps to
                    // ERROR_FILESYSTEM_ERROR and listener code 1008.
                    if (!father.exists()) {
                        father.mkdirs();
                    }
                    isbreak = false;
                }
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                // Connect may take 15 s and each read may block 5 s; a read timeout is an
                // IOException, so it ends up in handleDownload's retry loop.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(5000);
                long contentLen = 0;
                long breakLen = 0;
                if (isbreak) {
                    breakLen = tempFile.length();
                    // Asks for the rest of the file from the current length; for example, 1048576
                    // bytes on disk gives "bytes=1048576-".
                    connection.setRequestProperty("RANGE", "bytes=" + breakLen + "-");
                }
                if (isbreak) {
                    // Resume is accepted only for a 206 response whose Content-Type is exactly
                    // "application/ausp"; any extra parameter in that header fails the equals
                    // check.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                            && "application/ausp".equals(
                                    connection.getHeaderField("Content-Type"))) {
                        // In a 206 response this is the length of the remaining part, so adding
                        // breakLen below gives the whole size.
                        contentLen = connection.getContentLength();
                        storageLimit = mRequest.getStorageLimit();
                        if (storageLimit <= 0) {
                            storageLimit = 0;
                        }
                        // The space check uses the request's limit, not contentLen; a failure
                        // reports 1007 and returns before any bytes are written.
                        if (!CommonUtils.getInstance().isStorageEnough(storageLimit)) {
                            NuLog.e(TAG, "break continue down space not enough");
                            connection.disconnect();
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1007);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        } else {
                            // Progress example: breakLen 400 and contentLen 600 give max 1000;
                            // after 100 more bytes, (100 + 400) / 1000 * 100 = 50.
                            long max = contentLen + breakLen;
                            // The start callback fires only while the state is not yet RUNNING, so
                            // a retry inside the same task doesn't repeat it, since an IO failure
                            // leaves the state RUNNING.
                            if (mListener != null
                                    && mRequest.mState != DownloadRequest.State.RUNNING
                                    && !breakLoad) {
                                mListener.onStartDownload();
                            }
                            if (mListener != null
                                    && mRequest.mState != DownloadRequest.State.RUNNING && breakLoad) {
                                mListener.onResumeDownload();
                            }
                            mRequest.mState = DownloadRequest.State.RUNNING;
                            raf = new RandomAccessFile(tempFile, "rw");
                            // "rw" mode keeps the bytes already there, and the seek appends after
                            // them.
                            raf.seek(breakLen);
                            InputStream is = connection.getInputStream();
                            byte[] buffer = new byte[4 * 1024];
                            int len = -1;
                            int curTem = 0;
                            int percent = 0;
                            // Percent is computed in float and sent only when its integer value
                            // changes, so progress fires about once per percent, not once per
                            // buffer.
                            float recvLen = 0;
                            while ((len = is.read(buffer)) != -1) {
                                // On cancel the partial temp file is kept, so the next download of
                                // the same file resumes from its length.
                                if (isCancelled()) {
                                    break;
                                }
                                raf.write(buffer, 0, len);
                                recvLen += len;
                                if (mListener != null) {
                                    curTem = (int) ((recvLen + breakLen) / (max) * 100);
                                    if (percent != curTem) {
                                        mListener.onDownloadProgress(curTem);
                                        percent = curTem;
                                    }
                                }
                            }
                            // These streams are closed here before the rename; the close in
                            // finally then has no effect on the already closed file.
                            raf.close();
                            is.close();
                            if (!isCancelled()) {
                                mRequest.mState = DownloadRequest.State.COMPLETE;
                                String newPath = "";
                                File newFile = null;
                                // The final name adds ".patch" for patch downloads and is the bare
                                // save file name otherwise.
                                if (mRequest.getIsPatch()) {
                                    newPath = mRequest.getDownloadPath() + mRequest.getSaveFileName()
                                            + ".patch";
                                    newFile = new File(newPath);
                                } else {
                                    newPath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                    newFile = new File(newPath);
                                }
                                tempFile.renameTo(newFile);// 下载完成后重命名
                                if (mListener != null) {
                                    mListener.onDownloadComplete(newPath);
                                }
                            }
                        }
                    } else {
                        // Resume was refused but the server answered 200, so the body is read as a
                        // JSON error message, not as file data.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = connection.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            StringBuilder sb = new StringBuilder();
                            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                if (isCancelled()) {
                                    break;
                                }
                                sb.append(line).append("\n");
                            }
                            String responseStr = sb.toString();
                            is.close();
                            try {
                                JSONObject json = new JSONObject(responseStr);
                                // A missing "code" key also throws JSONException, so it is handled
                                // like a body that isn't JSON.
                                int errcode = json.getInt("code");
                                if (errcode == 2005) {
                                    NuLog.e(TAG, "patch down sign key usless");
                                    // No state change or listener call here; doInBackground sees
                                    // this code and starts tryDownSignKeyUseless.
                                    retcode = ERROR_SIGNKEY_USELESS;
                                } else {
                                    mRequest.mState = DownloadRequest.State.ERROR;
                                    if (mListener != null && !isCancelled()) {
                                        mListener.onDownloadError(1004);
                                    }
                                    retcode = ERROR_HTTP_OTHER;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached for any body that isn't JSON, such as an HTML page;
                                // reported as 1000.
                                mRequest.mState = DownloadRequest.State.ERROR;
                                NuLog.e(TAG, "download JSONException ERROR_DNS_HIJACK_DOUBT");
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(1000);
                                }
                                retcode = ERROR_DNSHIJACK_DOUBT;
                            }
                        } else {
                            // Any other status, such as 404 or 416, is reported as 1004.
                            NuLog.e(TAG, "HTTP_RESPONSE_CODE_ERROR:"
                                    + connection.getResponseCode());
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1004);
                            }
                            retcode = ERROR_HTTP_OTHER;
                        }
                    }
                } else {
                    // A fresh download needs a 200 response with the same exact content type.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                            && "application/ausp".equals(connection
                                    .getHeaderField("Content-Type"))) {
                        contentLen = connection.getContentLength();
                        storageLimit = mRequest.getStorageLimit();
                        // Only negative limits are raised to 0 here; the resume branch also sets a
                        // limit of 0 to 0.
                        if (storageLimit < 0) {
                            storageLimit = 0;
                        }
                        if (!CommonUtils.getInstance().isStorageEnough(storageLimit)) {
                            NuLog.e(TAG, "down complete apk space not enough");
                            connection.disconnect();
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null) {
                                mListener.onDownloadError(1007);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        } else {
                            // breakLen is 0 on this path, so max is just contentLen.
                            long max = contentLen + breakLen;
                            if (mListener != null
                                    && mRequest.mState != DownloadRequest.State.RUNNING
                                    && !breakLoad) {
                                mListener.onStartDownload();
                            }
                            if (mListener != null
                                    && mRequest.mState != DownloadRequest.State.RUNNING && breakLoad) {
                                mListener.onResumeDownload();
                            }
                            mRequest.mState = DownloadRequest.State.RUNNING;
                            // No seek: writing starts at offset 0 of the newly created temp file.
                            raf = new RandomAccessFile(tempFile, "rw");
                            InputStream is = connection.getInputStream();
                            // This buffer is 40 KB, against 4 KB on the resume path.
                            byte[] buffer = new byte[10 * 4 * 1024];
                            int len = -1;
                            int curTem = 0;
                            int percent = 0;
                            float recvLen = 0;

                            while ((len = is.read(buffer)) != -1) {
                                if (isCancelled()) {
                                    break;
                                }
                                raf.write(buffer, 0, len);
                                recvLen += len;
                                if (mListener != null && !isCancelled()) {
                                    curTem = (int) ((recvLen + breakLen) / (max) * 100);
                                    if (curTem != percent) {
                                        mListener.onDownloadProgress(curTem);
                                        percent = curTem;
                                    }
                                }
                            }
                            raf.close();
                            is.close();
                            if (!isCancelled()) {
                                mRequest.mState = DownloadRequest.State.COMPLETE;
                                String newPath = "";
                                File newFile = null;
                                if (mRequest.getIsPatch()) {
                                    newPath = mRequest.getDownloadPath() + mRequest.getSaveFileName()
                                            + ".patch";
                                    newFile = new File(newPath);
                                } else {
                                    newPath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                    newFile = new File(newPath);
                                }
                                // Renaming only after a complete, uncancelled read means a file
                                // under its final name never holds a partial download.
                                tempFile.renameTo(newFile);// 下载完成后重命名
                                if (mListener != null) {
                                    mListener.onDownloadComplete(newPath);
                                }
                            }
                        }
                    } else {
                        // Same JSON error handling as on the resume path, except this read loop
                        // doesn't stop on cancellation.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = connection.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            StringBuilder sb = new StringBuilder();
                            BufferedReader br = new BufferedReader(new InputStreamReader(bis));

                            String line = "";
                            while ((line = br.readLine()) != null) {
                                sb.append(line).append("\n");
                            }
                            String responseStr = sb.toString();
                            is.close();
                            try {
                                JSONObject json = new JSONObject(responseStr);
                                int errcode = json.getInt("code");
                                if (errcode == 2005) {
                                    NuLog.e(TAG, "sign key usless");
                                    retcode = ERROR_SIGNKEY_USELESS;
                                } else {
                                    mRequest.mState = DownloadRequest.State.ERROR;
                                    if (mListener != null && !isCancelled()) {
                                        mListener.onDownloadError(1004);
                                    }
                                    retcode = ERROR_HTTP_OTHER;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mRequest.mState = DownloadRequest.State.ERROR;
                                NuLog.e(TAG,
                                        "ERROR_DNSHIJACK_DOUBT" + e.getMessage());
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(1000);
                                }
                                retcode = ERROR_DNSHIJACK_DOUBT;
                            }
                        } else {
                            NuLog.e(TAG, "Complete Down HTTP_RESPONSE_CODE_ERROR:"
                                    + connection.getResponseCode());
                            mRequest.mState = DownloadRequest.State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1004);
                            }
                            retcode = ERROR_HTTP_OTHER;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Thrown by the URL constructor; caught before IOException, of which it is a
                // subclass, and never retried, since handleDownload retries only
                // ERROR_IO_EXCEPTION.
                NuLog.i(TAG, "MalformedURLException");
                e.printStackTrace();
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(1000);
                }
                retcode = ERROR_NET;
            } catch (FileNotFoundException e) {
                // Also an IOException subclass, caught first; it comes mainly from
                // RandomAccessFile when the temp file can't be opened.
                NuLog.i(TAG, "FileNotFoundException");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(1008);
                }
                retcode = ERROR_FILESYSTEM_ERROR;
            } catch (IOException e) {
                // No state change or listener call here, so handleDownload can decide between a
                // silent retry and a final error.
                e.printStackTrace();
                NuLog.e(TAG, "download apk io exception");
                if (isCancelled()) {
                    retcode = ERROR_CANCEL_PAUSE;
                } else {
                    retcode = ERROR_IO_EXCEPTION;
                }

            } finally {
                // Runs on every path, including the early space-error returns, so the connection
                // is always released.
                if (connection != null) {
                    connection.disconnect();
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Cancellation overrides every other result, even 0 after a finished and renamed
            // download.
            if (isCancelled()) {
                retcode = ERROR_CANCEL_PAUSE;
            }
            NuLog.d(TAG, "doapkDownLoad return:" + retcode);
            return retcode;
        }

        /**
         * Queries the server for version info on this background thread, builds a separate
         * DownloadRequest from the reply only to compare save file names, and on a match updates
         * mRequest in place and runs handleDownload again.
         */
        private void tryDownSignKeyUseless() {
            int ret;
            VersionData info;
            NuLog.d(TAG, " TryDown SignKey Useless---");
            PostApkInfo apkInfo = InfoCollect.getPostApkInfo(mContext);
            HttpRequestManager.ResultInfo serveRetInfo = mHttpRequestManager.getVersion(apkInfo,
                    mAuthId, mAuthKey);
            // Cancelled during the query: return without a callback, since onCancelled reports the
            // pause.
            if (isCancelled()) {
                return;
            }
            // No reply at all is reported as 2005.
            if (serveRetInfo == null) {
                NuLog.e(TAG, " SignKey Useless PostApkInfo NULL");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
                return;
            }

            // Checked before erorCode: version data saying there is no update is reported as 2004.
            if (serveRetInfo.versionData != null && !serveRetInfo.versionData.isUpdate()) {
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2004);
                }
                return;
            }

            // A nonzero server error code is reported as 2005.
            if (serveRetInfo.erorCode != 0) {
                NuLog.e(TAG, "info errorCode!=0");
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
                return;
            }
            info = serveRetInfo.versionData;
            DownloadRequest request = new DownloadRequest();
            request.setApkUrl(info.getApkUrl());
            // A non-empty patch checksum makes the new request a patch; otherwise it is a full
            // package.
            if (info.getCheckSumPatch() != null && !TextUtils.isEmpty(info.getCheckSumPatch())) {
                request.setCheckSumPatch(info.getCheckSumPatch());
                request.setIsPatch(true);
            } else {
                request.setIsPatch(false);
            }
            request.setCheckSumNew(info.getCheckSumNew());
            request.setDstVersion(info.getToVersionCode());
            request.setFromVersion(info.getFromVersionCode());
            request.setAppName(mRequest.getAppName());
            // Compares case-insensitively to decide whether the new version info targets the same
            // file as the current request.
            if (request.getSaveFileName().equalsIgnoreCase(mRequest.getSaveFileName())) {
                // Only the patch flag, patch checksum and URL are copied into mRequest; the new
                // checksum and version numbers stay on the separate request.
                mRequest.setIsPatch(request.getIsPatch());
                mRequest.setCheckSumPatch(request.getCheckSumPatch());
                mRequest.setApkUrl(request.getUrl());
                if (isCancelled()) {
                    return;
                }
                // If an earlier temp file for this name still exists, this run sends a Range
                // header and resumes from it.
                ret = handleDownload(mRequest.getUrl());
                // A second sign-key result ends with 2005; no third attempt is made.
                if (ret == ERROR_SIGNKEY_USELESS) {
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(2005);
                    }
                }
            } else {
                // Different save file names are reported as 2005 without downloading.
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
            }
        }
    }

}
