/*
 * Wraps one HttpDownLoader and lets at most one download request be active at a time, passing
 * accepted requests to the downloader. cancel, pauseDownload and releaseDownload only forward to
 * it.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;

public class HttpDownloadManager {

    private static final String TAG = "HttpDownloadManager";

    private HttpDownLoader mDownLoader = null;
    private Context mContext;

    private DownloadRequest mRequest;

    public HttpDownloadManager(Context ctx) {
        mDownLoader = new HttpDownLoader(ctx);
        mContext = ctx;
    }

    public void cancel() {
        if (mDownLoader != null) {
            mDownLoader.cancel();
        }
    }

    /**
     * Pausing is the same cancel call; no separate pause state is set here.
     */
    public void pauseDownload() {
        cancel();
    }

    public void releaseDownload() {
        if (mDownLoader != null) {
            mDownLoader.releaseDownload();
        }
    }

    /**
     * Synchronized so two callers cannot both pass the state checks. The first request is stored
     * as given; later ones are refused while the stored request is RUNNING (error 1002) or PREPARE
     * (error 1006), otherwise they replace it and are reset to PREPARE.
     */
    public synchronized void startDownload(final Context ctx, final DownloadRequest request,
            IDownLoadListener l, String path, String fileName) {
        if (request == null) {
            return;
        }
        if (mRequest == null) {
            mRequest = request;
        } else {
            if (mRequest.getState() == DownloadRequest.State.RUNNING) {
                if (l != null) {
                    // a download task is already running
                    l.onDownloadError(1002);
                }
                return;
            }
            if (mRequest.getState() == DownloadRequest.State.PREPARE) {
                if (l != null) {
                    // a download task is already being prepared
                    l.onDownloadError(1006);
                }
                return;
            }
            mRequest = request;
            mRequest.setState(DownloadRequest.State.PREPARE);

        }
        // path and fileName are passed alongside the request and are separate from its own
        // download path.
        mDownLoader.doDownLoad(request, l, path, fileName);
    }
}
