/*
 * One entry in a service menu: a title resource id, an icon resource id, and a flag string that
 * picks the screen showDetail opens. showDetail first sends a logged-out user who chose the repair
 * flag to the login init screen. Otherwise it maps the flag to an activity, records an analytics
 * event for service centers and passes a help-page URL to the web screen for the problem flag. The
 * class is Serializable with a fixed serialVersionUID.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.service.FactQueryActivity;
import cn.dradaria.nubiashop.ui.service.RepairOrderListActivity;
import cn.dradaria.nubiashop.ui.service.ReturnFactoryQueryActivity;
import cn.dradaria.nubiashop.ui.service.ServiceCenterRegionActivity;
import cn.dradaria.nubiashop.ui.service.ServiceChannelActivity;

import java.io.Serializable;
import java.util.HashMap;

public class CategoryService implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * showDetail compares these against mFlag with equals; a flag that has no branch there opens
     * nothing.
     */
    public final static String FLAG_FACTORY = "returnfactory";
    public final static String FLAG_OUTLETS = "servicecenter";
    public final static String FLAG_REPAIR = "repairorder";
    public final static String FLAG_CUSTOMER_SERVICE = "customerservice";
    public final static String FLAG_COMMON_PROBLEM = "problem";
    public final static String FLAG_NUBIA_ZONE = "nubiazone";
    public final static String FLAG_FACT_QUERY = "factquery";
    private final static String URL_HELPER = "https://m.shop.example/active/9a8b3c2eae31c71.html?isinapk=1";

    private String mFlag;
    private int mIconId;
    private int mTitleId;

    /**
     * The arguments come in the order title, flag, icon, which differs from the field order.
     */
    public CategoryService(int siteTitle,String flag, int iconId) {
        mTitleId = siteTitle;
        mFlag = flag;
        mIconId = iconId;
    }

    public String getFlag() {
        return mFlag;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getTitle () {
        return mTitleId;
    }

    public void showDetail(Context context) {
        // The login check runs before the flag mapping, so the repair list is never opened for a
        // logged-out user.
        if ((FLAG_REPAIR.equals(getFlag()) && !Account.INSTANCE.getLoginStatus())) {
            Intent intent = new Intent(context, InitActivity.class);
            context.startActivity(intent);
            return;
        }
        Intent intent = null;
        if (FLAG_FACTORY.equals(mFlag)) {
            intent = new Intent(context, ReturnFactoryQueryActivity.class);
        } else if (FLAG_OUTLETS.equals(mFlag)) {
            intent = new Intent(context, ServiceCenterRegionActivity.class);
            // A single key/value pair is passed as the event's properties.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key_service_center_region", "access_service_center_region");
            // Records through the application context rather than the context passed to the
            // method.
            AnalyticsHelper.trackEvent(AppContext.getContext(), "service_center_region", map);
        } else if (FLAG_REPAIR.equals(mFlag)) {
            intent = new Intent(context, RepairOrderListActivity.class);
        } else if (FLAG_CUSTOMER_SERVICE.equals(mFlag)) {
            intent = new Intent(context, ServiceChannelActivity.class);
        } else if (FLAG_FACT_QUERY.equals(mFlag)) {
            intent = new Intent(context, FactQueryActivity.class);
        } else if (FLAG_COMMON_PROBLEM.equals(mFlag)) {
            intent = new Intent(context, WebActivity.class);
            // The web screen gets the help-page URL and a hide-title marker as extras.
            intent.putExtra("load_url", CategoryService.URL_HELPER);
            intent.putExtra("hide_title", "hide");
        }
        // Flags without a detail screen open nothing
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
