/*
 * Downloads a file over HTTP into the app cache directory, resuming a partial download and
 * verifying the result against an expected MD5 before keeping it. Files are named after the
 * request's MD5. Bytes go into a .temp file, which is renamed to .data only when its digest
 * matches, and an existing .data file ends the call at once. The result is an integer code: 0
 * means success or already present, and distinct nonzero codes mark low storage, a bad URL, a bad
 * response, a checksum mismatch, a missing file or another I/O failure.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.FileRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    /**
     * The codes are 1007 for too little storage, 1000 for a malformed URL, 1004 for a response
     * other than 200 or 206, 1005 for a checksum mismatch, 1008 for FileNotFoundException and 2005
     * for any other IOException. The call blocks on network I/O for the whole transfer.
     */
    public static int downloadApk(FileRequest fileRequest) {
        int resultCode = 0;
        InputStream is = null;
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        long hasdownLoad = 0;
        String tempFile = CommonUtils.getCacheDirPath() + fileRequest.getFileMd5() +".temp";
        String dataFile = CommonUtils.getCacheDirPath() + fileRequest.getFileMd5() +".data";
        
        File file = new File(dataFile);
        // An existing .data file means an earlier call already verified this download, so 0 is
        // returned without any network request.
        if(file.exists()){
            return resultCode;
        }
        
        // The check uses the full file size even when a partial .temp file already exists.
        boolean result = CommonUtils.isStorageEnough(fileRequest.getFileSize());
        if(!result){
            LogUtils.infoWithTag("HttpUtils", "break continue down storage not enough");
            return 1007;
        }
        
        try {
            URL url = new URL(fileRequest.getDownloadPath());
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);

            file = new File(tempFile);
            // A leftover .temp file's length becomes the start of the Range request. For example,
            // 4096 bytes already on disk produce the header value bytes=4096-.
            if (file.exists()) {
                hasdownLoad = file.length();
                conn.setRequestProperty("RANGE", "bytes=" + hasdownLoad + "-");
            }
            LogUtils.infoWithTag("HttpUtils", "file exists hasDownloadSize:" + hasdownLoad);
            int responseCode = conn.getResponseCode();
            LogUtils.infoWithTag("HttpUtils", "responseCode:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {// 206 continue ,200 full length
                LogUtils.infoWithTag("HttpUtils", "start to download url:" + fileRequest.getDownloadPath());
                raf = new RandomAccessFile(file, "rw");
                // A 206 resumes at hasdownLoad; a 200 carries the whole file, written from the start.
                raf.seek(responseCode == HttpURLConnection.HTTP_PARTIAL ? hasdownLoad : 0);
                is = conn.getInputStream();

                byte[] buffer = new byte[4* 1024];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, length);
                }

                String md5 = Md5Utils.fileMd5(tempFile);
                // Md5Utils.fileMd5 returns uppercase hex, so both sides are lowercased before
                // comparing. A mismatch deletes the .temp file, so the next attempt starts from
                // byte zero.
                if(md5 == null || !md5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase())){
                    LogUtils.infoWithTag("HttpUtils", "DOWNLOAD_CHECKSUM_ERROR");
                    resultCode = 1005;
                    if(file.exists()){
                        file.delete();
                        }
                }else{
                    file.renameTo(new File(dataFile));
                }
            } else {
                LogUtils.infoWithTag("HttpUtils", "HTTP_RESPONSE_CODE_ERROR:" + conn.getResponseCode());
                resultCode = 1004;
                is = null;
            }
        } catch (MalformedURLException e) {
            LogUtils.infoWithTag("HttpUtils", "MalformedURLException:" + e.getMessage());
            e.printStackTrace();
            resultCode = 1000;
        } catch (FileNotFoundException e) {
            // This handler sits before the IOException handler because FileNotFoundException is a
            // subclass of IOException and would otherwise be unreachable.
            LogUtils.infoWithTag("HttpUtils","FileNotFoundException:"+e.getMessage());
            resultCode = 1008;
        } catch (IOException e) {
            LogUtils.infoWithTag("HttpUtils","IOException:"+e.getMessage());
            e.printStackTrace();
            // Returning here skips the final log line, but the finally block still disconnects and
            // closes the streams.
            return 2005;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.verboseWithTag( "HttpUtils", "doapkDownLoad return:" + resultCode);
        return resultCode;
    }
}
