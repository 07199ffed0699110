package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

/**
 * Result of a version check.
 */
public interface IGetVersionListener {
    void onGetNoVersion();

    void onGetNewVersion(VersionData versionData);

    void onError(int errorCode);
}
