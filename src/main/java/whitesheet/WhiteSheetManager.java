package whitesheet;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceInfo;
import app.util.DeviceLog;
import app.util.TrafficReportBundles;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;
import ipc.client.RemoteServiceClient;
import remote.task.RemoteTask;
import service.callback.ResultCallback;

/**
 * The tracking SDK's link to the ROM's traffic-control service (or the push app standing in for
 * it): it asks that service for the white sheet and hands it the SDK's records to send. Where no
 * such service is installed (DeviceInfo.getTransferCode is 0) the white-sheet check answers false
 * at once, and the SDK sends its records by itself.
 */
public class WhiteSheetManager {
    private static final String TAG = "WhiteSheetManager";

    private static RemoteServiceClient sClient;
    private static String sAppKey;

    private static synchronized RemoteServiceClient client(Context context) {
        if (sClient == null) {
            sClient = new RemoteServiceClient(context);
        }
        return sClient;
    }

    /**
     * keyName names what appKey is ("appKey"); isSystemUid binds the service as the current user,
     * as a system app must.
     */
    public static void checkWhiteSheet(Context context, String appKey, String keyName, String channelId,
                                       ResultCallback callback, boolean isSystemUid) {
        sAppKey = appKey;
        if (DeviceInfo.getTransferCode(context) == 0) {
            DeviceLog.debug(TAG, "no traffic-control service; " + keyName + "=" + appKey + " channel=" + channelId);
            if (callback != null) {
                callback.onResult(false, "no traffic-control service");
            }
            return;
        }
        RemoteServiceClient client = client(context);
        client.setUseBindAsUser(isSystemUid);
        client.sendRequest(new RemoteTask(TrafficReportBundles.createWhiteSheetBundle(), callback));
    }

    /**
     * Hands the records (one JSON text or encrypted payload each) to the service as one report.
     */
    public static void sendData(Context context, List<String> records) {
        if (DeviceInfo.getTransferCode(context) == 0 || records == null || records.isEmpty()) {
            return;
        }
        ArrayList<ReportInfoBean> list = new ArrayList<ReportInfoBean>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < records.size(); i++) {
            ReportInfoBean bean = new ReportInfoBean();
            bean.setAppId(sAppKey);
            bean.setStartTime(now);
            bean.setSeqNumber(i);
            bean.setValue(records.get(i));
            list.add(bean);
        }
        Bundle bundle = TrafficReportBundles.createReportBundle(context, list);
        client(context).sendRequest(new RemoteTask(bundle, null));
    }
}
