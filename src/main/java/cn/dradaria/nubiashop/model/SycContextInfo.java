/*
 * Wraps a list of strings; the setter stores that reference and the getter returns it.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class SycContextInfo {
    private List<String> mSyncContext;

    public List<String> getmSyncContext() {
        return mSyncContext;
    }

    public void setmSyncContext(List<String> syncContext) {
        this.mSyncContext = syncContext;
    }
}
