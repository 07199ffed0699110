/*
 * Holds the fields of an upgrade report and turns them into an encrypted parameter string. The
 * caller fills the object through its setters, then calls getEncryptParams with two keys. That
 * method passes this object itself and the keys to CommonUtils.initParam and returns whatever
 * comes back. If encryption throws, the error is logged and an empty string is returned instead of
 * a value.
 */
package cn.dradaria.upgrade.model;

import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;

public class PostApkInfo {
    private static final String TAG = "PostApkInfo";
    private String mCheckSum;
    private String mEncryptParams;
    private String mJsonPatchValue;
    private String mUniqueKey;

    private int mVersionCode;
    private String mVersionName;

    public String getCheckSum() {
        return mCheckSum;
    }

    /**
     * The query-style string built first is only written to the debug log; the returned value
     * comes solely from initParam. The version name is not part of that logged string.
     */
    public String getEncryptParams(String privateKey, String ivKey) {
        String params = "version_code="+mVersionCode+
                "&check_sum="+mCheckSum+
                "&unique_key="+mUniqueKey+
                "&patch_value="+mJsonPatchValue;
        NuLog.d(TAG, "before Encrypt:" + params);

        // Stays empty when either exception is caught, so a failed encryption yields "" rather
        // than null.
        String encrypt = "";
        try {
            encrypt = CommonUtils.getInstance().initParam(this, privateKey, ivKey);
            NuLog.d(TAG, "after Encrypt:" + encrypt);
        } catch (InterceptorClientException e) {
            e.printStackTrace();
            NuLog.e(TAG, "PostApkInfo InterceptorClientException");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            NuLog.e(TAG, "PostApkInfo UnsupportedEncodingException");
        }
        return encrypt;
    }

    public String getJsonPatchValue() {
        return mJsonPatchValue;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setCheckSum(String checkSum) {
        this.mCheckSum = checkSum;
    }

    public void setEncryptParams(String encryptParams) {
        this.mEncryptParams = encryptParams;
    }

    /**
     * The setter name drops "Json", but it fills mJsonPatchValue, the value read by
     * getJsonPatchValue.
     */
    public void setPatchValue(String jsonPatchValue) {
        this.mJsonPatchValue = jsonPatchValue;
    }

    public void setUniqueKey(String uniqueKey) {
        this.mUniqueKey = uniqueKey;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }
}
