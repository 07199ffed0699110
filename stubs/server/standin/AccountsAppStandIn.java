package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import cn.dradaria.accounts.nbaccountservice.NBAccountService;

import org.robolectric.Robolectric;

/**
 * Puts the stand-in of the system accounts app ({@code cn.dradaria.accounts}, whose sign-in service
 * is stubs/sdk's cn.dradaria.accounts.nbaccountservice.NBAccountService) on the Robolectric device:
 * the package is installed (the version decides which action ServiceConnector binds with) and the
 * binds of ServiceConnector reach the stand-in service. Sign an account in with
 * {@code NBAccountService.signIn}.
 */
public class AccountsAppStandIn {

    public static void install(Application app, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.dradaria.accounts";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);

        ComponentName service = new ComponentName("cn.dradaria.accounts",
                "cn.dradaria.accounts.nbaccountservice.NBAccountService");
        IBinder binder = Robolectric.setupService(NBAccountService.class).onBind(null);
        for (String action : new String[] {"cn.dradaria.accounts.NBACCOUNT_SERVICE",
                "android.intent.action.NBAccountService"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setComponent(service), service, binder);
        }
    }
}
