/*
 * Lets a page shown in a WebView call into the app: each @JavascriptInterface method becomes
 * callable from JavaScript once an instance is added to the WebView as a JavaScript interface. The
 * calls fall into a few groups. Some return a value at once (version, token, login state, cart
 * count). Some start activities, many of them only after checking login state and network. Some
 * record analytics events. The rest send asynchronous requests through DataSourceProxy and push
 * the ResponseCallback result back by loading a javascript: URL that calls a named page function
 * on the UI thread. The activity and webView fields are shared by all of these and are cleared by
 * onDestroy, after which the callbacks that check them drop their results.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ArrivalNotices;
import cn.dradaria.nubiashop.gson.CouponInfo;
import cn.dradaria.nubiashop.gson.CouponList;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.TriggerArrivalNotice;
import cn.dradaria.nubiashop.gson.doLuckDrawItem;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.SycContextInfo;
import cn.dradaria.nubiashop.ui.account.EditAddressActivity;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.collageshop.MyCollageShopDetailActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.ui.service.AddAfterSaleOrderActivity;
import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;
import cn.dradaria.nubiashop.ui.service.FactQueryActivity;
import cn.dradaria.nubiashop.ui.service.RepairOrderListActivity;
import cn.dradaria.nubiashop.ui.service.ServiceCenterRegionActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.ToastUtil;
import share.WeixinConfig;

/**
 * Holds no locks. Page calls arrive on the WebView's JavaScript bridge thread rather than the UI
 * thread, which is why every WebView.loadUrl call below is posted through activity.runOnUiThread.
 */
public class WebJsBridge {

    /**
     * Host activity used to start other screens, finish itself, post work to the UI thread and
     * return results. It is set once in the constructor and nulled by onDestroy.
     */
    private Activity activity;
    /**
     * Target for all javascript: callbacks. Async handlers test it for null before posting, so
     * responses that arrive after onDestroy are dropped instead of loading into a released view.
     */
    private WebView webView;
    /**
     * Key/value pairs from the most recent reportMsg call that reached tracking. Each such call
     * replaces the map rather than merging into it, and getLastReportMap exposes it.
     */
    private HashMap<String, String> lastReportMap = new HashMap<>();

    private static final String TAG = "c";

    /**
     * Both references are kept as given and must stay valid until onDestroy, because almost every
     * bridge method dereferences activity directly.
     */
    public WebJsBridge(WebView webView, Activity activity) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Always answers true to the page and does nothing else.
     */
    @JavascriptInterface
    public boolean onBack() {
        return true;
    }

    @JavascriptInterface
    public String getAppVersion() {
        // Prefixing with an empty string means the page receives the text "null" instead of a null
        // value if no version name is found.
        return "" + CommonUtils.getVersionName(AppContext.getContext());
    }

    @JavascriptInterface
    public void showToast(String msg) {
        ToastUtil.showXToast(msg, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public void showCenterToast(String msg) {
        ToastUtil.showImageToast(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * Picks the cart screen by the AppUtils.isEnabled flag: the newer screen starts through its
     * own static helper, the older one through a plain explicit intent.
     */
    @JavascriptInterface
    public void toCartActivity() {
        if (AppUtils.isEnabled()) {
            NewCartActivity.start(activity);
        } else {
            Intent intent = new Intent(activity, CartActivity.class);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void toNubiaWeiBo() {
        CommonUtils.openWeibo();
    }

    @JavascriptInterface
    public void close() {
        // Ends the host screen. The bridge keeps its references until onDestroy clears them.
        activity.finish();
    }

    @JavascriptInterface
    public boolean isAtCurApk() {
        // Always reports false to the page, after logging the query.
        LogUtils.infoWithTag("jsb", "isAtCurApk");
        return false;
    }

    @JavascriptInterface
    public void dial(String phone) {
        LogUtils.infoWithTag("jsb", "dial:" + phone);
        dialPhone(phone);
    }

    @JavascriptInterface
    public void doLoginAgain() {
        long requestId = ThreadLocalRandom.current().nextInt();
        new StringBuilder().append("doLoginAgain start....").append(requestId);
        new StringBuilder().append("doLoginAgain start....3333").append(requestId);
    }

    /**
     * 继续购物
     */
    @JavascriptInterface
    public void continueShopping() {
        // Sends MainActivity the action "continue_buy" so it can tell this entry apart, and then
        // finishes the current screen so Back does not return to the web page.
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), MainActivity.class);
        intent.setAction("continue_buy");
        activity.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public int getCartNum() {
        // Reads the cached "cart_count" preference, so the page sees 0 if nothing has been stored
        // yet; no network call is made.
        return PrefEditor.readPrivateInt(AppContext.getContext(), "cart_count", 0);
    }

    @JavascriptInterface
    public String getTokenId() {
        // String concatenation turns a null token into the text "null", so the page always
        // receives a non-null string.
        return "" + Account.INSTANCE.getTokenId();
    }

    @JavascriptInterface
    public boolean getLoginStatus() {
        return Account.INSTANCE.getLoginStatus();
    }

    @JavascriptInterface
    public void toShopAdress(String itemId) {
        // Logged-out users go to the login screen with request code 3. Otherwise the item id is
        // passed under the extra key "toShopAddressActivity" and the web screen is closed.
        if (!Account.INSTANCE.getLoginStatus()) {
            startLogin();
        } else {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), EditAddressActivity.class);
            intent.putExtra("toShopAddressActivity", itemId);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void suningWebPayCallback(String result) {
        // Logged-out users are sent to login. Otherwise the page's result string is attached as
        // "pay_result" to the activity's own launching intent and returned to the caller with
        // result code 0 (the value of Activity.RESULT_CANCELED) before the screen finishes.
        if (!Account.INSTANCE.getLoginStatus()) {
            startLogin();
        } else {
            Intent intent = activity.getIntent();
            intent.putExtra("pay_result", result);
            activity.setResult(0, intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void getActiveCoupons(String activetionId) {
        // An empty or null id skips the request entirely, so the page gets no callback in that
        // case.
        if (!TextUtils.isEmpty(activetionId)) {
            DataSourceProxy.getInstance().getActiveCoupons(new ResponseCallback() {
                @Override
                public void onComplete(Object obj, String msg) {
                    try {
                        CouponList couponList = (CouponList) obj;
                        // Serialises only the coupon list, not the wrapper, with the shared Gson
                        // instance. The JSON text is then placed inside single quotes, so the page
                        // function receives it as a string to parse. A wrong response type fails
                        // the cast and ends in the catch below.
                        final String couponListStr = AppContext.getGson().toJson(couponList.getCoupons());

                        // Checked because onDestroy may have nulled the fields before the response
                        // arrived; skipping here avoids posting into a finished screen.
                        if (activity != null && webView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:getActiveCouponsCallBack('" + couponListStr + "')");
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onError(AppException error, String msg) {

                }
            }, activetionId);
        }
    }

    /**
     * 领取优惠券，未登录时先跳转登录
     */
    @JavascriptInterface
    public void receiveActiveCoupon(String activetionId, String eventId) {
        // Login is checked before the ids are validated. A logged-out user is sent to login
        // (without a request code) even if the ids are empty, and the request is never sent.
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(activity, InitActivity.class);
            activity.startActivity(intent);
            return;
        }
        if (!TextUtils.isEmpty(activetionId) && !TextUtils.isEmpty(eventId)) {
            DataSourceProxy.getInstance().receiveActiveCoupon(new ResponseCallback() {
                @Override
                public void onComplete(Object obj, String msg) {
                    try {
                        final CouponInfo couponInfo = (CouponInfo) obj;
                        if (activity != null && webView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    couponInfo.getResult();
                                    // The callback is called as
                                    // receiveActiveCouponCallBack(result, 'message', couponId,
                                    // 'code'). Result and coupon id go in bare, so they are read
                                    // as JavaScript literals, while message and code are quoted
                                    // strings.
                                    String url = "javascript:receiveActiveCouponCallBack(" + couponInfo.getResult() + ", '" + couponInfo.getMessage() + "', " + couponInfo.getCouponId() + ", '" + couponInfo.getCode() + "')";
                                    // Extra headers sent with the load: the app version name and
                                    // an "isinapk" flag of "1".
                                    Map<String, String> map = new HashMap<>();
                                    map.put("version", CommonUtils.getVersionName(AppContext.getContext()));
                                    map.put("isinapk", "1");
                                    webView.loadUrl(url, map);
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onError(AppException error, String msg) {
                    // The only failure the page does not handle: the user sees a native toast and
                    // the page receives no callback.
                    ToastUtil.showXToast(R.string.fetch_coupon_error, Toast.LENGTH_SHORT);
                }
            }, activetionId, eventId);
        }
    }

    @JavascriptInterface
    public void toMyCollectionActivity() {
        Intent intent = new Intent();
        Class targetClass;
        // Three outcomes. Logged out leads to login. Logged in with no network shows the network
        // toast from checkNetwork and also leads to login. Logged in with a network opens the
        // collection screen.
        if (!Account.INSTANCE.getLoginStatus()) {
            targetClass = InitActivity.class;
        } else {
            if (checkNetwork()) {
                targetClass = MyCollectionActivity.class;
            } else {
                targetClass = InitActivity.class;
            }
        }
        intent.setClass(activity, targetClass);
        activity.startActivity(intent);
    }

    /**
     * 跳转我的拼团详情页面
     *
     * @param uniqueCode 拼团的唯一编号
     * @param itemId     订单编号
     */
    @JavascriptInterface
    public void toMyCollageShopDetail(String uniqueCode, String itemId) {
        // Both ids are passed as given with no login check; the target screen has to cope with
        // null or empty values.
        Intent intent = new Intent(activity, MyCollageShopDetailActivity.class);
        intent.putExtra("unique_code", uniqueCode);
        intent.putExtra("item_id", itemId);
        activity.startActivity(intent);
    }

    /**
     * 跳转查询活动
     */
    @JavascriptInterface
    public void toSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转消息页面
     */
    @JavascriptInterface
    public void toMessageActivity() {
        Intent intent = new Intent();
        Class targetClass;
        // Same gating as toMyCollectionActivity: login screen when logged out or offline, message
        // screen only when logged in and connected.
        if (!Account.INSTANCE.getLoginStatus()) {
            targetClass = InitActivity.class;
        } else {
            if (checkNetwork()) {
                targetClass = MessageActivity.class;
            } else {
                targetClass = InitActivity.class;
            }
        }
        intent.setClass(activity, targetClass);
        activity.startActivity(intent);
    }

    /**
     * 获取登录信息
     */
    @JavascriptInterface
    public void getUserInfo() {
        // No login check is made here; whatever the data source returns for the current session is
        // relayed.
        DataSourceProxy.getInstance().getUserInfo(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                try {
                    // obj.toString() is used as the payload, so a null response throws, and the
                    // catch below swallows it without any callback to the page.
                    final String jsonUserInfo = obj.toString();

                    if (activity != null && webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:getUserInfoCallback('" + jsonUserInfo + "')");
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }

            @Override
            public void onError(AppException error, String msg) {

            }
        });
    }

    /**
     * 快速购买
     */
    @JavascriptInterface
    public void panicBuying(String orderId) {
        // On success the detail screen receives only "order_id", and the web screen finishes so
        // Back leads to the new screen.
        if (!Account.INSTANCE.getLoginStatus()) {
            startLogin();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", orderId);
            intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 参与拼团时快速购买
     *
     * @param orderId
     * @param uniqueCode
     * @param itemId
     */
    @JavascriptInterface
    public void groupPurchaseToPay(String orderId, String uniqueCode, String itemId) {
        // Same flow as panicBuying, with the group purchase's "unique_code" and "item_id" added so
        // the detail screen knows it comes from a joint order.
        if (!Account.INSTANCE.getLoginStatus()) {
            startLogin();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", orderId);
            intent.putExtra("unique_code", uniqueCode);
            intent.putExtra("item_id", itemId);
            intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 跳转去支付
     */
    @JavascriptInterface
    public void openPay(String orderId, String orderSn, String price, int orderType) {
        if (!Account.INSTANCE.getLoginStatus()) {
            startLogin();
        } else {
            // An unparsable or null price is logged and left at 0f. For example "12.50" becomes
            // 12.5f, while "abc" becomes 0.0f and the payment screen still opens.
            float tmpPrice = 0f;
            try {
                tmpPrice = Float.parseFloat(price);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setClass(activity, SelectPayActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("order_sn", orderSn);
            intent.putExtra("price", tmpPrice);
            intent.putExtra("order_type", orderType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void checkPackageProductFavorite(final String productId, final String skuId, final String channelId, final String promotionId, final String cps) {
        // Only productId, skuId and promotionId go to the server; channelId and cps are kept in
        // the closure just to be echoed back to the page.
        DataSourceProxy.getInstance().checkPackageProductFavorite(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                try {
                    final Result result = (Result) obj;
                    // A null result ends the call quietly, so the page receives no callback.
                    if (result == null) {
                        return;
                    }
                    if (activity != null && webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every argument is put into the call without quotes. A productId
                                // of "123" reaches the page as the number 123, and a null id is
                                // written as the JavaScript null literal.
                                String url = "javascript:checkPackageProductFavoriteCallBack(" +
                                        result.getResult() + ", " + productId + ", " + skuId +
                                        ", " + channelId + ", " + promotionId + ", " + cps + ")";
                                webView.loadUrl(url);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }

            @Override
            public void onError(AppException error, String msg) {

            }
        }, productId, skuId, promotionId);
    }

    @JavascriptInterface
    public void checkPackageArrivalNotice(final String productId, final String skuId, final String channelId, final String promotionId, final String cps) {
        // Same pattern as checkPackageProductFavorite, against the arrival-notice check. channelId
        // and cps are echoed back without being sent.
        DataSourceProxy.getInstance().checkPackageArrivalNotice(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                try {
                    final Result result = (Result) obj;
                    if (result == null) {
                        return;
                    }
                    if (activity != null && webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String url = "javascript:checkPackageArrivalNoticeCallBack(" +
                                        result.getResult() + ", " + productId + ", " + skuId +
                                        ", " + channelId + ", " + promotionId + ", " + cps + ")";
                                webView.loadUrl(url);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }

            @Override
            public void onError(AppException error, String msg) {

            }
        }, productId, skuId, promotionId);
    }

    // 免费抽奖

    /**
     * get my draw list in current webview
     */
    @JavascriptInterface
    public void myPrizeRecord() {
        Intent intent = new Intent();
        // Tab selector extra read by MyShareActivity: 2 here, compared with 0 in toMyShare.
        intent.putExtra("toMyShareActivity", 2);
        intent.setClass(activity, MyShareActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toMyShare() {
        Intent intent = new Intent();
        intent.putExtra("toMyShareActivity", 0);
        intent.setClass(activity, MyShareActivity.class);
        activity.startActivity(intent);
    }

    /**
     * get part commit json data
     */
    @JavascriptInterface
    public void doLuckdraw(String jsonData) {
        // The page's JSON string is forwarded unchanged. Both success and failure answer through
        // the same page function, guessResult, so the page tells them apart by content.
        DataSourceProxy.getInstance().doLuckDraw(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                // Missing data or a released bridge ends the call silently.
                if (obj == null || activity == null || webView == null) {
                    return;
                }
                doLuckDrawItem mdoLuckDrawItem = (doLuckDrawItem) obj;
                final String doLuckStr = mdoLuckDrawItem.getAllJson();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:guessResult('" + doLuckStr + "')");
                    }
                });
            }

            @Override
            public void onError(AppException error, String msg) {
                try {
                    // On failure the error's description is passed to guessResult in place of the
                    // draw result JSON.
                    final String doLuckStr = error.getDescription();
                    if (activity != null && webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:guessResult('" + doLuckStr + "')");
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }
        }, jsonData);
    }

    /**
     * get part commit OrderID
     */
    @JavascriptInterface
    public void OrderLuckdraw(String OrderID) {
        // Same success and failure reporting as doLuckdraw, but the request is keyed by an order
        // id.
        DataSourceProxy.getInstance().requestDrawPay(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                if (activity == null || webView == null) {
                    return;
                }
                doLuckDrawItem mdoLuckDrawItem = (doLuckDrawItem) obj;
                final String doLuckStr = mdoLuckDrawItem.getAllJson();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:guessResult('" + doLuckStr + "')");
                    }
                });
            }

            @Override
            public void onError(AppException error, String msg) {
                try {
                    final String doLuckStr = error.getDescription();
                    if (activity != null && webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:guessResult('" + doLuckStr + "')");
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }
        }, OrderID);
    }

    @JavascriptInterface
    public void toMyreservation(int index) {
        Intent intent = new Intent();
        // The page's index is passed as the "type" extra, and the web screen finishes after
        // launching.
        intent.putExtra("type", index);
        intent.setClass(AppContext.getContext(), MyReservationActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void lookAllOrder() {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), OrderListActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void lookAllOrderNoClose() {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), OrderListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void verifyAuth() {
        // Either sends a logged-out user to login (request code 2) or fetches the sync context,
        // whose result loginCallback pushes back to the page.
        checkLogin();
    }

    @JavascriptInterface
    public void getLog(String log) {
        // Page logs go out under the "jslog" tag at debug level only.
        LogUtils.debugWithTag("jslog", "getLog----->  " + log);
    }

    @JavascriptInterface
    public void lottery() {
        // Sends the event with an empty parameter map; share below does the same with its own
        // event name.
        HashMap<String, String> params = new HashMap<String, String>();
        AnalyticsHelper.trackEvent(activity, "web_lottery", params);
    }

    @JavascriptInterface
    public void reservation(String activetionId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("web_reservation_id", activetionId);
        AnalyticsHelper.trackEvent(activity, "web_reservation", params);
    }

    @JavascriptInterface
    public void share() {
        HashMap<String, String> params = new HashMap<String, String>();
        AnalyticsHelper.trackEvent(activity, "web_share", params);
    }

    @JavascriptInterface
    public void ConsultationPage() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The parameter key and value are both the same text as the event name.
        map.put("consultation_page_click", "consultation_page_click");
        AnalyticsHelper.trackEvent(activity, "consultation_page_click", map);
    }

    @JavascriptInterface
    public void ProductRecommend(String product_name, String product_id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_name", product_name);
        map.put("product_id", product_id);
        AnalyticsHelper.trackEvent(activity, "product_recommend_click", map);
    }

    @JavascriptInterface
    public void reportMsg(String eventId, String jsonArray) {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonArray);
            // A body without a "data" key still records the event, with an empty map, and still
            // replaces lastReportMap.
            if (jsonObject.has("data")) {
                JSONArray array = jsonObject.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject newObject = array.getJSONObject(i);
                        String key = (String) newObject.get("key");
                        String value = newObject.get("value").toString();
                        map.put(key, value);
                    }
                } else {
                    // An empty "data" array records nothing and leaves lastReportMap unchanged.
                    return;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. Pairs read before the failure are kept, and the event
            // is still tracked with them.
            e.printStackTrace();
        }
        lastReportMap = map;
        AnalyticsHelper.trackEvent(activity, eventId, map);
    }

    /**
     * Shared callback used by checkLogin. On success it first tells the page that login finished
     * and then hands it the sync context.
     */
    private ResponseCallback loginCallback = new ResponseCallback() {

        @Override
        public void onComplete(Object obj, String msg) {

            try {
                final SycContextInfo sycContextInfo = (SycContextInfo) obj;
                if (activity != null && webView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable because onDestroy can clear the
                            // field between posting and running.
                            if (webView == null) {
                                return;
                            }
                            try {
                                webView.loadUrl("javascript:loginAgainComplete()");

                                // The sync context string is parsed as a JSON array and written
                                // unquoted into acceptLoginUrl(...). The page therefore gets a
                                // real array, not a string; a parse failure is logged after
                                // loginAgainComplete has already run.
                                JSONArray jsonBody = new JSONArray(sycContextInfo.getmSyncContext());
                                webView.loadUrl("javascript:acceptLoginUrl(" + jsonBody + ")");
                            } catch (Exception e) {
                                LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure in casting or posting is ignored, and the page gets no callback.
                return;
            }
        }

        @Override
        public void onError(AppException error, String msg) {
        }
    };

    @JavascriptInterface
    public void getProductFavorites(int pageSize) {
        DataSourceProxy.getInstance().getProductFavorites(new ResponseCallback() {
            @Override
            public void onComplete(Object obj, String msg) {
                try {
                    final ArrivalNotices notices = (ArrivalNotices) obj;
                    if (null != activity && null != webView && null != notices) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String urlResult = "javascript:getProductFavoritesCallBack('" + notices.getString() + "')";
                                webView.loadUrl(urlResult);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                }
            }

            @Override
            public void onError(AppException error, String msg) {

            }
        }, pageSize
        );
    }

    @JavascriptInterface
    public void getArrivalNotices(int pageSize) {
        // Same flow as getProductFavorites, using the arrival-notice list and its own page
        // callback.
        DataSourceProxy.getInstance().getArrivalNotices(new ResponseCallback() {
                                            @Override
                                            public void onComplete(Object obj, String msg) {
                                                try {
                                                    final ArrivalNotices notices = (ArrivalNotices) obj;
                                                    if (null != activity && null != notices && null != webView)
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                String urlResult = "javascript:getArrivalNoticesCallBack('" + notices.getString() + "')";
                                                                webView.loadUrl(urlResult);
                                                            }
                                                        });
                                                } catch (Exception e) {
                                                    LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                                                }
                                            }

                                            @Override
                                            public void onError(AppException error, String msg) {

                                            }
                                        }, pageSize
        );
    }

    @JavascriptInterface
    public void triggerProductFavorite(final String productId, final String skuId, final String promotionId) {
        // The network check comes first and runs checkNetwork's toast, then adds a longer toast of
        // its own. The login check follows, and a logged-out user is sent to the login screen.
        if (!checkNetwork()) {
            ToastUtil.showXToast("网络无连接!", Toast.LENGTH_LONG);
            return;
        }
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(activity, InitActivity.class);
            activity.startActivity(intent);
            return;
        }

        DataSourceProxy.getInstance().triggerProductFavorite(new ResponseCallback() {
                                             @Override
                                             public void onComplete(Object obj, String msg) {
                                                 if (obj == null) {
                                                     return;
                                                 }
                                                 try {
                                                     final TriggerArrivalNotice notice = (TriggerArrivalNotice) obj;
                                                     if (null != activity && null != webView) {
                                                         activity.runOnUiThread(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 // notice.getJsonString() is written unquoted, so the
                                                                 // page receives it as an object literal, followed by
                                                                 // the three ids echoed back bare.
                                                                 String result = "javascript:triggerProductFavoriteCallBack(" + notice.getJsonString() + ", " + productId + ", " + skuId + ", " + promotionId + ")";
                                                                 webView.loadUrl(result);
                                                             }
                                                         });
                                                     }
                                                 } catch (Exception e) {
                                                     LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                                                 }
                                             }

                                             @Override
                                             public void onError(AppException error, String msg) {

                                             }
                                         }, productId, skuId, promotionId
        );
    }

    @JavascriptInterface
    public void triggerArrivalNotice(final String productId, final String skuId, final String promotionId) {
        // Unlike triggerProductFavorite, no network check is made before the request; only login
        // is required.
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(activity, InitActivity.class);
            activity.startActivity(intent);
            return;
        }

        DataSourceProxy.getInstance().triggerArrivalNotice(new ResponseCallback() {
                                             @Override
                                             public void onComplete(Object obj, String msg) {
                                                 if (obj == null) {
                                                     return;
                                                 }
                                                 try {
                                                     final TriggerArrivalNotice notice = (TriggerArrivalNotice) obj;
                                                     if (null != activity && null != webView) {
                                                         activity.runOnUiThread(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 String result = "javascript:triggerArrivalNoticeCallBack(" + notice.getJsonString() + ", " + productId + ", " + skuId + ", " + promotionId + ")";
                                                                 webView.loadUrl(result);
                                                             }
                                                         });
                                                     }
                                                 } catch (Exception e) {
                                                     LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
                                                 }
                                             }

                                             @Override
                                             public void onError(AppException error, String msg) {

                                             }
                                         }, productId, skuId, promotionId
        );
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        // Numeric counterpart of getAppVersion, so the page can compare versions by number.
        return CommonUtils.getVersionCode(AppContext.getContext());
    }

    /**
     * 服务中心——一键入保
     */
    @JavascriptInterface
    public void toAfterServerActivity(int index, String imeiNo) {
        new StringBuilder().append("toAfterServerActivity: ").append(imeiNo);
        // Logged-out or offline users go to login with request code 1. Only a connected, logged-in
        // user reaches the after-sales screen, with the given serial passed as "imei". The index
        // parameter is not read.
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(AppContext.getContext(), InitActivity.class);
            activity.startActivityForResult(intent, 1);
            return;
        }

        if (checkNetwork()) {
            Intent intent = new Intent(activity, AddAfterSaleOrderActivity.class);
            intent.putExtra("imei", imeiNo);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(AppContext.getContext(), InitActivity.class);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * 服务中心——跳转
     */
    @JavascriptInterface
    public void toAfterServerActivity(int index) {
        // Maps a page index from 1 to 7 to a service screen. Any other value returns without doing
        // anything.
        Intent intent = null;
        switch (index) {
            case 1: // 线下服务网点
                intent = new Intent(activity, ServiceCenterRegionActivity.class);
                break;
            case 2: // 手机维修
                // Login gate used by cases 2, 5, 6 and 7: login with request code 1 when logged
                // out, and also when offline after the network toast. Each gate returns early, so
                // the shared startActivity at the end is skipped.
                if (!Account.INSTANCE.getLoginStatus()) {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                if (checkNetwork()) {
                    intent = new Intent(AppContext.getContext(), RepairOrderListActivity.class);
                } else {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                break;
            case 3: // 售后政策
                intent = new Intent(activity, FactQueryActivity.class);
                break;
            case 4: // 客户服务
                // Case 4 opens the dialer and tracks the customer-service event inside its own
                // try, then returns, so the shared launch below is never reached for it.
                try {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("key_customer_service", "access_telephone_customer");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "customer_service", params);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 5: // 售后订单
                if (!Account.INSTANCE.getLoginStatus()) {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                if (checkNetwork()) {
                    intent = new Intent(activity, AfterSaleOrderListActivity.class);
                } else {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                break;
            case 6: // 我要入保
                if (!Account.INSTANCE.getLoginStatus()) {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                if (checkNetwork()) {
                    intent = new Intent(activity, AddAfterSaleOrderActivity.class);
                } else {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                break;
            case 7: // 优惠券列表
                if (!Account.INSTANCE.getLoginStatus()) {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                if (checkNetwork()) {
                    intent = new Intent(activity, MyCouponActivity.class);
                } else {
                    Intent loginIntent = new Intent(AppContext.getContext(), InitActivity.class);
                    activity.startActivityForResult(loginIntent, 1);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by cases 1, 2, 3, 5, 6 and 7, each of which has set intent, so it is
        // non-null here.
        activity.startActivity(intent);
    }


    /**
     * 跳转 url
     */
    @JavascriptInterface
    public void toBrowsable(String url) {
        // ACTION_VIEW with the browsable category hands the URL to an outside app that can open
        // it, not to this WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW); //系统自带浏览器
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }


    /**
     * 跳转 App
     */
    @JavascriptInterface
    public void toStartActivity(int action) {
        // CommonUtils maps the numeric action to an intent. An unknown action yields null and
        // nothing happens.
        Intent intent = CommonUtils.getJumpIntent(action);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 打开小程序
     */
    @JavascriptInterface
    public void toWXApplet(String path) {
        //微信AppID
        String appId = WeixinConfig.getAppId();
        //微信原始id
        String weChatOriginalIdo = "WECHAT_MINI_PROGRAM_ID";
        //启动微信SDK
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appId);
        // Builds the SDK client with the configured app id. When WeChat is missing, a toast
        // replaces the launch.
        if (iwxapi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = weChatOriginalIdo;
            //指定小程序的页面路径 非必传
            if (!TextUtils.isEmpty(path)) {
                req.path = path;
            }
            //小程序的版本 正式版（0），开发版（1），体验版（2）
            req.miniprogramType = 0;
            iwxapi.sendReq(req);
        } else {
            //未安装微信
            showToast("未安装微信");
        }
    }

    // 内部跳转
    @JavascriptInterface
    public void toWebview(String url) {
        // Opens the URL in a new in-app web screen and ignores empty URLs; toWebActivity does the
        // same without that check.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("load_url", url);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void toWebActivity(String url){
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        intent.putExtra("load_url", url);
        activity.startActivity(intent);
    }

    /**
     * 打开 com.dradaria.redmagic 中的 Activity，需要登录
     *
     * @param pkg   Activity 类名
     */
    @JavascriptInterface
    public void openActivity(String pkg) {
        // Shortcut that requires login and passes no extras.
        openActivity(pkg, null, true);
    }

    /**
     * 打开 com.dradaria.redmagic 中的 Activity
     *
     * @param pkg           Activity 类名
     * @param extra         key-value
     * @param requiredLogin 是否需要登录
     */
    @JavascriptInterface
    public void openActivity(String pkg, Map<String, String> extra, boolean requiredLogin) {
        // A logged-out user gets nothing at all: no login screen and no message.
        if (requiredLogin && !Account.INSTANCE.getLoginStatus()) {
            return;
        }
        Intent it = new Intent();
        // The component is built from a fixed package name plus the class name from the page. Each
        // extra is copied as a string extra under its own key.
        it.setComponent(new ComponentName("com.dradaria.redmagic", pkg));
        if (null != extra) {
            Set<String> keySet = extra.keySet();
            for (String key : keySet) {
                it.putExtra(key, extra.get(key));
            }
        }
        activity.startActivity(it);
    }

    /**
     * Request code 2 marks this login launch, apart from startLogin's 3 and the service-center
     * launches' 1.
     */
    private void checkLogin() {
        if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(activity, InitActivity.class);
            activity.startActivityForResult(intent, 2);
        } else {
            // A logged-in user's uid is used to fetch the sync context, handled by the shared
            // loginCallback.
            DataSourceProxy.getInstance().getSyncContext(loginCallback, Account.INSTANCE.getUid());
        }

    }

    /**
     * Shared login launch for the purchase and payment flows, using request code 3.
     */
    private void startLogin() {
        Intent intent = new Intent(activity, InitActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Reports false when there is no connection and shows the "network is invalid" toast as a side
     * effect, so callers only need to branch on the result.
     */
    private boolean checkNetwork() {
        if (!CommonUtils.isNetworkConnected(activity)) {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    public HashMap<String, String> getLastReportMap() {
        // Returns the live map itself, so the caller sees the same object that the next reportMsg
        // call may replace.
        return lastReportMap;
    }

    private void dialPhone(String phone) {
        try {
            // ACTION_DIAL only fills in the dialer, so no call permission is needed. The number is
            // appended to "tel:" as given, and launch failures are logged and swallowed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Should be called when the host is destroyed. Clearing both fields makes the null checks in
     * the pending async callbacks drop late responses, but any page call that uses activity
     * directly after this will throw.
     */
    public void onDestroy() {
        if (null != webView) {
            webView = null;
        }

        if (null != activity) {
            activity = null;
        }
    }

}
