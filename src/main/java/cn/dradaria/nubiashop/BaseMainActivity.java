package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ReYunTracker;

import java.util.HashMap;

/**
 * Base of the main tab screen. It sends a user who has not accepted the agreement back to the
 * start screen, registers for push, and handles what the main screen is started with: the splash
 * link ("splash_url"), a push or widget message ("type" 0 messages, 1 "load_url", 2
 * "activity_name") and a deep link (ACTION_VIEW data with linkUrl, linkType and promotioncode).
 * It keeps the member's unread-message and cart counts up to date while the login state changes.
 */
public class BaseMainActivity extends BaseFragmentActivity {

    private static final String TAG = "BaseMainActivity";

    private static final int REQUEST_MESSAGE_LOGIN = 9;
    private static final int REQUEST_DEEP_LINK_LOGIN = 10;

    /** Unread messages of the logged-in member as last fetched; 0 while logged out. */
    public static int unreadNumber = 0;

    private Uri deepLinkUri;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.dradaria.loginstate.change".equals(intent.getAction())) {
                refreshLoginState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefEditor.readPublicInt(getApplicationContext(), "permissions_check1", 0) == 0) {
            Intent start = new Intent(this, ShopStartActivity.class);
            if (getIntent() != null && getIntent().getData() != null) {
                start.setData(getIntent().getData());
            }
            startActivity(start);
            finish();
            return;
        }
        Intent intent = getIntent();
        IntentFilter loginFilter = new IntentFilter("cn.dradaria.loginstate.change");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginStateReceiver, loginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginStateReceiver, loginFilter);
        }
        receiverRegistered = true;

        Account.INSTANCE.reStoreAccountInfo(AppContext.getContext());
        AppContext.registerPush();

        if (intent.hasExtra("splash_url")) {
            openSplashPage(intent.getStringExtra("splash_url"));
        }
        handleLaunchIntent(intent);
        handleDeepLink(intent);
        refreshLoginState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen must not open the splash page a second time.
        if (getIntent() != null) {
            getIntent().removeExtra("splash_url");
        }
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(loginStateReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("continue_buy".equals(intent.getAction())) {
            selectTab(0);
        } else if ("classification".equals(intent.getAction())) {
            selectTab(1);
        }
        handleLaunchIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MESSAGE_LOGIN && resultCode != Activity.RESULT_CANCELED) {
            startActivity(new Intent(this, MessageActivity.class));
        } else if (requestCode == REQUEST_DEEP_LINK_LOGIN) {
            openDeepLink();
        }
    }

    /** Shows the tab at the position; the main screen knows its tabs. */
    public void selectTab(int pos) {
    }

    private void openSplashPage(String link) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("load_url", link);
        startActivity(intent);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("attr_view", "intelligence");
        paramsMap.put("attr_position_id", "position_splash_screen");
        paramsMap.put("attr_index", "0");
        AnalyticsHelper.trackEvent(getApplicationContext(), "evt_exhibit_click", paramsMap);
    }

    /**
     * "type" 0 opens the message centre, after login when needed; 1 opens "load_url" in the
     * browser; 2 opens the activity named by "activity_name" when it is exported.
     */
    private void handleLaunchIntent(Intent intent) {
        int type = intent.getIntExtra("type", -1);
        Intent jumpIntent = null;
        switch (type) {
            case 0:
                if (Account.INSTANCE.getLoginStatus()) {
                    jumpIntent = new Intent(this, MessageActivity.class);
                } else {
                    startActivityForResult(new Intent(this, InitActivity.class),
                            REQUEST_MESSAGE_LOGIN);
                }
                break;
            case 1:
                jumpIntent = new Intent(this, WebActivity.class);
                jumpIntent.putExtra("load_url", intent.getStringExtra("load_url"));
                break;
            case 2:
                String activityName = intent.getStringExtra("activity_name");
                if (isExportedActivity(activityName)) {
                    jumpIntent = new Intent();
                    jumpIntent.setClassName(AppContext.getContext(), activityName);
                }
                break;
            default:
                break;
        }
        // Handled once: a recreated screen or a later new intent must not repeat it.
        intent.removeExtra("type");
        if (jumpIntent != null) {
            startActivity(jumpIntent);
        }
    }

    private boolean isExportedActivity(String name) {
        try {
            return name != null && getPackageManager().getActivityInfo(
                    new ComponentName(AppContext.getContext(), name), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A deep link waits for the silent login of a logged-out member before it opens. */
    private void handleDeepLink(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        deepLinkUri = intent.getData();
        LogUtils.debugWithTag(TAG, "deep link " + deepLinkUri);
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent login = new Intent(this, InitActivity.class);
            login.putExtra("sync_login", true);
            startActivityForResult(login, REQUEST_DEEP_LINK_LOGIN);
        } else {
            openDeepLink();
        }
    }

    /**
     * linkUrl opens in the browser; otherwise linkType picks a screen of
     * CommonUtils.getJumpIntent, 1 being this screen itself.
     */
    private void openDeepLink() {
        Uri uri = deepLinkUri;
        deepLinkUri = null;
        if (uri == null || !uri.isHierarchical()) {
            return;
        }
        String promotionCode = uri.getQueryParameter("promotioncode");
        if (!TextUtils.isEmpty(promotionCode)) {
            ReYunTracker.origin = promotionCode;
        }
        String linkUrl = uri.getQueryParameter("linkUrl");
        Intent intent = null;
        if (!TextUtils.isEmpty(linkUrl)) {
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("load_url", linkUrl);
        } else {
            try {
                int linkType = Integer.parseInt(uri.getQueryParameter("linkType"));
                if (linkType != 1) {
                    intent = CommonUtils.getJumpIntent(linkType);
                }
            } catch (NumberFormatException e) {
                LogUtils.warnWithTag(TAG, "deep link without linkUrl or linkType: " + uri);
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void refreshLoginState() {
        if (!Account.INSTANCE.getLoginStatus()) {
            unreadNumber = 0;
            Account.INSTANCE.setCartNum(0);
            sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", 0));
            PrefEditor.writePrivateInt(this, "unreadnumber", 0);
            EventBusUtils.post(3, 0);
        } else {
            refreshCartCount();
            refreshUnreadCount();
        }
    }

    private void refreshCartCount() {
        DataSourceProxy.getInstance().getCartNum(new ResponseCallback() {
            @Override
            public void onComplete(final Object data, String requestCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(data instanceof Result)) {
                            return;
                        }
                        int count = ((Result) data).getResult();
                        Account.INSTANCE.setCartNum(count);
                        PrefEditor.writePrivateInt(BaseMainActivity.this, "cart_count", count);
                        sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", count));
                    }
                });
            }

            @Override
            public void onError(AppException e, String requestCode) {
            }
        }, Account.INSTANCE.getTokenId());
    }

    private void refreshUnreadCount() {
        DataSourceProxy.getInstance().getCartCountResult(new ResponseCallback() {
            @Override
            public void onComplete(final Object data, String requestCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(data instanceof CartCount)) {
                            return;
                        }
                        int count = ((CartCount) data).getUnreadnumber();
                        unreadNumber = count;
                        PrefEditor.writePrivateInt(BaseMainActivity.this, "unreadnumber", count);
                        EventBusUtils.post(3, count);
                    }
                });
            }

            @Override
            public void onError(AppException e, String requestCode) {
            }
        }, Account.INSTANCE.getTokenId());
    }
}
