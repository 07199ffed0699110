/*
 * Builds the Bundles for traffic-report tasks, each tagged with a "type" string and an "urgent"
 * flag that a receiver uses to tell the tasks apart.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;

/**
 * 流量上报bundle帮助类
 */
public class TrafficReportBundles {

    /**
     * 创建一个非urgent的bundle
     */
    public static Bundle createReportBundle(Context context, ArrayList<ReportInfoBean> list) {
        return createReportBundleWithUrgency(context, list, false);
    }

    /**
     * 创建上报数据的bundle，可指定是否为urgent
     */
    public static Bundle createReportBundleWithUrgency(Context context, ArrayList<ReportInfoBean> list, boolean urgent) {
        Bundle bundle = new Bundle();
        // The "type" value and the key under which the parcelable list is stored are the same
        // string, so both must change together.
        bundle.putString("type", "reyunbatchData");
        bundle.putParcelableArrayList("reyunbatchData", list);
        bundle.putBoolean("urgent", urgent);
        return bundle;
    }

    /**
     * 创建获取白名单的bundle，该任务不是urgent
     */
    public static Bundle createWhiteSheetBundle() {
        // A white-sheet fetch bundle carries only the type and urgency, with no payload.
        Bundle bundle = new Bundle();
        bundle.putString("type", "fetchWhiteSheet");
        bundle.putBoolean("urgent",false);
        return bundle;
    }

}
