/*
 * Reports whether the accounts package is installed and whether its version code reaches set
 * thresholds, all through PackageUtils. The checks share cachedVersion, where 0 means the version
 * has not been read yet. PackageUtils also returns 0 for a missing package, so the lookup repeats
 * on each call until that package is installed.
 */
package app.log;

import android.content.Context;

/**
 * 检测 nubia Accounts 版本
 */
public class AccountsVersionChecker {
    private static int cachedVersion = 0;

    public static boolean isAccountsInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "cn.dradaria.accounts");
    }

    public static boolean isAccountsVersionAtLeast526(Context context) {
        if (cachedVersion == 0) {
            cachedVersion = PackageUtils.getVersionCode(context, "cn.dradaria.accounts");
        }
        return cachedVersion >= 526;
    }

    /**
     * Unlike the other checks, this one re-reads the version on every call and overwrites the
     * shared cache that the later checks reuse.
     */
    public static boolean isAccountsVersionAtLeast36(Context context) {
        cachedVersion = PackageUtils.getVersionCode(context, "cn.dradaria.accounts");
        return cachedVersion >= 36;
    }

    public static boolean isAccountsVersionAtLeast506(Context context) {
        if (cachedVersion == 0) {
            cachedVersion = PackageUtils.getVersionCode(context, "cn.dradaria.accounts");
        }
        return cachedVersion >= 506;
    }

    public static boolean isAccountsVersionAtLeast509 (Context context) {
        if (cachedVersion == 0) {
            cachedVersion = PackageUtils.getVersionCode(context, "cn.dradaria.accounts");
        }
        return cachedVersion >= 509;
    }
}
