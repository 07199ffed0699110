/*
 * Runs the shop home screen: it loads the page exhibits, footer menu, new-user coupon, region
 * data, an app update check and the login state, and routes launch intents, shortcuts and deep
 * links. When the stored permission flag is still zero, it forwards to ShopStartActivity and
 * finishes instead. Network and download callbacks do not touch views directly; they post numbered
 * messages to MainHandler, which updates the list, loading view, floating image and update flow on
 * the main thread. The handler must exist before any fetch starts. Shortcut handling waits until
 * the version check reports, and a deep link waits for the login result when the user is not
 * signed in.
 */
package cn.dradaria.nubiashop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ExhibitAdapter;
import database.RegionDatabase;
import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.FileRequest;
import cn.dradaria.nubiashop.gson.NewUserCoupon;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.gson.Regions;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.ui.service.ServiceChannelActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.FileDownloader;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ReYunTracker;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RedMagicMainActivity extends BaseFragmentActivity {

    private static final String TAG = "RedMagicMainActivity";

    /**
     * Read from the public preference "permissions_check1" in onCreate; zero sends the user to
     * ShopStartActivity, and nonzero also lets onDestroy end the process.
     */
    private int permissionsState;

    private PullToRefreshListView pullRefreshList;

    private ListView listView;

    private NubiaUpdateConfiguration updateConfiguration;

    /**
     * Static, so the last unread count fetched by fetchUnreadCount stays visible to other classes
     * after this activity is gone.
     */
    public static int unreadCount = 0;

    private ExhibitAdapter adapter;

    private HeadView headView;

    private LoadingView loadingView;

    /**
     * Filled by onGetNewVersion before message 5 is posted; the update dialog and the install on
     * message 2 both read it, so neither may run before it is set.
     */
    VersionData versionData;

    private Dialog updateDialog;

    /**
     * Assigned in checkUpdate; onDestroy detaches the download listener from it only when
     * receiverRegistered is true, and both are set in the same branch of onCreate.
     */
    private NubiaUpgradeManager upgradeManager;

    /**
     * Becomes true only in registerCartReceiver, so onDestroy can tell whether onCreate took the
     * main branch or the redirect branch and unregister only in the former.
     */
    private boolean receiverRegistered = false;

    /**
     * Exhibit positions whose items are turned into type 1 Information entries when message 11 is
     * handled; the double-brace initializer builds an anonymous HashSet that is then wrapped
     * read-only.
     */
    private static final Set<Integer> INFORMATION_POSITIONS = Collections
            .unmodifiableSet(new HashSet<Integer>() {
                {
                    add(1401);
                    add(1402);
                }
            });

    /**
     * Set by handleDeepLink, or by onCreate when login must come first; openDeepLink consumes it,
     * and on the login path it runs from onActivityResult with request code 10.
     */
    private Uri deepLinkUri;

    private NewUserCoupon newUserCoupon;

    /**
     * Set when openDeepLink finishes this activity in favour of WebActivity, so onDestroy skips
     * System.exit and the web page keeps its process.
     */
    private boolean finishedForWeb = false;

    /**
     * Builds the upgrade manager from the shop API key and secret, turns on its debug mode when
     * FeatureFlags reports unavailable, and asks for a newer version. Each outcome posts either 5
     * or 6, and the handler runs handleShortcut for both, so a pressed shortcut opens only after
     * the check answers.
     */
    private void checkUpdate() {
        upgradeManager = NubiaUpgradeManager.getInstance(AppContext.getContext(),
                ShopSettings.getApiKey(), ShopSettings.getApiSecret());
        upgradeManager.debug(!FeatureFlags.isAvailable());

        upgradeManager.getVersion(AppContext.getContext(), new IGetVersionListener() {
            @Override
            public void onError(int errorCode) {
                LogUtils.infoWithTag(TAG, "onError:" + errorCode);
                // An error is treated like having no new version, so the shortcut still runs.
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onGetNewVersion(VersionData version) {
                // A null version in the success callback also falls back to message 6.
                if (version != null) {
                    LogUtils.infoWithTag(TAG, "onGetNewVersion success");
                    versionData = version;
                    handler.sendEmptyMessage(5);
                } else {
                    LogUtils.infoWithTag(TAG, "versionData is null");
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onGetNoVersion() {
                LogUtils.infoWithTag(TAG, "no new version");
                handler.sendEmptyMessage(6);
            }

        });
    }

    /**
     * Acts only on ACTION_VIEW intents that carry data. The catch covers failures inside
     * openDeepLink, such as Integer.parseInt throwing NumberFormatException when linkType is
     * missing or not a number; they are logged and the screen stays.
     */
    private void handleDeepLink(Intent intent) {
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                deepLinkUri = intent.getData();
                LogUtils.debugWithTag("lxm", "deeplinkUrl   " + deepLinkUri);
                openDeepLink();
            }
        } catch (Exception e) {
            LogUtils.debugWithTag("lxm", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The action is the channel that onCreate stored from the launch intent. The press is reported
     * to analytics first, then the account, cart and service actions each open their screen.
     * Example: SHORTCUT_CART opens NewCartActivity when AppUtils.isEnabled() is true, otherwise
     * CartActivity, and then the channel is cleared.
     */
    private void handleShortcut(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent intent;

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("key_pressure_type", action);
        AnalyticsHelper.trackEvent(getApplicationContext(),
                "pressure_keyboard", paramsMap);

        if ("cn.dradaria.action.SHORTCUT_ACCOUNT".equals(action)) {
            intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else if ("cn.dradaria.action.SHORTCUT_CART".equals(action)) {
            if (AppUtils.isEnabled()) {
                NewCartActivity.start(this);
            } else {
                intent = new Intent(this, CartActivity.class);
                startActivity(intent);
            }
        } else if ("cn.dradaria.action.SHORTCUT_SERVICE".equals(action)) {
            // The service branch clears the channel itself because it returns early; an
            // unrecognised action returns without clearing, so the channel keeps its value.
            AppContext.setChannel(null);
            startActivity(new Intent(this, ServiceChannelActivity.class));
            return;
        } else {
            return;
        }
        AppContext.setChannel(null);
    }

    /**
     * Asks the server for the region file descriptor and starts a download only when its MD5
     * differs from the one stored under "region_md5", compared case-insensitively. Example: stored
     * "ABCD" and server "abcd" match, so nothing is downloaded; a changed hash triggers
     * RegionLoadTask.
     */
    private void fetchRegions() {
        DataSourceProxy.getInstance().getRegionRestriction(
                new ResponseCallback() {
                    @Override
                    public void onComplete(Object data, String requestCode) {
                        LogUtils.warnWithTag(TAG, "getAllRegions onComplete");
                        if (data != null) {
                            FileRequest fileRequest = (FileRequest) data;
                            LogUtils.warnWithTag(TAG, "md5:" + fileRequest.getFileMd5()
                                    + "  downloadPath:" + fileRequest.getDownloadPath());
                            // Without a hash or a download path there is nothing to compare or
                            // fetch, so the descriptor is ignored.
                            if (TextUtils.isEmpty(fileRequest.getFileMd5())
                                    || TextUtils.isEmpty(fileRequest.getDownloadPath())) {
                                return;
                            }
                            String oldMd5 = PrefEditor.readPrivateString(AppContext.getContext(),
                                    "region_md5", "");
                            LogUtils.warnWithTag(TAG, "oldMd5:" + oldMd5);
                            LogUtils.warnWithTag(TAG, "oldMd5 equal fileMd5:" + oldMd5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase()));
                            if (!oldMd5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase())) {
                                LogUtil.i(TAG, "equal");
                                // The download, parsing and database write run on a background
                                // thread in RegionLoadTask; the stored hash changes only after the
                                // database replacement succeeds, so a failed attempt is retried on
                                // the next launch.
                                new RegionLoadTask().execute(fileRequest);
                            }
                        }
                    }

                    @Override
                    public void onError(AppException e, String requestCode) {
                        LogUtils.warnWithTag(TAG, "getAllRegions onError:" + e.getMessage());
                    }
                }
        );
    }

    /**
     * Success posts 7 with the menu as message object; failure posts 8, the same code as a page
     * failure, so either request failing shows the failed view.
     */
    private void fetchFooterMenu() {
        DataSourceProxy.getInstance().getFooterMenu(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                Message message = Message.obtain();
                message.what = 7;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String requestCode) {
                Message message = Message.obtain();
                message.what = 8;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Shows the loading view before the request. Success posts 11, whose handling hides the
     * loading view; failure posts 8, which swaps it for the failed view.
     */
    private void fetchPhonePage() {
        loadingView.showLoading();
        DataSourceProxy.getInstance().getShopPage(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                Message message = Message.obtain();
                message.what = 11;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String requestCode) {
                Message message = Message.obtain();
                message.what = 8;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Its right and bottom edges serve as the drag bounds for the floating image.
     */
    private RelativeLayout tabLayout;

    private ImageView suspensionView;

    /**
     * Raw pointer position of the previous touch event; each MOVE computes its offset from it and
     * then overwrites it.
     */
    private int touchDownX;

    private int touchDownY;

    /**
     * Zero until the first ACTION_DOWN on the floating image, which fills both bounds from
     * tabLayout once layout has happened.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Binds the views, wires the retry button and pull-down refresh to refetch the page and footer
     * menu, sets up the list adapter, and then starts the first page, menu and coupon requests. It
     * must run after handler is created, because those request callbacks post to it.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.fragment_tab_layout);
        suspensionView = findViewById(R.id.suspension);
        loadingView = findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingView.showLoading();
                fetchPhonePage();
                fetchFooterMenu();
            }
        });
        pullRefreshList = findViewById(R.id.list);
        // Only pulling from the top is enabled, which is why the pull-up callback is left empty.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Without a network connection the pull is ended at once with a toast, since no
                // message would arrive to end it.
                if (CommonUtils.isNetworkConnected(getApplicationContext())) {
                    fetchPhonePage();
                    fetchFooterMenu();
                } else {
                    pullRefreshList.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }
        });

        listView = pullRefreshList.getRefreshableView();
        listView.setDividerHeight(0);
        // The adapter starts with no data; message 11 hands it the processed page through
        // setPhonePage.
        adapter = new ExhibitAdapter(this, "PORTRAIT");
        listView.setAdapter(adapter);
        headView = findViewById(R.id.main_head);

        fetchPhonePage();
        fetchFooterMenu();
        fetchNewUserCoupon();
    }

    /**
     * The coupon is stored on the field before message 12 is posted, because the handler reads it
     * from the activity; errors are ignored, so no coupon page opens.
     */
    private void fetchNewUserCoupon() {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                newUserCoupon = (NewUserCoupon) data;
                Message message = handler.obtainMessage();
                message.what = 12;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException e, String requestCode) {

            }
        };
        BrowseService.INSTANCE.getNetNewUesr(responseCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // A zero flag takes the else branch: ShopStartActivity is started with the launch data
        // forwarded and this activity finishes without setting up any views.
        permissionsState = PrefEditor.readPublicInt(getApplicationContext(), "permissions_check1", 0);
        if (0 != permissionsState) {

            Intent intent = getIntent();
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            // A non-empty action becomes the channel, which handleShortcut reads once the update
            // check has answered.
            if (!TextUtils.isEmpty(action)) {
                AppContext.setChannel(action);
            }

            // Created before initViews, checkUpdate and the other requests, because all of their
            // callbacks post to it.
            handler = new MainHandler(this);
            recordInstall();
            initViews();
            registerCartReceiver();
            checkUpdate();
            // A splash link opens in WebActivity and is reported as a click on the splash
            // position.
            if (getIntent().hasExtra("splash_url")) {
                openSplashPage(getIntent().getStringExtra("splash_url"));
            }
            handleLaunchIntent(getIntent());
            Account.INSTANCE.reStoreAccountInfo(AppContext.getContext());
            AppContext.registerPush();

            fetchRegions();

            // Without a login, InitActivity is started with sync_login for request code 10, and
            // any ACTION_VIEW data is kept so openDeepLink can run after the login screen returns;
            // a signed-in user gets the deep link handled at once.
            if (!Account.INSTANCE.getLoginStatus()) {
                Intent loginIntent = new Intent(RedMagicMainActivity.this, InitActivity.class);
                loginIntent.putExtra("sync_login", true);
                startActivityForResult(loginIntent, 10);
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    deepLinkUri = getIntent().getData();
                }
            } else {
                handleDeepLink(getIntent());
            }
            // Brings the cart badge and unread count in line with the login state restored above.
            refreshLoginState();

        } else {
            Intent intent = new Intent(RedMagicMainActivity.this, ShopStartActivity.class);
            Intent launchIntent = getIntent();
            // Deep-link data is carried over to the start screen so it is not lost during the
            // redirect.
            if (launchIntent != null && launchIntent.getData() != null) {
                intent.setData(launchIntent.getData());
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears the image memory cache, and detaches the receiver and the download listener only if
     * the main branch registered them. The handler queue is emptied so no queued message reaches a
     * destroyed activity, and the CommonUtils counters are reset. After super.onDestroy the
     * process exits when the main branch ran, unless the activity was finished in favour of a web
     * page.
     */
    @Override
    protected void onDestroy() {
        ImageCacheManager.getInstance().clearMemoryCache();
        if (receiverRegistered) {
            unregisterReceiver(cartLoginReceiver);
            upgradeManager.removeDownloadListener(downloadListener);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        CommonUtils.counter = 0;
        CommonUtils.cachedSource = "";

        super.onDestroy();

        if (0 != permissionsState && !finishedForWeb) {
            System.exit(0);
        }
    }

    @Override
    public String getPageName() {
        return "shop";
    }

    /**
     * Deep links that arrive while the activity already exists go straight through handleDeepLink,
     * without the login detour taken in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * Only request code 10, the login started in onCreate, triggers openDeepLink, whatever the
     * result code; request code 9 from handleLaunchIntent is not acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent();
        if (requestCode == 10) {
            openDeepLink();
        }
    }

    /**
     * Reads three query parameters. promotioncode is stored as ReYunTracker.origin. A non-empty
     * linkUrl opens in WebActivity and this activity finishes. Otherwise linkType is parsed: 1
     * does nothing, and any other value is mapped through CommonUtils.getJumpIntent. Example:
     * "?linkType=3" starts getJumpIntent(3) when that returns an intent. Nothing happens when
     * deepLinkUri is null.
     */
    private void openDeepLink() {
        if (deepLinkUri != null) {
            String linkUrl = deepLinkUri.getQueryParameter("linkUrl");
            ReYunTracker.origin = deepLinkUri.getQueryParameter("promotioncode");
            String linkTypeParam = deepLinkUri.getQueryParameter("linkType");
            LogUtils.debugWithTag("lxm", "111" + linkUrl + " ReportUtils.origin   " + ReYunTracker.origin + "222" + linkTypeParam);
            if (!TextUtils.isEmpty(linkUrl)) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("load_url", linkUrl);
                startActivity(intent);
                finishedForWeb = true;
                finish();
            } else {
                int linkType = Integer.parseInt(linkTypeParam);
                if (linkType == 1) {
                    return;
                }
                Intent intent = CommonUtils.getJumpIntent(linkType);
                if (null != intent) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The "type" extra defaults to -1, which matches no case. Type 0 opens messages when logged in
     * and the login screen for request 9 otherwise. Type 1 opens the load_url extra in
     * WebActivity. Type 2 starts the activity named by the extras, but only when
     * isExportedActivity accepts it.
     */
    private void handleLaunchIntent(Intent intent) {
        final int type = intent.getIntExtra("type", -1);
        Intent jumpIntent = null;
        switch (type) {
            case 0:
                jumpIntent = new Intent();
                if (Account.INSTANCE.getLoginStatus()) {
                    jumpIntent.setClass(RedMagicMainActivity.this, MessageActivity.class);
                } else {
                    jumpIntent.setClass(RedMagicMainActivity.this, InitActivity.class);
                    startActivityForResult(jumpIntent, 9);
                    // The login screen has already been started for a result, so the intent is
                    // cleared to keep the shared startActivity below from launching it a second
                    // time.
                    jumpIntent = null;
                }
                break;
            case 1:
                jumpIntent = new Intent(RedMagicMainActivity.this, WebActivity.class);
                jumpIntent.putExtra("load_url", intent.getStringExtra("load_url"));
                break;
            case 2:
                String activityName = intent.getStringExtra("activity_name");
                if (!isExportedActivity(activityName))
                    break;
                jumpIntent = new Intent();
                jumpIntent.setClassName(AppContext.getContext(), activityName);
                break;
            default:
                break;
        }

        if (null != jumpIntent) {
            startActivity(jumpIntent);
        }
    }

    /**
     * Looks up the named class as an activity of this app's own package and returns its exported
     * flag. A null name, or one that the package manager does not know, gives false, so arbitrary
     * names from intent extras cannot start unexported activities.
     */
    private boolean isExportedActivity(String name) {
        try {
            return name != null && getPackageManager().getActivityInfo(
                    new ComponentName(AppContext.getContext(), name), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports the install with device model, Android ID, location, display and OS versions, app
     * version and brand. The public flag is written only after a successful reply, so a failed
     * report is retried on every launch until the server accepts one.
     */
    private void recordInstall() {
        if (!PrefEditor.readPublicBoolean(RedMagicMainActivity.this, "new_recordedInstalled", false)) {
            LogUtils.warnWithTag("zpy", "recordInstalled");
            DataSourceProxy.getInstance().recordInstalled(
                    new ResponseCallback() {
                        @Override
                        public void onComplete(Object data, String requestCode) {
                            LogUtils.warnWithTag(TAG, "recordInstalled onComplete");
                            PrefEditor.writePublicBoolean(RedMagicMainActivity.this, "new_recordedInstalled", true);
                        }

                        @Override
                        public void onError(AppException e, String requestCode) {
                            LogUtils.warnWithTag(TAG, "recordInstalled onError requestCode:" + requestCode);
                        }
                    },
                    CommonUtils.getModel(),
                    CommonUtils.getAndroidId(),
                    CommonUtils.getLocationString(),
                    CommonUtils.getDisplayVersion(),
                    CommonUtils.getOsVersion(),
                    CommonUtils.getVersionName(AppContext.getContext()),
                    CommonUtils.getBrand()
            );
        }
    }

    /**
     * Stays null when onCreate takes the redirect branch, which is why onDestroy checks it before
     * clearing its queue.
     */
    private MainHandler handler;

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity in memory. Cases that break fall through to the loadingView.hide() at the end;
     * cases that return skip it. Message 3 has no case and reaches default.
     */
    private static class MainHandler extends Handler {

        private WeakReference<RedMagicMainActivity> activityRef;

        public MainHandler(RedMagicMainActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        // what: 1 download started/resumed, 2 download complete, 3 progress, 4 download error/paused,
        // 5 new version, 6 no new version, 7 footer menu, 8 load failed, 11 phone page, 12 new-user coupon
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (null == activityRef.get() || activityRef.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    // Installs the downloaded version, then detaches the listener so later
                    // callbacks from the manager are not posted.
                    activityRef.get().upgradeManager.install(activityRef.get(), activityRef.get().versionData);
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    break;
                case 4:
                    // Error and pause both hide the loading view and detach the listener, ending
                    // this download attempt's messages.
                    activityRef.get().loadingView.hide();
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    return;
                case 5:
                    activityRef.get().showUpdateDialog(activityRef.get().versionData.getUpgradeContent());
                    // The dialog cannot be cancelled, so only its buttons close it; the pending
                    // shortcut still opens right after it is shown.
                    activityRef.get().handleShortcut(AppContext.getChannel());
                    return;
                case 6:
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    activityRef.get().handleShortcut(AppContext.getChannel());
                    return;
                case 7:
                    FooterMenu footerMenu = (FooterMenu) msg.obj;
                    // Only a menu with at least one entry replaces ShopSettings.cachedFooterMenu,
                    // so an empty reply keeps the earlier cached menu.
                    if (footerMenu != null && footerMenu.getResult() != null && footerMenu.getResult().size() > 0) {
                        ShopSettings.cachedFooterMenu = footerMenu;
                    }
                    return;
                case 8:
                    // Ends a pull-down refresh first, so the list header does not stay in its
                    // refreshing state behind the failed view.
                    if (activityRef.get().pullRefreshList.isRefreshing()) {
                        activityRef.get().pullRefreshList.onRefreshComplete();
                    }
                    activityRef.get().loadingView.showFailedView();
                    return;
                case 11:
                    PhonePage phonePage = (PhonePage) msg.obj;
                    // A null page or an empty exhibit list returns early, which skips the hide at
                    // the end of the handler.
                    if (null == phonePage || phonePage.getExhibitInfo().isEmpty()) {
                        return;
                    }

                    // For the 1403 position, the first item's big image and link become the
                    // floating image and its target.
                    for (PhonePage.ExhibitInfo exhibitInfo : phonePage.getExhibitInfo()) {
                        if (exhibitInfo.getPosition() == 1403) {
                            if (exhibitInfo.getExhibitItems() != null && exhibitInfo.getExhibitItems().size() > 0) {
                                phonePage.setSuspensionImg(exhibitInfo.getExhibitItems().get(0).getBigImage());
                                phonePage.setSuspensionLink(exhibitInfo.getExhibitItems().get(0).getLink());
                            }
                        }
                        // Each item at the information positions becomes a type 1 entry with its
                        // small image, link and source position. These are appended to allInfo in
                        // exhibit order, before the page's own information entries.
                        if (INFORMATION_POSITIONS.contains(exhibitInfo.getPosition()) && exhibitInfo.getExhibitItems() != null && !exhibitInfo.getExhibitItems().isEmpty()) {
                            for (PhonePage.Exhibit exhibit : exhibitInfo.getExhibitItems()) {
                                PhonePage.Information infomation = new PhonePage.Information();
                                infomation.setImage(exhibit.getSmallImage());
                                infomation.setDetailLink(exhibit.getLink());
                                infomation.setType(1);
                                infomation.setPosition(exhibitInfo.getPosition());
                                phonePage.getAllInfo().add(infomation);
                            }
                        }
                    }
                    // The page's own information entries are marked type 2 and appended after the
                    // converted exhibits.
                    for (PhonePage.Information information : phonePage.getInformation()) {
                        information.setType(2);
                        phonePage.getAllInfo().add(information);
                    }

                    // The list gets the page, then the floating image is set up, and finally a
                    // running pull-down is ended; the break then hides the loading view.
                    activityRef.get().adapter.setPhonePage(phonePage);

                    activityRef.get().showSuspensionView(phonePage);

                    if (activityRef.get().pullRefreshList.isRefreshing()) {
                        activityRef.get().pullRefreshList.onRefreshComplete();
                    }
                    break;
                case 12:

                    // The rookie bag page opens only when the coupon reply carried a page URL.
                    if (activityRef.get().newUserCoupon != null && !TextUtils.isEmpty(activityRef.get().newUserCoupon.getPage_url())) {
                        Intent intent = new Intent(activityRef.get(), NewRookieBagActivity.class);
                        intent.putExtra("load_url", activityRef.get().newUserCoupon.getPage_url());
                        activityRef.get().startActivity(intent);
                    }

                    return;
                default:
                    return;
            }
            // Reached only from the cases that break: 1, 2 and 11.
            activityRef.get().loadingView.hide();
        }
    }

    /**
     * Hides the floating image when the page has no link. Otherwise it shows the image, opens the
     * link on click, lets the user drag it inside tabLayout's bounds, and loads the image with
     * Glide.
     */
    private void showSuspensionView(final PhonePage phonePage) {
        if (TextUtils.isEmpty(phonePage.getSuspensionLink())) {
            suspensionView.setVisibility(View.GONE);
            return;
        } else {
            suspensionView.setVisibility(View.VISIBLE);
        }
        suspensionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RedMagicMainActivity.this, WebActivity.class);
                intent.putExtra("load_url", phonePage.getSuspensionLink());
                startActivity(intent);
            }
        });
        suspensionView.setOnTouchListener(new View.OnTouchListener() {

            // Held per listener instance, so the press duration on release measures from this
            // view's last ACTION_DOWN.
            long lastDownTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are read on the first touch, when layout is done, and then kept
                        // for later drags.
                        if (screenWidth == 0) {
                            screenWidth = tabLayout.getRight();
                            screenHeight = tabLayout.getBottom();
                        }
                        touchDownX = rawX;
                        touchDownY = rawY;
                        lastDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Shifts the box by the pointer's movement since the last event, then
                        // pushes it back inside the bounds, keeping its size. Example: with
                        // screenWidth 1080, a box moved to left 1000 and right 1100 is shifted
                        // back by 20, to 980 and 1080.
                        int l = suspensionView.getLeft() + rawX - touchDownX;
                        suspensionTop = suspensionView.getTop() + rawY - touchDownY;
                        int r = suspensionView.getRight() + rawX - touchDownX;
                        suspensionBottom = suspensionView.getBottom() + rawY - touchDownY;
                        if (l < 0) {
                            r += -l;
                            l = 0;
                        }
                        if (suspensionTop < 0) {
                            suspensionBottom += -suspensionTop;
                            suspensionTop = 0;
                        }
                        if (r > screenWidth) {
                            l -= r - screenWidth;
                            r = screenWidth;
                        }
                        if (suspensionBottom > screenHeight) {
                            suspensionTop -= suspensionBottom - screenHeight;
                            suspensionBottom = screenHeight;
                        }
                        suspensionView.layout(l, suspensionTop, r, suspensionBottom);
                        // The reference point moves with each event, so the next MOVE applies only
                        // the new movement.
                        touchDownX = rawX;
                        touchDownY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        long currentTimeMillis = System.currentTimeMillis();
                        // A press longer than 150 ms counts as a drag: the image snaps to
                        // whichever side the finger was released on, and the event is consumed so
                        // no click fires. Example: with screenWidth 1080, a release at x 700 is
                        // past 540, so it snaps right. Shorter presses return false and the view
                        // handles them as a click.
                        if (currentTimeMillis - lastDownTime > 150) {
                            if (rawX > screenWidth / 2) {
                                suspensionView.layout(screenWidth - suspensionView.getWidth(), suspensionTop, screenWidth, suspensionBottom);
                            } else {
                                suspensionView.layout(0, suspensionTop, suspensionView.getWidth(), suspensionBottom);
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        Glide.with(this).load(phonePage.getSuspensionImg()).into(suspensionView);
    }

    /**
     * Opens the splash link in WebActivity and records an exhibit click event for the splash
     * position at index 0.
     */
    private void openSplashPage(String link) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("load_url", link);
        startActivity(intent);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("attr_view", "intelligence");
        paramsMap.put("attr_position_id", "position_splash_screen");
        paramsMap.put("attr_index", "0");
        AnalyticsHelper.trackEvent(getApplicationContext(),
                "evt_exhibit_click", paramsMap);
    }

    /**
     * Downloads the region file, and when FileDownloader returns 0 it reads the cached
     * "<md5>.data" file, parses it as Regions, and replaces the region table when the list is
     * non-empty. Any exception during parsing or the database write is logged and leaves the
     * stored hash unchanged. The returned string is only a status label.
     */
    class RegionLoadTask extends AsyncTask<FileRequest, Integer, String> {
        @Override
        protected String doInBackground(FileRequest... params) {
            // Without a FileRequest argument nothing is downloaded and only the error label is
            // returned.
            if (params != null && params.length > 0) {
                FileRequest fileRequest = params[0];
                int ret = FileDownloader.downloadApk(fileRequest);
                LogUtils.warnWithTag(TAG, "code:" + ret);
                if (0 == ret) {
                    String regionFilepath = CommonUtils.getCacheDirPath() +
                            fileRequest.getFileMd5() + ".data";
                    LogUtils.warnWithTag(TAG, "regionFile:" + regionFilepath);
                    StringBuffer datas = readFile(regionFilepath);
                    try {
                        Regions regions = new Regions();
                        regions = AppContext.getGson().fromJson(datas.toString(), Regions.class);
                        List<Region> regionList = regions.getRegioninfo();
                        if (regions.getRegioninfo().size() > 0) {
                            boolean ret1 = RegionDatabase.replaceAllRegions(regionList);
                            LogUtils.warnWithTag(TAG, "ret:" + ret1);
                            if (ret1) {
                                PrefEditor.writePrivateString(AppContext.getContext(),
                                        "region_md5", fileRequest.getFileMd5());
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                return "GetRegionTask: Task complete.";
            } else {
                return "GetRegionTask:Params error.";
            }
        }

        /**
         * Concatenates all lines without line separators, which is harmless for the JSON read
         * here. A missing or unreadable file yields an empty or partial buffer instead of an
         * exception. Closing the BufferedReader also closes the FileReader it wraps.
         */
        private StringBuffer readFile(String filepath) {
            StringBuffer datas = new StringBuffer();
            File file = new File(filepath);
            FileReader fr = null;
            BufferedReader reader = null;
            try {
                fr = new FileReader(file);
                reader = new BufferedReader(fr);
                String readStr = "";
                while ((readStr = reader.readLine()) != null) {
                    datas.append(readStr);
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

            return datas;
        }
    }

    /**
     * A cart count broadcast is saved to the private "cart_count" preference and shown on the head
     * view. A login change broadcast reruns refreshLoginState. This activity's own broadcasts in
     * refreshLoginState and refreshCartCount reach it here too, and the receiver does not
     * broadcast again, so no loop forms.
     */
    private BroadcastReceiver cartLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag(TAG, "BroadcastReceiver action:" + action);
            if ("action_refresh_cart_count".equals(action)) {
                int count = intent.getIntExtra("count", 0);
                PrefEditor.writePrivateInt(context, "cart_count", count);
                headView.setCartTab(count);
            } else if ("cn.dradaria.loginstate.change".equals(action)) {
                refreshLoginState();
            }
        }
    };

    /**
     * Registered in onCreate's main branch only, and the flag it sets tells onDestroy to
     * unregister.
     */
    private void registerCartReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action_refresh_cart_count");
        mIntentFilter.addAction("cn.dradaria.loginstate.change");
        registerReceiver(cartLoginReceiver, mIntentFilter);
        receiverRegistered = true;
    }

    /**
     * Turns upgrade download callbacks into handler messages: start and resume share 1, completion
     * is 2, progress is 3 with the percentage in arg1, and pause and error share 4. It is attached
     * when the update button is tapped and detached on 2, 4 and 6.
     */
    private IDownLoadListener downloadListener = new IDownLoadListener() {
        @Override
        public void onDownloadComplete(String path) {
            LogUtils.infoWithTag(TAG, "onDownloadComplete");
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadError(int errorCode) {
            LogUtils.infoWithTag(TAG, "onDownloadError");
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadPause() {
            LogUtils.infoWithTag(TAG, "onDownloadPause");
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadProgress(int progress) {
            LogUtils.infoWithTag(TAG, "onDownloadProgress:" + progress);
            Message message = Message.obtain();
            message.what = 3;
            message.arg1 = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onResumeDownload() {
            LogUtils.infoWithTag(TAG, "onResumeDownload");
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }

        @Override
        public void onStartDownload() {
            LogUtils.infoWithTag(TAG, "onStartDownload");
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Shows a non-cancellable dialog with the version number, the update notes, and the file size
     * in megabytes on the update button. DecimalFormat "#.0" keeps one decimal and drops a leading
     * zero: 15,728,640 bytes shows "15.0M", and 524,288 bytes shows ".5M".
     */
    private void showUpdateDialog(final String updateLog) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);

        Button updateBtn = dialogView.findViewById(R.id.update_button);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // A manager is fetched with the same key and secret as in checkUpdate. This local
                // one receives the configuration, the listener and the download, while the debug
                // setting is applied through the field.
                NubiaUpgradeManager upgradeManager = NubiaUpgradeManager.getInstance(
                        AppContext.getContext(), ShopSettings.getApiKey(), ShopSettings.getApiSecret());
                RedMagicMainActivity.this.upgradeManager.debug(!FeatureFlags.isAvailable());

                NubiaUpdateConfiguration.Builder configurationBuilder = new NubiaUpdateConfiguration.Builder();

                // Download and install run in the foreground with the app icon and a fixed title,
                // with notifications shown and neither step silent.
                updateConfiguration = configurationBuilder.setIcon(R.drawable.ns_icon)
                        .setNotificationUpdateOffset(200L)
                        .setShowNotification(true)
                        .setSilentDownload(false)
                        .setSilentInstall(false)
                        .setDownloadRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .setInstallRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .build();

                // Message 1 from onStartDownload hides this loading view again, and messages 2 and
                // 4 also end it.
                loadingView.showLoading();
                upgradeManager.setConfiguration(updateConfiguration);
                upgradeManager.addDownLoadListener(downloadListener);
                upgradeManager.startDownload(AppContext.getContext(), versionData);
            }
        });

        Button updateCancel = dialogView.findViewById(R.id.update_close);
        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // Closing a forced update writes 0 to "ignore_version_flag" and finishes every
                // activity through AppManager; closing an optional one only dismisses the dialog.
                if (versionData.isForce()) {
                    PrefEditor.writePublicInt(RedMagicMainActivity.this, "ignore_version_flag", 0);
                    AppManager.getInstance().finishAllActivities();
                }
            }
        });

        TextView updateContext = dialogView.findViewById(R.id.update_context);
        updateContext.setText("新版本号：" + versionData.getVersion() + "\n" + updateLog);

        double sizeInMB = versionData.getFileSize() / 1024.0 / 1024.0;

        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String size = decimalFormat.format(sizeInMB);

        updateBtn.setText("立即更新(" + size + "M)");

        updateDialog = new Dialog(this, R.style.ctaDialog);
        updateDialog.setContentView(dialogView);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Kept across touch events so that the snap on release reuses the vertical position reached by
     * the last MOVE.
     */
    private int suspensionTop = 0;
    private int suspensionBottom = 0;

    /**
     * When logged out, it zeroes the cart everywhere (head view, Account, a broadcast to
     * receivers) and the unread count (preference and event 3 with value 0). When logged in, it
     * fetches both counts from the server.
     */
    private void refreshLoginState() {

        if (!Account.INSTANCE.getLoginStatus()) {
            headView.setCartTab(0);
            Account.INSTANCE.setCartNum(0);
            AppContext.getContext().sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", 0));
            PrefEditor.writePrivateInt(RedMagicMainActivity.this, "unreadnumber", 0);
            EventBusUtils.post(3, 0);
            LogUtils.error("log out");
        } else {
            LogUtils.error("log in");
            refreshCartCount();
            fetchUnreadCount();
        }

    }

    /**
     * The reply is applied inside runOnUiThread because it updates headView; errors leave the
     * current badge as it is.
     */
    private void refreshCartCount() {
        DataSourceProxy.getInstance().getCartNum(
                new ResponseCallback() {
                    @Override
                    public void onComplete(Object data, String requestCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = (Result) data;
                                int cartNum = result.getResult();
                                Account.INSTANCE.setCartNum(cartNum);
                                AppContext.getContext().sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", cartNum));
                                headView.setCartTab(cartNum);
                            }
                        });
                    }
                    @Override
                    public void onError(AppException e, String requestCode) {
                    }
                },
                Account.INSTANCE.getTokenId()
        );
    }

    /**
     * Saves the unread count to the private preference, posts it as event 3 and copies it to the
     * static field; it touches no view, so it does not switch to the UI thread.
     */
    private void fetchUnreadCount() {
        DataSourceProxy.getInstance().getCartCountResult(
                new ResponseCallback() {
                    @Override
                    public void onComplete(Object data, String requestCode) {
                        CartCount cartCount = (CartCount) data;
                        int unreadFlag = cartCount.getUnreadnumber();
                        PrefEditor.writePrivateInt(RedMagicMainActivity.this, "unreadnumber", unreadFlag);
                        EventBusUtils.post(3, unreadFlag);
                        unreadCount = unreadFlag;
                    }
                    @Override
                    public void onError(AppException e, String requestCode) {
                    }
                },
                Account.INSTANCE.getTokenId()
        );
    }
}
