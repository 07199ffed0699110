/*
 * Holds one list of strings, stored and returned as the same reference without a null check.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class SyncInfo {
    private List<String> mSyncContext;

    public List<String> getmSyncContext() {
        return mSyncContext;
    }

    public void setmSyncContext(List<String> syncContext) {
        this.mSyncContext = syncContext;
    }
}
