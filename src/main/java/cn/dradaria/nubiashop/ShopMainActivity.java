/*
 * Runs the shop's main screen: a five-page pager with a tab bar, plus the startup work around it.
 * onCreate sends the user to ShopStartActivity while a stored permission flag is zero. Otherwise
 * it builds the tabs, registers a receiver for cart-count and login changes, starts a version
 * check, syncs region data, and routes launch extras, a splash URL and view deep links. Version
 * and download callbacks are turned into message codes for MainHandler, which shows the update
 * dialog or installs, then applies any pending shortcut action. Login state decides whether the
 * cart badge and unread count are cleared or fetched again.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.FileRequest;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.gson.Regions;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.classify.ClassificationFragment;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.ui.service.DiscoverActivity;
import cn.dradaria.nubiashop.ui.service.ServiceChannelActivity;
import cn.dradaria.nubiashop.ui.service.ServiceFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.FileDownloader;
import cn.dradaria.nubiashop.utils.NoScrollViewPager;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.TabView;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import com.sina.weibo.sdk.utils.LogUtil;

import database.RegionDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ShopMainActivity extends BaseFragmentActivity {

    private static final String TAG = "ShopMainActivity";
    private NoScrollViewPager viewPager;
    private TabView tabView;
    /**
     * Index of the selected tab. Tab clicks and page changes keep it in step, and initViews passes
     * it to the tab bar as the starting index.
     */
    private int currentTabIndex = 0;
    /**
     * Set only after registerReceiver in onCreate. onDestroy reads it to skip unregistering, and
     * to skip removing the download listener, when onCreate returned early to the start screen.
     */
    private boolean receiverRegistered = false;
    /**
     * Read from the public "permissions_check1" int. Zero sends the user to ShopStartActivity, and
     * it also keeps onDestroy from calling System.exit.
     */
    private int permissionsCheck; // 是否获取权限
    private NubiaUpgradeManager upgradeManager;
    private NubiaUpdateConfiguration updateConfiguration;
    private Dialog updateDialog;
    /**
     * Message codes posted to MainHandler by the version check and the download listener.
     */
    private static final int FETCH_FINISHED = 2;
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_DOING = 3;
    private static final int DOWNLOAD_PAUSE_OR_ERROR = 4;
    private static final int HAS_VERSION = 5;
    private static final int COMMON = 6;
    /**
     * Set by onGetNewVersion before HAS_VERSION is posted. The handler, the update dialog and the
     * install step all read it.
     */
    VersionData versionData;
    private LoadingView loadingView;
    private MainHandler handler;
    private MainPagerAdapter pagerAdapter;
    // 最近一次获取到的未读消息数量
    public static int unreadCount = 0;
    /**
     * One drawable per tab, in page order. Its five entries line up with setPageCount(5) and with
     * MainPagerAdapter's five positions.
     */
    private final static int[] tabIconIds = {
            R.drawable.ns_choiceness_tab_bg,
            R.drawable.ns_classfication_tab_bg,
            R.drawable.ns_service_tab_bg,
            R.drawable.ns_cart_tab_bg,
            R.drawable.ns_account_tab_bg
    };

    /**
     * Handles tab clicks. Index 2 does not switch pages: it opens DiscoverActivity and leaves the
     * pager and currentTabIndex as they were. Every other index moves the pager.
     */
    private TabView.OnTabClickListener tabClickListener = tabIndex -> {
        LogUtils.warnWithTag(TAG, "onPageSelected->" + tabIndex);
        if (tabIndex == 2) {// 拦截点击事件
            // 过滤monkey测试
            if (CommonUtils.isMonkeyRunning() == false) {
                Intent discoverIntent = new Intent(ShopMainActivity.this, DiscoverActivity.class);
                startActivity(discoverIntent);
            }
        } else {
            // setCurrentItem fires onPageSelected only when the page actually changes, so the next
            // two lines also keep the tab bar right when the current tab is clicked again.
            viewPager.setCurrentItem(tabIndex);
            currentTabIndex = tabIndex;
            tabView.setCurrentTab(tabIndex);
        }
        // A click on the cart tab broadcasts a refresh, so the cart list reloads each time the tab
        // is picked, even if it is already showing.
        if (tabIndex == 3) {
            LogUtils.warnWithTag(TAG, "sendBroadcast ACTION_REFRESH_CART_LIST");
            sendBroadcast(new Intent("action_refresh_cart_list"));
        }
        // Reports one analytics event per tab index. Index 2 is reported even though it opens
        // another activity instead of a page.
        if (tabIndex == 0) {
            AnalyticsHelper.trackEvent(AppContext.getContext(), "click_home", null);
        } else if (tabIndex == 1) {
            AnalyticsHelper.trackEvent(AppContext.getContext(), "click_classification", null);
        } else if (tabIndex == 2) {
            AnalyticsHelper.trackEvent(AppContext.getContext(), "home_discover", null);
        } else if (tabIndex == 3) {
            AnalyticsHelper.trackEvent(AppContext.getContext(), "click_cart", null);
        } else if (tabIndex == 4) {
            AnalyticsHelper.trackEvent(AppContext.getContext(), "click_account", null);
        }

        // On M and later, the account tab (4) drops the light-status-bar flag, and every other tab
        // keeps it. Before M, the same two flags are always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tabIndex == 4) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    };
    /**
     * Keeps the tab bar and status-bar style in step with pages reached without a tab click, such
     * as through handleShortcut or onNewIntent.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
            tabView.setCurrentTab(position);
            LogUtils.warnWithTag(TAG, "onPageSelected->" + position);

            if (position == 2) {// 跳转到到发现页面
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("home_discover", "home_discover");
                AnalyticsHelper.trackEvent(AppContext.getContext(), "home_discover", map);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (position == 4) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only calls through to super.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Gets the upgrade manager with the API key and secret, and turns on debug mode when
     * FeatureFlags.isAvailable is false. It then shows the loading view and asks for a version.
     * Each outcome posts exactly one message: HAS_VERSION for non-null data, and COMMON for null
     * data, no version or an error. Both messages hide the loading view. The handler must already
     * exist, which onCreate ensures by creating it first.
     */
    private void checkUpdate() {
        upgradeManager = NubiaUpgradeManager.getInstance(AppContext.getContext(), ShopSettings.getApiKey(), ShopSettings.getApiSecret());
        upgradeManager.debug(!FeatureFlags.isAvailable());
        loadingView.showLoading();
        upgradeManager.getVersion(AppContext.getContext(), new IGetVersionListener() {

            @Override
            public void onGetNewVersion(VersionData data) {
                if (data != null) {
                    LogUtils.infoWithTag(TAG, "onGetNewVersion success");
                    // Stored before the message is posted, so the handler finds it set when
                    // HAS_VERSION runs.
                    versionData = data;
                    handler.sendEmptyMessage(HAS_VERSION);
                } else {
                    LogUtils.infoWithTag(TAG, "versionData is null");
                    handler.sendEmptyMessage(COMMON);
                }
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.infoWithTag(TAG, "onError:" + errorCode);
                handler.sendEmptyMessage(COMMON);
            }

            @Override
            public void onGetNoVersion() {
                LogUtils.infoWithTag(TAG, "no new version");
                handler.sendEmptyMessage(COMMON);
            }
        });
    }

    /**
     * Forwards each upgrade-download event to MainHandler as a code. Progress carries its value in
     * arg1. The listener is added by the update button and removed on completion, pause, error,
     * COMMON and in onDestroy.
     */
    private IDownLoadListener downloadListener = new IDownLoadListener() {

        @Override
        public void onDownloadComplete(String download_url) {
            LogUtils.infoWithTag(TAG, "onDownloadComplete");
            Message message = Message.obtain();
            message.what = FETCH_FINISHED;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadError(int errorCode) {
            LogUtils.infoWithTag(TAG, "onDownloadError");
            Message message = Message.obtain();
            message.what = DOWNLOAD_PAUSE_OR_ERROR;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadPause() {
            LogUtils.infoWithTag(TAG, "onDownloadPause");
            Message message = Message.obtain();
            message.what = DOWNLOAD_PAUSE_OR_ERROR;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadProgress(int progress) {
            LogUtils.infoWithTag(TAG, "onDownloadProgress:" + progress);
            Message message = Message.obtain();
            message.what = DOWNLOAD_DOING;
            message.arg1 = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onResumeDownload() {
            LogUtils.infoWithTag(TAG, "onResumeDownload");
            Message message = Message.obtain();
            message.what = DOWNLOAD_START;
            handler.sendMessage(message);
        }

        @Override
        public void onStartDownload() {
            LogUtils.infoWithTag(TAG, "onStartDownload");
            Message message = Message.obtain();
            message.what = DOWNLOAD_START;
            handler.sendMessage(message);
        }

    };
    /**
     * Registered in onCreate for two actions. The cart-count broadcast carries a "count" extra,
     * which defaults to 0 and is saved as "cart_count" before the badge is updated. A login-state
     * change runs onLoginStateChanged again.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag(TAG, "BroadcastReceiver action:" + action);
            if ("action_refresh_cart_count".equals(action)) {
                // The count is saved and shown only while tabView exists.
                if (tabView != null) {
                    int count = intent.getIntExtra("count", 0);
                    PrefEditor.writePrivateInt(context, "cart_count", count);
                    tabView.setCartTab(count);
                }
            } else if ("cn.dradaria.loginstate.change".equals(action)) {
                onLoginStateChanged();
            }
        }
    };

    /**
     * Removes splash_url from the current intent once state is saved, so any later reading of
     * getIntent() no longer finds the splash page to open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent() != null && getIntent().hasExtra("splash_url")) {
            getIntent().removeExtra("splash_url");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.verboseWithTag(TAG, "onCreate");
        setContentView(R.layout.main_layout);
        // Both branches set the same flags, so the initial style is the same on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        permissionsCheck = PrefEditor.readPublicInt(getApplicationContext(), "permissions_check1", 0);
        // A zero flag means the start flow has not been completed. The activity hands over to
        // ShopStartActivity and returns before anything is registered, which leaves handler null
        // and receiverRegistered false for onDestroy to check.
        if (permissionsCheck == 0) {// 检查是否有过启动权限
            Intent intent = new Intent(this, ShopStartActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Pairs with onEventMainThread, and with the unregister call in onDestroy.
        EventBusUtils.register(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        // A non-empty action is stored as the channel. handleShortcut reads it only after the
        // version check posts HAS_VERSION or COMMON, so a launch shortcut takes effect once the
        // check finishes.
        if (!TextUtils.isEmpty(action)) {
            AppContext.setChannel(action);
        }
        LogUtils.verboseWithTag(TAG, "action:" + action);
        // Created before checkUpdate and before the receiver is registered, because both post to
        // it or lead to code that uses it.
        handler = new MainHandler(this);

        // 显示View
        initViews();
        recordInstalled();// 统计使用的手机型号等数据
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        filter.addAction("cn.dradaria.loginstate.change");
        registerReceiver(stateReceiver, filter);
        receiverRegistered = true;
        checkUpdate();
        String splashUrl = null;
        // The splash page opens on top of the main screen with the extra's URL.
        if (getIntent().hasExtra("splash_url")) {
            splashUrl = getIntent().getStringExtra("splash_url");
            Intent splashIntent = new Intent(this, WebActivity.class);
            splashIntent.putExtra("load_url", splashUrl);
            startActivity(splashIntent);
        }
        handleLaunchIntent(intent);
        // Account info is restored here, before the deep-link login check and onLoginStateChanged
        // below read it.
        Account.INSTANCE.reStoreAccountInfo(AppContext.getContext());
        AppContext.registerPush();
        syncRegions();
        try {
            // Handles view deep links. A logged-out user is first sent to InitActivity with
            // sync_login under request 10, and onActivityResult then runs handleDeepLink whatever
            // the result. A logged-in user is routed at once.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uril = getIntent().getData();
                if (uril != null) {
                    if (!Account.INSTANCE.getLoginStatus()) {
                        Intent loginIntent = new Intent(this, InitActivity.class);
                        loginIntent.putExtra("sync_login", true);
                        startActivityForResult(loginIntent, 10);
                    } else {
                        handleDeepLink();

                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from deep-link routing, such as a non-numeric linkType, is printed and
            // startup goes on.
            ex.printStackTrace();
        }
        // Sets the first cart badge and unread state from the restored login status.
        onLoginStateChanged();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: clear the image memory cache, unregister from EventBus and the receiver,
        // then remove queued handler messages so none run after this. It also resets the
        // CommonUtils counters. The process exits only if the permission gate was passed.
        ImageCacheManager.getInstance().clearMemoryCache();
        EventBusUtils.unregister(this);
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
            upgradeManager.removeDownloadListener(downloadListener);
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        CommonUtils.counter = 0;
        CommonUtils.cachedSource = "";
        super.onDestroy();

        if (permissionsCheck != 0) {
            // Runs after super.onDestroy. When the gate flag was zero, the activity only finishes,
            // because the start screen has taken over.
            System.exit(0);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        viewPager.setScanScroll(false);
        tabView = (TabView) findViewById(R.id.tabView);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(4);// 预先加载4页

        // A saved flag in private preferences decides whether the tab bar starts with its red dot
        // shown.
        boolean isRedPotVisiable = PrefEditor.readPrivateBoolean(getApplicationContext(), "isRedPotVisiable", false);
        TabView.TabConfig cfg = new TabView.TabConfig(this)
                .setPageCount(5)
                .setCurrentIndex(currentTabIndex)
                .setTabIcons(tabIconIds)
                .setTabTexts(getResources().getStringArray(R.array.main_tab_texts));
        tabView.setup(cfg, isRedPotVisiable);
        tabView.setOnTabClickListener(tabClickListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Static, and holds the activity only through a weak reference, so queued messages do not keep
     * it alive. Messages are dropped once the activity is gone or finishing.
     */
    private static class MainHandler extends Handler {

        private WeakReference<ShopMainActivity> activityRef;

        public MainHandler(ShopMainActivity activity) {
            activityRef = new WeakReference<ShopMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            switch (msg.what) {
                // A finished download is installed and the listener removed, then control falls
                // through to hide the loading view, as DOWNLOAD_START does.
                case FETCH_FINISHED:
                    activityRef.get().upgradeManager.install(activityRef.get(), activityRef.get().versionData);
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    // falls through
                case DOWNLOAD_START:
                    activityRef.get().loadingView.hide();
                    break;
                // Pause or error removes the listener and leaves the loading view as it is.
                case DOWNLOAD_PAUSE_OR_ERROR:
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    break;
                case HAS_VERSION:
                    // Shows the dialog, hides the check's loading view, then applies any shortcut
                    // action held in the channel.
                    activityRef.get().showUpdateDialog(activityRef.get().versionData.getUpgradeContent());
                    activityRef.get().loadingView.hide();
                    activityRef.get().handleShortcut(AppContext.getChannel());

                    break;
                case COMMON:
                    // Covers no new version, null data and errors: hide loading, drop the
                    // listener, then apply any pending shortcut.
                    activityRef.get().loadingView.hide();
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    activityRef.get().handleShortcut(AppContext.getChannel());
                    break;
            }
        }

    }

    /**
     * Empty actions return at once. Any other action is reported to analytics first. The three
     * shortcut actions move to the account page (4), the cart page (3) or open the service channel
     * screen, and each clears the channel so it runs only once. Other actions are reported but
     * left in the channel.
     */
    private void handleShortcut(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // 上报
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key_pressure_type", action);

        AnalyticsHelper.trackEvent(getApplicationContext(), "pressure_keyboard", map);

        // 处理事件
        if ("cn.dradaria.action.SHORTCUT_ACCOUNT".equals(action)) {
            viewPager.setCurrentItem(4);
            AppContext.setChannel(null);
        } else if ("cn.dradaria.action.SHORTCUT_CART".equals(action)) {
            viewPager.setCurrentItem(3);
            AppContext.setChannel(null);
        } else if ("cn.dradaria.action.SHORTCUT_SERVICE".equals(action)) {
            AppContext.setChannel(null);
            startActivity(new Intent(ShopMainActivity.this, ServiceChannelActivity.class));
        }
    }

    /**
     * Builds the five pages in the same order as tabIconIds. Any position outside 0 to 4 throws.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the page count of 5 given to the tab bar in initViews.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ChoicenessFragment.newInstance();
                case 1:
                    return ClassificationFragment.newInstance();
                case 2:
                    return ServiceFragment.newInstance();
                case 3:
                    return CartFragment.newInstance();
                case 4:
                    return AccountFragment.newInstance();
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Asks the server for the region file's md5 and download path. A RegionParseTask starts only
     * when both are non-empty and the md5 differs, ignoring case, from the stored "region_md5".
     * For example, stored "AB12" and server "ab12" count as equal, so nothing is downloaded.
     */
    private void syncRegions() {
        DataSourceProxy.getInstance().getRegionRestriction(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String requestType) {
                LogUtils.warnWithTag(TAG, "getAllRegions onComplete");
                if (null != data) {
                    FileRequest fileRequest = (FileRequest) data;
                    LogUtils.warnWithTag(TAG, "md5:" + fileRequest.getFileMd5()
                            + "  downloadPath:" + fileRequest.getDownloadPath());
                    if (!TextUtils.isEmpty(fileRequest.getFileMd5()) && !TextUtils.isEmpty(fileRequest.getDownloadPath())) {
                        String oldMd5 = PrefEditor.readPrivateString(AppContext.getContext(), "region_md5", "");
                        LogUtils.warnWithTag(TAG, "oldMd5:" + oldMd5);
                        LogUtils.warnWithTag(TAG, "oldMd5 equal fileMd5:"
                                + oldMd5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase()));
                        if (!oldMd5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase())) {
                            LogUtil.i(TAG, "equal");
                            new RegionParseTask().execute(fileRequest);
                        }
                    }
                }
            }

            @Override
            public void onError(AppException e, String requestType) {
                LogUtils.warnWithTag(TAG, "getAllRegions onError:" + e.getMessage());
            }
        });
    }

    /**
     * Runs off the UI thread. It downloads the file (a result of 0 means success), reads it,
     * parses the JSON with Gson into Regions, and replaces every stored region. The new md5 is
     * saved only when the replace returns true, so a failed or partial run is tried again on the
     * next sync. The returned string is only a status message.
     */
    private static class RegionParseTask extends AsyncTask<FileRequest, Integer, String> {

        @Override
        protected String doInBackground(FileRequest... params) {

            if (params != null && params.length > 0) {
                FileRequest fileRequest = params[0];
                int download = FileDownloader.downloadApk(fileRequest);
                LogUtils.warnWithTag(TAG, "code:" + download);
                if (0 == download) {
                    // The path is the cache directory path with the md5 and ".data" appended
                    // directly. No separator is added here.
                    String regionFile = CommonUtils.getCacheDirPath() + fileRequest.getFileMd5() + ".data";
                    LogUtils.warnWithTag(TAG, "regionFile:" + regionFile);
                    StringBuffer stringBuffer = readFileToBuffer(regionFile);
                    try {
                        Regions regions = new Regions();
                        regions = AppContext.getGson().fromJson(stringBuffer.toString(), Regions.class);
                        List<Region> regionList = regions.getRegioninfo();
                        // An empty region list leaves both the database and the stored md5
                        // unchanged.
                        if (regions.getRegioninfo().size() > 0) {
                            boolean ret = RegionDatabase.replaceAllRegions(regionList);
                            LogUtils.warnWithTag(TAG, "ret:" + ret);
                            if (ret) {
                                PrefEditor.writePrivateString(AppContext.getContext(), "region_md5", fileRequest.getFileMd5());
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                return "GetRegionTask: Task complete.";
            }
            return "GetRegionTask:Params error.";
        }
    }

    /**
     * Reads line by line and appends each line without its line break, so lines "a" and "b" become
     * "ab". On a missing file or a read error it returns whatever was read so far, which is empty
     * if the file was missing. The reader is always closed in finally.
     */
    private static StringBuffer readFileToBuffer(String filePath) {
        StringBuffer buffer = new StringBuffer();
        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                buffer.append(tempString);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Routes on the "type" extra, and the default of -1 does nothing. Type 0 opens messages when
     * logged in, or else starts login under request 9. Type 1 opens a web page from "load_url".
     * Type 2 opens the named activity only if it is exported.
     */
    private void handleLaunchIntent(Intent intent) {
        Intent jumpIntent = null;
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0:
                jumpIntent = new Intent();
                if (Account.INSTANCE.getLoginStatus()) {
                    jumpIntent.setClass(ShopMainActivity.this, MessageActivity.class);
                } else {
                    jumpIntent.setClass(ShopMainActivity.this, InitActivity.class);
                    startActivityForResult(jumpIntent, 9);
                    // Cleared so the shared startActivity below does not launch the login screen a
                    // second time.
                    jumpIntent = null;
                }
                break;
            case 1:
                jumpIntent = new Intent(this, WebActivity.class);
                jumpIntent.putExtra("load_url", intent.getStringExtra("load_url"));
                break;
            case 2:
                String activityName = intent.getStringExtra("activity_name");
                // A null, unknown or unexported name is skipped with no jump.
                if (!isExportedActivity(activityName))
                    break;
                jumpIntent = new Intent();
                jumpIntent.setClassName(AppContext.getContext(), activityName);
                break;
        }
        if (jumpIntent != null)
            startActivity(jumpIntent);
    }

    private boolean isExportedActivity(String name) {
        // Looks the name up as an activity of this app's own package. A null name or a
        // NameNotFoundException gives false.
        try {
            return name != null && getPackageManager().getActivityInfo(
                    new ComponentName(AppContext.getContext(), name), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 记录安装量，手机型号等信息
     */
    private void recordInstalled() {
        // The "new_recordedInstalled" flag is set only when the report succeeds, so a failed
        // report is sent again on a later launch. The report carries model, Android ID, location,
        // display version, OS version, app version name and brand.
        if (!PrefEditor.readPublicBoolean(this, "new_recordedInstalled", false)) {
            LogUtils.warnWithTag("jdoe", "recordInstalled");
            DataSourceProxy.getInstance().recordInstalled(new ResponseCallback() {

                @Override
                public void onComplete(Object data, String tag) {
                    LogUtils.warnWithTag(TAG, "recordInstalled onComplete");
                    PrefEditor.writePublicBoolean(ShopMainActivity.this, "new_recordedInstalled", true);
                }

                @Override
                public void onError(AppException e, String tag) {
                    LogUtils.warnWithTag(TAG, "recordInstalled onError requestCode:" + tag);
                }
            },
                    CommonUtils.getModel(),
                    CommonUtils.getAndroidId(),
                    CommonUtils.getLocationString(),
                    CommonUtils.getDisplayVersion(),
                    CommonUtils.getOsVersion(),
                    CommonUtils.getVersionName(AppContext.getContext()),
                    CommonUtils.getBrand());
        }
    }

    /**
     * Builds a dialog that the back key cannot dismiss, so only its two buttons close it. The
     * update button configures foreground notifications, shows loading, adds the download listener
     * and starts the download. The close button quits every activity when the update is forced.
     */
    private void showUpdateDialog(String contant) {
        View view = LayoutInflater.from(ShopMainActivity.this).inflate(R.layout.update_dialog, null);
        Button update_button = (Button) view.findViewById(R.id.update_button);
        update_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                NubiaUpgradeManager upgradeManager = NubiaUpgradeManager.getInstance(AppContext.getContext(), ShopSettings.getApiKey(), ShopSettings.getApiSecret());
                ShopMainActivity.this.upgradeManager.debug(!FeatureFlags.isAvailable());
                NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
                NubiaUpdateConfiguration configuration;
                updateConfiguration = builder.setIcon(R.drawable.ns_icon)
                        .setNotificationTitle("商城新版本升级")
                        .setNotificationUpdateOffset(200L)
                        .setShowNotification(true)
                        .setSilentDownload(false)
                        .setSilentInstall(false)
                        .setDownloadRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .setInstallRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .build();
                // Hidden again when the handler gets DOWNLOAD_START or FETCH_FINISHED.
                loadingView.showLoading();
                configuration = updateConfiguration;
                upgradeManager.setConfiguration(configuration);
                // The listener is added before the download starts, so the start and completion
                // events reach the handler.
                upgradeManager.addDownLoadListener(downloadListener);
                upgradeManager.startDownload(AppContext.getContext(), versionData);

            }
        });

        Button update_close = (Button) view.findViewById(R.id.update_close);
        update_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // Closing a forced update writes 0 to the "ignore_version_flag" preference and
                // finishes every activity through AppManager.
                if (versionData.isForce()) {
                    PrefEditor.writePublicInt(ShopMainActivity.this, "ignore_version_flag", 0);
                    AppManager.getInstance().finishAllActivities();
                }
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.update_context);
        textView.setText("新版本号：" + versionData.getVersion() + "\n" + contant);
        // Divides the file size by 1024 twice and formats it with "#.0". For example, 15,728,640
        // gives "15.0", and 524,288 gives ".5", because "#" drops the leading zero.
        String size = new DecimalFormat("#.0").format((double) versionData.getFileSize() / 1024.0 / 1024.0);

        update_button.setText("立即更新(" + size + "M" + ")");
        updateDialog = new Dialog(ShopMainActivity.this, R.style.ctaDialog);
        updateDialog.setContentView(view);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    private void onLoginStateChanged() {
        // Logged out: clear the cart badge and the saved unread number, and post event type 3 with
        // 0. Logged in: fetch both counts from the server.
        if (!Account.INSTANCE.getLoginStatus()) {
            tabView.setCartTab(0);
            PrefEditor.writePrivateInt(this, "unreadnumber", 0);
            EventBusUtils.post(3, 0);
            LogUtils.error("log out");
        } else {
            LogUtils.error("log in");
            refreshCartCount();
            refreshUnreadCount();
        }
    }

    private void refreshCartCount() {
        // The count is applied through runOnUiThread, because the badge is a view. Errors are
        // ignored, so the badge keeps its last value.
        DataSourceProxy.getInstance().getCartNum(new ResponseCallback() {

            @Override
            public void onComplete(final Object response, String requestCode) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int count = ((Result) response).getResult();
                        PrefEditor.writePrivateInt(ShopMainActivity.this, "cart_count", count);
                        if (tabView != null) {
                            tabView.setCartTab(count);
                        }
                    }
                });
            }

            @Override
            public void onError(AppException e, String tag) {

            }
        }, Account.INSTANCE.getTokenId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // Request 9 comes from the login started in handleLaunchIntent, and any result except
        // cancel opens messages. Request 10 comes from the deep-link login, and routing runs
        // whatever the result.
        switch (requestCode) {
            case 9:
                if (resultCode != Activity.RESULT_CANCELED) {
                    intent.setClass(ShopMainActivity.this, MessageActivity.class);
                    startActivity(intent);
                }
                break;
            case 10:
                handleDeepLink();
                break;
        }
    }

    private void refreshUnreadCount() {
        // The unread number is saved, posted as event type 3, and copied to the static
        // unreadCount. Errors are ignored.
        DataSourceProxy.getInstance().getCartCountResult(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String requestCode) {
                CartCount cartCount = (CartCount) data;
                int unreadCount = cartCount.getUnreadnumber();
                PrefEditor.writePrivateInt(ShopMainActivity.this, "unreadnumber", unreadCount);
                EventBusUtils.post(3, unreadCount);
                ShopMainActivity.unreadCount = unreadCount;
            }

            @Override
            public void onError(AppException e, String requestCode) {
            }
        },
                Account.INSTANCE.getTokenId());
    }

    /**
     * EventBus calls this on the main thread. Only type 4 is handled here: its boolean payload
     * sets the account tab's indicator.
     */
    public void onEventMainThread(EventInfo event) {
        if (event.getType() == 4) {
            boolean isUnread = (boolean) event.getObject();
            tabView.setAccountTab(isUnread);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ("continue_buy".equals(intent.getAction())) {
            LogUtils.warnWithTag(TAG, "onNewIntent mViewPager.setCurrentItem(0)");
            viewPager.setCurrentItem(0);
        } else if ("classification".equals(intent.getAction())) {
            LogUtils.warnWithTag(TAG, "onNewIntent mViewPager.setCurrentItem(1)");
            viewPager.setCurrentItem(1);
        } else {
            handleShortcut(intent.getAction());
        }
    }

    /**
     * Reads the data URI of the launch intent. A non-empty linkUrl opens it in WebActivity.
     * Otherwise linkType is parsed as an int: 1 does nothing, and any other value goes to
     * CommonUtils.getJumpIntent, for example ?linkType=3 gives getJumpIntent(3). A null jump
     * intent also does nothing.
     */
    private void handleDeepLink() {
        Intent intent = null;
        Uri uri = getIntent().getData();
        String linkUrl = uri.getQueryParameter("linkUrl");
        if (!TextUtils.isEmpty(linkUrl)) {
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("load_url", linkUrl);
        } else {
            // A missing or non-numeric linkType makes parseInt throw NumberFormatException. When
            // called from onCreate, this is caught by the try block there.
            int type = Integer.parseInt(uri.getQueryParameter("linkType"));
            if (type == 1) {
                return;
            }
            intent = CommonUtils.getJumpIntent(type);
            if (intent == null)
                return;
        }
        startActivity(intent);
    }

}
