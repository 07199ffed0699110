package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.trafficcontrol.bean.ReportInfoBean;
import sdk.SdkConstants;
import service.callback.ServiceBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the traffic-control app ({@code cn.dradaria.trafficcontrol}), whose service (action
 * cn.dradaria.trafficcontrol.service.TrafficControlService) the analytics SDK binds to through
 * ipc.client.RemoteServiceClient to hand over its records. {@link #install} puts the package on the
 * Robolectric device at the SDK's own version (so DeviceInfo.getTransferCode chooses it) and makes
 * the SDK's binds reach this binder. It reads each request as ServiceBinder's Proxy writes it: a
 * "reyunbatchData" report's records are kept in {@link #records}; other requests are refused.
 */
public class TrafficControlStandIn extends Binder {

    public static final String PACKAGE = "cn.dradaria.trafficcontrol";
    public static final String ACTION = "cn.dradaria.trafficcontrol.service.TrafficControlService";

    public final List<ReportInfoBean> records = new CopyOnWriteArrayList<>();

    public static TrafficControlStandIn install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = SdkConstants.sdkVersion;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        TrafficControlStandIn service = new TrafficControlStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, ACTION), service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ServiceBinder.DESCRIPTOR);
        Bundle request = data.readBundle(ReportInfoBean.class.getClassLoader());
        String type = request == null ? null : request.getString("type");
        Bundle answer = new Bundle();
        ArrayList<ReportInfoBean> list = "reyunbatchData".equals(type)
                ? request.<ReportInfoBean>getParcelableArrayList("reyunbatchData") : null;
        if (list != null) {
            records.addAll(list);
            answer.putBoolean(ServiceBinder.KEY_RESULT, true);
            answer.putString(ServiceBinder.KEY_MESSAGE, list.size() + " records taken");
        } else {
            answer.putBoolean(ServiceBinder.KEY_RESULT, false);
            answer.putString(ServiceBinder.KEY_MESSAGE, "not served: " + type);
        }
        reply.writeNoException();
        reply.writeBundle(answer);
        return true;
    }
}
