/*
 * Lets the user pick a delivery address, either from a one-shot AMap location fix plus a nearby
 * POI search or through a manual select dialog. A location fix resets locationList to the located
 * point, the POI search appends nearby places to it, and LocationAdapter shows that list. Typing
 * in the search box switches the adapter to tips from LocationSearcher, scoped to currentCity, and
 * clearing the box restores the list after 500 ms. LocateHandler runs on the main looper and is
 * shared with the adapter, the select dialog and the tips search; it turns message codes into view
 * changes, or finishes the activity with the chosen address as result code 8. The permission
 * request, the location settings screen and the city picker come back through request codes 18, 4
 * and 3.
 */
package cn.dradaria.nubiashop.ui.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.LocationAdapter;

import app.ui2.ToastUtil;

import cn.dradaria.commonui.app.AlertDialog2;
import cn.dradaria.commonui.app.CenterAlertDialog;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.LocationInfo;
import cn.dradaria.nubiashop.utils.SelectAddressDialog;
import cn.dradaria.nubiashop.view.LoadingView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *地址检索Activity页面
 */

public class LocateAddressActivity extends BaseFragmentActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private ListView listView;
    /**
     * Holds the located point at index 0, followed by the POIs from onPoiSearched. The adapter
     * gets this same list at creation, and the delayed reset in SearchTextWatcher hands it back to
     * the adapter again.
     */
    private List<LocationInfo> locationList;
    private LocationAdapter adapter;
    private TextView cityView;
    private TextView tipView;
    private Button noResultButton;
    private Button manualSelectButton;
    private EditText searchInput;
    private ImageView backButton;
    /**
     * Created first in initViews, because the adapter, the select dialog and the tips search all
     * receive this handler.
     */
    private LocateHandler handler;
    private LinearLayout noResultLayout;
    private RelativeLayout rootLayout;
    private LoadingView loadingView;
    private TextView manualSelectTip;
    private AlertDialog2 permissionDialog;
    private SelectAddressDialog selectDialog;
    public AMapLocationClient locationClient = null;
    /**
     * Limits the tips search in SearchTextWatcher to this city. It is set from a location fix with
     * a non-empty city or from the city picker result; until then it is the empty string.
     */
    private String currentCity = "";

    public boolean showManualSelect = false;//是否直接显示手动选择

    /**
     * Holds the activity only through a WeakReference, so a message still queued after the
     * activity is gone does not keep it alive. handleMessage returns early when the reference has
     * been cleared.
     */
    private static class LocateHandler extends Handler {
        WeakReference<LocateAddressActivity> activityRef;

        public LocateHandler(Looper looper, LocateAddressActivity activity) {
            super(looper);
            activityRef = new WeakReference<LocateAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocateAddressActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The handler is passed to LocationAdapter, SelectAddressDialog and LocationSearcher,
            // so any of them can post these codes; codes with no case here are ignored.
            switch (msg.what) {
                case 1:
                    activity.manualSelectTip.setVisibility(View.GONE);
                    activity.noResultLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    activity.manualSelectTip.setVisibility(View.VISIBLE);
                    activity.noResultLayout.setVisibility(View.GONE);
                    break;
                case 4://地址无效
                    ToastUtil.showCenterToast("匹配不到相应地址，请手动选择", Gravity.CENTER, Toast.LENGTH_SHORT);
                    activity.showSelectDialog();
                    break;
                // Returns the picked address to the caller under result code 8; a null obj is sent
                // back as an empty string.
                case 13:
                    String address = "";
                    if (msg.obj != null)
                        address = (String) msg.obj;
                    Intent locateIntent = new Intent();//设置返回数据
                    locateIntent.putExtra("auto_locate_result_date", address);
                    activity.setResult(8, locateIntent);
                    activity.finish();//结束当前的activity的生命周期
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_address);
        showManualSelect = true;
        initViews();
        // The flag chooses between opening the manual select dialog at once and going through the
        // permission check before locating.
        if(showManualSelect){
            showSelectDialog();
        }else{
            requestLocationPermission();
        }
        locationList = new ArrayList<>();
        // The adapter shares locationList, so later changes to the list show up once
        // notifyDataSetChanged is called.
        adapter = new LocationAdapter(locationList, handler);
        listView.setAdapter(adapter);
        searchInput.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Builds a one-item list of needed permissions and drops the ones already granted. For
     * example, if fine location is already granted, the array has length 0 and locating starts at
     * once. Otherwise the system request goes out with code 18 and is answered in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

            {
                add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        };
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        if (permissionArray.length > 0) {
            ActivityCompat.requestPermissions(this,
                    permissionArray,
                    18);
        } else {
            startLocate();
        }
    }

    private void initViews() {
        handler = new LocateHandler(getMainLooper(), this);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_loacte);
        noResultLayout = (LinearLayout) findViewById(R.id.no_search_result);
        loadingView = (LoadingView) findViewById(R.id.loading);
        backButton = (ImageView) findViewById(R.id.locate_back);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.locate_recycler);
        cityView = (TextView) findViewById(R.id.locate_city);
        cityView.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.search_tip);
        tipView.setOnClickListener(this);
        noResultButton = (Button) findViewById(R.id.no_result_select);
        noResultButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.locate_title);
        manualSelectTip = (TextView) findViewById(R.id.tv_manual_select);
        manualSelectTip.setText(Html.fromHtml("没找到？请确认收货城市是否正确，或者<font color=\"#FF4D4D\">手动查找</font>"));
        manualSelectTip.setOnClickListener(this);
        manualSelectButton = (Button) findViewById(R.id.btn_manual_select);
        manualSelectButton.setOnClickListener(this);
    }

    //开始定位
    private void startLocate() {
        // Each call builds a new client. It runs again from onActivityResult after the location
        // settings screen. The listener is set before the options and before startLocation().
        loadingView.showLoading();
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption ();
        locationClient.setLocationListener(this);//设置定位监听
        mLocationOption.setLocationMode (AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        mLocationOption.setOnceLocation (true);
        locationClient.setLocationOption (mLocationOption);//设置定位参数
        locationClient.startLocation();//开始定位
    }

    /**
     * Builds a new dialog on every call and replaces the selectDialog field, so onDestroy releases
     * only the latest one. Closing the dialog through its close listener, or any key event on it,
     * finishes the whole activity.
     */
    private void showSelectDialog() {
        selectDialog = new SelectAddressDialog(this, R.style.BeanDialogTheme, handler, new SelectAddressDialog.CloseListener() {
            @Override
            public void close() {
                finish();
            }
        });
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                finish();
                // Returning false leaves the key event unconsumed, so the dialog still handles it
                // as usual after finish() has been called.
                return false;
            }
        });
        // The dialog can be requested from asynchronous callbacks. Showing a window on a destroyed
        // activity would fail, so it is shown only while the activity is alive.
        if (!isDestroyed()) {
            selectDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (selectDialog != null)
            selectDialog.release();
        LocationSearcher.getInstance(AppContext.getContext()).release();
        if (adapter != null)
            adapter.detachHandler();
        // Removes every pending message and Runnable, including a queued search reset, so none of
        // them touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Appends each POI to locationList without clearing it, so the located point added in onLocationChanged stays
     * at index 0, ahead of these results.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // The query page size set in onLocationChanged is 5, so each result page adds at most five
        // entries.
        for(PoiItem item : poiResult.getPois()){
            LocationInfo info = new LocationInfo();
            LatLonPoint latLonPoint = item.getLatLonPoint();
            info.setName(item.getTitle());//名称
            info.setAddress(item.getSnippet());//地址
            info.setProvince(item.getProvinceName());//省
            info.setCity(item.getCityName());//市
            info.setCounty(item.getAdName());//区
            info.setLatitude(latLonPoint.getLatitude());//lat
            info.setLonTitude(latLonPoint.getLongitude());//lon
            locationList.add(info);
        }
        adapter.notifyDataSetChanged();
        // The loading view stays up from startLocate until the POI results arrive.
        loadingView.hide();
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation){
        if (amapLocation != null) {
            new StringBuilder().append("amapLocation.getErrorCode() is").append(amapLocation.getErrorCode());
            // Error code 0 is AMap's success code; any other code goes to the failure branch
            // below.
            if (amapLocation.getErrorCode() == 0) {
                // A province containing Taiwan, Hong Kong or Macau gets the toast and the manual
                // dialog. The list is not touched and no POI search is started.
                if (amapLocation.getProvince().contains("台湾") || amapLocation.getProvince().contains("香港")
                        || amapLocation.getProvince().contains("澳门")) {//定位到台湾 香港 澳门
                    ToastUtil.showCenterToast("匹配不到相应地址，请手动选择",
                            Gravity.CENTER, 0);
                    showSelectDialog();
                    return;
                }
                double latitude = 0.0;        //纬度
                double longtitude = 0.0;        //经度

                latitude = amapLocation.getLatitude();   //获得纬度
                longtitude = amapLocation.getLongitude();        //获得经度
                amapLocation.getAccuracy();        //获得精度信息

                LocationInfo info = new LocationInfo();
                info.setAddress(amapLocation.getAddress());    //地址信息
                info.setName(amapLocation.getPoiName());        //地址名称
                info.setProvince(amapLocation.getProvince());    //省信息
                info.setCity(amapLocation.getCity());        //市信息
                info.setCounty(amapLocation.getDistrict());    //区信息
                info.setLatitude(latitude);
                info.setLonTitude(longtitude);
                // Clearing here means each new location replaces the old point and its POIs. onPoiSearched
                // then appends to this single entry.
                locationList.clear();
                locationList.add(info);//添加定位点
                // An empty getCity() leaves the city label and currentCity unchanged.
                if(!TextUtils.isEmpty(amapLocation.getCity())){
                    cityView.setText(amapLocation.getCity());
                    currentCity = amapLocation.getCity();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                sdf.format(date);// 定位时间
                //使用Poi检索服务
                PoiSearch.Query query = new PoiSearch.Query("", "生活服务", "");
                query.setPageSize(5);
                PoiSearch poiSearch = new PoiSearch(this, query);
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longtitude), 10000));//设置周边搜索的中心点以及半径
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.searchPOIAsyn();
            } else {
                new StringBuilder().append("........onLocationChanged: amapLocation.getErrorCode() is")
                        .append(amapLocation.getErrorCode());
                loadingView.showFailedWithText("定位失败"+amapLocation.getErrorCode());
                new StringBuilder().append("........onLocationChanged: amapLocation.getErrorCode() is")
                        .append(amapLocation.getErrorCode());
                // Only error code 12 gets the two-button dialog. Its settings button opens the
                // location source settings with request code 4, and onActivityResult then retries
                // locating. Every other error code goes straight to the manual select dialog.
                if (amapLocation.getErrorCode() == 12) {
                    CenterAlertDialog.Builder builder = new CenterAlertDialog.Builder(this);
                    builder.setTitle("自动定位地址失败");
                    builder.setMessage("系统检测到未开启GPS定位服务,请开启");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("手动选择", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showSelectDialog();
                        }
                    });
                    builder.create().show();
                } else {
                    showSelectDialog();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // City picker result. If data is null, both the label and currentCity keep their old
            // values.
            case 3:
                if (data != null) {
                    cityView.setText(data.getStringExtra("result_select_city"));
                    currentCity = data.getStringExtra("result_select_city");
                }
                break;
            // Locating is retried whatever resultCode the settings screen returns; startLocate
            // builds a fresh client each time.
            case 4:
                startLocate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_back:
                finish();
                break;
            // Opens the city picker; its answer comes back in onActivityResult under request code
            // 3.
            case R.id.locate_city:
                startActivityForResult(new Intent(this, SelectCityActivity.class), 3);
                break;
            // The no-result button, the manual button and the manual tip text all lead to the same
            // dialog.
            case R.id.no_result_select:
            case R.id.btn_manual_select:
            case R.id.tv_manual_select:
                showSelectDialog();
                break;
        }
    }

    //输入地址监听
    private class SearchTextWatcher implements TextWatcher {
        private Runnable pendingReset;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The tips search runs only when both the search text and the city label are
            // non-empty. If either is empty, the else branch schedules the reset to the nearby
            // list.
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(cityView.getText())) {
                if (pendingReset != null) {
                    handler.removeCallbacks(pendingReset);
                }
                // The manual select button stays hidden while tips are shown, and the delayed
                // reset shows it again.
                manualSelectButton.setVisibility(View.GONE);
                LocationSearcher.getInstance(AppContext.getContext())
                        .searchTips(s.toString(), currentCity, adapter , handler);
                tipView.setText(getResources().getString(R.string.search_result));
            } else {
                // Posted on the activity's handler, bound to the UI thread's looper, since text
                // change callbacks run there. Typing again before it runs cancels it.
                pendingReset = new Runnable() {
                    @Override
                    public void run() {
                        noResultLayout.setVisibility(View.GONE);
                        manualSelectButton.setVisibility(View.VISIBLE);
                        manualSelectTip.setVisibility(View.GONE);
                        tipView.setText(getResources().getString(R.string.nearby_address));
                        adapter.setLocations(locationList);//定位点放入给定地址列表
                        adapter.notifyDataSetChanged();
                    }
                };
                handler.postDelayed(pendingReset, 500);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here closes the permission dialog when the activity leaves the screen, for
        // example after its button opens the app settings.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null permissions array ends the method before the request code is checked.
        if (permissions == null) {
            return;
        }
        switch (requestCode) {
            case 18:
                boolean grant = true;
                // A single denied entry is enough to show the dialog below instead of starting to
                // locate.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grant = false;
                        break;
                    }
                }
                if (!grant) {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this)
                            .setMessage(R.string.open_location_permissions)
                            .setNegativeButton(R.string.manual_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showSelectDialog();
                                }
                            })
                            .setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            // The activity finishes after the app settings screen
                                            // opens, so coming back does not repeat the permission
                                            // check on this screen.
                                            finish();
                                        }
                                    }
                            );
                    // A cancelled dialog runs neither button, so the activity stays open with
                    // neither locating nor the manual dialog started.
                    builder.setCancelable(true);

                    permissionDialog = builder.create();
                    permissionDialog.show();

                } else {
                    startLocate();
                }

                break;
            default:
                break;
        }
    }
}
