/*
 * Shows one service center taken from the launching intent: a static map image loaded into a
 * WebView, its name, working hours and address, and up to two phone numbers with call buttons.
 * onCreate reads the center, binds the views, then fills them in loadMap. A call button stores
 * which number it belongs to in phoneIndex and calls requestCallPermission, which either dials at
 * once when CALL_PHONE is already granted or asks for it. onRequestPermissionsResult then dials,
 * or shows a dialog leading to the app's settings page. onDestroy detaches and destroys the
 * WebView.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dradaria.commonui.app.AlertDialog2;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import settings.ServerHost;

public class ServiceCenterDetailActivity extends BaseFragmentActivity {
    /**
     * Parcelable read from the "service_center_detail" extra in onCreate; loadMap, bindPhoneViews
     * and dialPhone all read it.
     */
    private ServiceCenter serviceCenter;

    private AlertDialog2 dialog;
    /**
     * Which phone number to dial, 0 or 1; set by the call button before the permission check, so
     * dialPhone still knows it when it runs later from the permission callback.
     */
    private int phoneIndex = 0;

    private WebView webView;
    private TextView serviceCenterName;
    private TextView workingTime;
    private TextView address;
    
    /**
     * Keeps only the permissions not yet granted; if any remain they are requested with code 18,
     * which onRequestPermissionsResult matches, otherwise the number is dialled straight away.
     */
    private void requestCallPermission() {
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

            {
                add("android.permission.CALL_PHONE");
            }
        };
        Iterator<String> iterable = permissions.iterator();
        while (iterable.hasNext()) {
            String permission = iterable.next();

            if (PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(this, permission)) {
                // Removing through the iterator rather than the list avoids a
                // ConcurrentModificationException during the loop.
                iterable.remove();
            }
        }

        int size = permissions.size();
        String permissionList[] = new String[size];
        permissions.toArray(permissionList);

        if (size > 0) {
            ActivityCompat.requestPermissions(this, permissionList, 18);
        } else {
            dialPhone();
        }
    }

    private void loadMap() {
        // Height comes from a dimension resource and width from the display; wider displays are
        // capped at 1024 px with height scaled by the same ratio. Example: width 1440 and height
        // 540 give height 540 * 1024 / 1440 = 384 and width 1024. Multiplying before dividing
        // keeps integer precision.
        int height = getResources().getDimensionPixelSize(R.dimen.ns_180_dp);
        int width = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if(width > 1024) {
            height = height * 1024 / width;
            width = 1024;
        }
        // The center parameter takes longitude first, then latitude, and the image size is
        // appended in pixels.
        String baiduApi = "http://api.map.baidu.com/staticimage?center="+ serviceCenter.getLongitude()+","+serviceCenter.getLatitude()
                +"&width="+width+"&height=" + height;
        LogUtils.infoWithTag("xyz", baiduApi);
        webView.loadUrl(ServerHost.resolve(baiduApi));
        serviceCenterName.setText(serviceCenter.getAgency());
        workingTime.setText(serviceCenter.getWorkingTime());
        address.setText(serviceCenter.getAddress());
        // A failure while binding phone views is printed and swallowed; the map and the three text
        // views are already set by then.
        try {
            bindPhoneViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindPhoneViews() {
        // Three cases by phone list size: null or empty hides the second row and the first call
        // button and shows the empty-phone text; one hides the second row; two or more shows both
        // rows using only the first two numbers.
        if (serviceCenter.getPhone() == null || serviceCenter.getPhone().size() == 0) {
            findViewById(R.id.phone_view_2).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.phone_1)).setText(R.string.service_phone_empty);
            findViewById(R.id.call_1).setVisibility(View.GONE);
        } else if (serviceCenter.getPhone().size() == 1) {
            findViewById(R.id.phone_view_2).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.phone_1)).setText(serviceCenter.getPhone().get(0));

            findViewById(R.id.call_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneIndex = 0;
                    requestCallPermission();
                }
            });
        } else {
            findViewById(R.id.phone_view_2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.phone_1)).setText(serviceCenter.getPhone().get(0));
            ((TextView) findViewById(R.id.phone_2)).setText(serviceCenter.getPhone().get(1));

            findViewById(R.id.call_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneIndex = 0;
                    requestCallPermission();
                }
            });

            findViewById(R.id.call_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneIndex = 1;
                    requestCallPermission();
                }
            });
        }
    }

    private void initViews() {
        serviceCenterName = (TextView) findViewById(R.id.service_center_name);
        workingTime = (TextView)findViewById(R.id.working_time);
        address = (TextView) findViewById(R.id.address);
        webView = (WebView) findViewById(R.id.webview);
        initWebSettings();
    }

    /**
     * Pinch zoom is on but the on-screen zoom buttons are hidden; wide viewport with overview mode
     * scales the page to fit the view width; file access and password saving are turned off.
     */
    private void initWebSettings() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. Index 0 picks the first number and any other value the second. Exceptions, such as no
     * activity handling the intent, are printed and ignored.
     */
    private void dialPhone() {
        try {
            Intent intent;
            if (phoneIndex == 0) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceCenter.getPhone().get(0)));
            } else {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceCenter.getPhone().get(1)));
            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.service_center_detail);
        setTitle(R.string.service_company);

        serviceCenter = getIntent().getParcelableExtra("service_center_detail");

        // Must follow initViews, since loadMap writes into the views and the WebView that
        // initViews binds.
        initViews();
        loadMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy and the field is cleared, so this
        // teardown runs at most once.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);

            webView.setTag(null);

            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 18, sent by requestCallPermission, is handled here.
        if(permissions != null) {
            if(requestCode == 18) {
                // Set to true once a result was denied and the settings dialog shown; the loop
                // stops at that first denial. dialPhone runs only while it stays false, that is
                // when every result was granted or the results array was empty.
                boolean permissionGranted = false;
                for(int i = 0; i < grantResults.length; i ++) {
                    int result = grantResults[i];
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        //open setting
                        AlertDialog2.AlertDialogBuilder dialogBuilder = new AlertDialog2.AlertDialogBuilder(this)
                                .setMessage(R.string.open_call_permissions)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogI, int which) {
                                        Intent intent = new Intent();
                                        // Opens this app's own details page in system settings,
                                        // addressed by its package name, where the user can grant
                                        // the permission.
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        dialogI.dismiss();
                                    }
                                });
                        dialogBuilder.setCancelable(true);
                        dialog = dialogBuilder.create();
                        dialog.show();
                        permissionGranted = true;
                        break;
                    }
                }
                if(!permissionGranted)
                    dialPhone();
            }
        }
    }
}
