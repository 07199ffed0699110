package cn.dradaria.upgrade.http;

/**
 * Progress of one download. Error codes: 1000 network, 1002 a download is running, 1003 no URL,
 * 1004 HTTP status, 1005 checksum, 1006 a download is being prepared, 1007 storage full, 1008 file
 * system, 2004 no update any more, 2005 patch refused by the server.
 */
public interface IDownLoadListener {
    void onStartDownload();

    void onResumeDownload();

    void onDownloadProgress(int progress);

    void onDownloadPause();

    void onDownloadError(int errorCode);

    void onDownloadComplete(String path);
}
