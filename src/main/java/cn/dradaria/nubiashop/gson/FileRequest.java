/*
 * Holds download details for a file, namely its path, MD5 checksum, size and update time, with
 * getters, setters and a toString that lists all four fields.
 */
package cn.dradaria.nubiashop.gson;

/**
 * 获取升级接口后的文件下载数据体
 */
public class FileRequest {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * going through the accessors.
     */
    String downloadPath;
    String fileMd5;
    long fileSize;
    String updateTime;

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints updateTime first, then path, checksum and size; string fields appear inside
        // single quotes and print as 'null' when unset.
        return "FileRequest{" +
                "updateTime='" + updateTime + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
