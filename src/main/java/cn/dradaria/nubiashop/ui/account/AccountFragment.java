/*
 * Builds the account tab: a header with login state, avatar, member rank and counters, order
 * shortcuts, a banner pager, a grid of server-configured tools, a fixed service list and up to
 * four medal images. Data comes from DataSourceProxy callbacks; member info, recycle links and
 * service links are posted to mHandler as Messages so views change on the handler's thread, while
 * tool exhibits and medals update views directly inside their callbacks. A login-state broadcast,
 * EventBus events, setUserVisibleHint and onActivityResult each trigger refreshes. The fragment
 * order onAttach, onCreateView, onActivityCreated matters, because initView reads getView() and
 * many methods dereference views bound there or in onCreateView. Many taps first check the network
 * and login, and several send a logged-out user to InitActivity.
 */
package cn.dradaria.nubiashop.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.endpoint.ShopEndpoints;
import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseMainActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.gson.XunMedalInfoList;
import cn.dradaria.nubiashop.gson.YunRecordItem;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.gson.main.PhonePage.ExhibitInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.YunAuthActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.SpHelper;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.RmLoopViewPagerAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.NetUtils;

import settings.ServerHost;

/**
 * Also serves as the click listener for the header counters, the settings icon and the rank label;
 * the login button, avatar, message icon and order shortcuts use clickListener, and the service
 * rows use mServiceListClickListener.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    private Button mLoginBtn;
    /**
     * Set in onAttach and used as the context for intents, network checks and the banner adapter;
     * it stays null until the fragment is attached.
     */
    private Activity mContext;
    private ViewPager mVp;
    /**
     * Container around the banner pager; hidden when the exhibit request fails or its first group
     * has no items, shown when that group has at least one.
     */
    private View vpContent;
    /***/
    private LinearLayout indicator;
    private GridView mGridView;
    /***/
    private LinearLayout mServerList;
    private LinearLayout mGridList;

    /***/
    private TextView mMessageSymbol;
    private TextView mAccountName;
    /**
     * Badges for unreceived and unpaid order counts; hidden when the count is zero, when logged
     * out, or when the member info request fails.
     */
    private TextView mOrderToAccept;
    private TextView mOrderTopay;
    private static final String KEY_COUNT = "message_count";

    /**
     * What codes for mHandler; they differ from 0, posted by getMyService, and 1, posted by
     * getRecycleLink, so each handler branch receives only its own payload type.
     */
    private static final int MEMBER_INFO = 11;
    private static final int ORDER_COUNT_ERROR = 10;
    /**
     * Header background recolored from RANK_COLOR once member info arrives.
     */
    private RelativeLayout mAccountBackground;
    private TextView mTvCollect;
    private TextView mTvCoupon;
    private TextView mTvCowbean;
    private TextView mTvVouchers;
    /**
     * Written by the getRecycleLink callback just before it posts message 1, and read by that
     * message to choose the page to open.
     */
    private RecycleOrderLink mRecycleOrderLink;
    private TextView mTvLevel;
    /**
     * Rank page URL taken from member info; while it is empty, clickTvLevel shows a toast instead
     * of opening a page.
     */
    private String mLevelUrL;

    /**
     * Shown while the recycle link request runs and hidden in both of its callbacks.
     */
    private LoadingView mLoadingView;

    private static final String TAG = AccountFragment.class.getSimpleName();

    private static final int GET_RECYCLE_LINK_SUCCESS = 5;
    private static final int GET_RECYCLE_LINK_FALSE = 6;
    /**
     * The three rank tables are indexed by MemberInfo rank, with ranks 0 and 1 sharing the first
     * look; all three hold six entries, so the single bound check against RANK_TITLE_COLOR in the
     * handler covers every lookup.
     */
    private static final String[] RANK_COLOR = new String[] {"#000000", "#000000", "#00716F", "#233670", "#AB7200", "#5E1278"};
    private static final String[] RANK_TITLE_COLOR = new String[] {"#99FFFFFF", "#99FFFFFF", "#99b3f8e3", "#99d9e1e8", "#99fff04a", "#99eb72ff"};
    private static final int[] RANK_ICONS = new int[] {R.drawable.ns_ordinary_member,
            R.drawable.ns_ordinary_member,
            R.drawable.ns_bronze_member,
            R.drawable.ns_silver_member, R.drawable.ns_gold_member, R.drawable.ns_diamonds_member};

    /**
     * POS_MY_SERVICE and POS_MY_RECYCLE_LINK select which recycle URL the handler opens;
     * POS_MY_SERVICE, being 0, is also the what code for service-link messages.
     */
    private static final int POS_MY_SERVICE = 0;
    private static final int POS_MY_RECYCLE_LINK = 1;
    private static final int POS_NBCODE = 2;
    private static final int POS_NETFLOW = 3;
    private static final int POS_SHARE = 4;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Both URLs must be present even though only one is used, so a response missing
                // either one opens nothing.
                if (mRecycleOrderLink == null || TextUtils.isEmpty(mRecycleOrderLink.getLink()) || TextUtils.isEmpty(mRecycleOrderLink.getAccessLink())) {
                    return;
                }
                final Intent intent = new Intent(mContext, WebActivity.class);
                if (mRecycleOrderLink != null) {
                    LogUtils.verboseWithTag(TAG, "mRecycleOrderLink is:" + mRecycleOrderLink.toString());
                }
                // The order-recovery shortcut sets POS_MY_SERVICE and gets getLink; the trade-in
                // row sets POS_MY_RECYCLE_LINK and gets getAccessLink.
                intent.putExtra("load_url", mRecycleSign == POS_MY_SERVICE ? mRecycleOrderLink.getLink() : mRecycleOrderLink.getAccessLink());
                intent.putExtra("title_click_finish", 1);
                startActivity(intent);
                break;
            case 0:

                // Each link's num picks the field it fills: 0 after-sale, 2 price query, 3 repair,
                // 4 broken screen; other numbers are ignored and a repeated num keeps the last
                // match. For example links with nums 0 and 3 fill mAfterSaleService and
                // mRepairService and leave the other two as they were.
                MyServiceLinkList myServiceLinkList = (MyServiceLinkList) msg.obj;
                for (int i = 0; i < myServiceLinkList.getLinks().size(); i++) {

                    if (myServiceLinkList.getLinks().get(i).getNum() == 0) {
                        mAfterSaleService = myServiceLinkList.getLinks().get(i).getLink();
                    }
                    if (myServiceLinkList.getLinks().get(i).getNum() == 2) {
                        mPriceQuery = myServiceLinkList.getLinks().get(i).getLink();
                    }
                    if (myServiceLinkList.getLinks().get(i).getNum() == 3) {
                        mRepairService = myServiceLinkList.getLinks().get(i).getLink();
                    }
                    if (myServiceLinkList.getLinks().get(i).getNum() == 4) {
                        mBrokenScreen = myServiceLinkList.getLinks().get(i).getLink();
                    }

                }

                break;
            case MEMBER_INFO:
                MemberInfo info = (MemberInfo) msg.obj;
                // Login is checked again because the user can log out while the request is in
                // flight; in that case only the order badges are hidden.
                if (Account.INSTANCE.getLoginStatus()) {
                    if (info.getUnpaid() > 0) {
                        mOrderTopay.setVisibility(View.VISIBLE);
                        // Appending to an empty string turns the count into text; passing the int
                        // straight to setText would make it look up a string resource id with that
                        // value.
                        mOrderTopay.setText("" + info.getUnpaid());
                    } else {
                        mOrderTopay.setVisibility(View.GONE);
                    }
                    if (info.getUnreceived() > 0) {
                        mOrderToAccept.setVisibility(View.VISIBLE);
                        mOrderToAccept.setText("" + info.getUnreceived());
                    } else {
                        mOrderToAccept.setVisibility(View.GONE);
                    }

                    mTvCollect.setText(info.getFavoritenum());
                    mTvVouchers.setText(AppContext.getContext().getResources().getString(R.string.vochers_number, info.getRecyleamount()));
                    mTvCowbean.setText(info.getCredit() + "");
                    mTvCoupon.setText(info.getCouponnum());

                    String landDownLabel = info.getRankname();
                    // An empty rank name clears the label so it does not keep text from an earlier
                    // response.
                    if (TextUtils.isEmpty(landDownLabel)) {
                        mTvLevel.setText("");
                    } else {
                        mTvLevel.setText(landDownLabel + "  ");
                    }
                    // Ranks at or beyond six leave the previous colors and icon in place. Example:
                    // rank 3 sets the label color to #99d9e1e8, the header background to #233670
                    // and the silver member icon.
                    if (info.getRank() < RANK_TITLE_COLOR.length) {
                        mTvLevel.setTextColor(Color.parseColor(RANK_TITLE_COLOR[info.getRank()]));
                        mAccountBackground.setBackgroundColor(Color.parseColor(RANK_COLOR[info.getRank()]));
                        // The cast requires the label's background drawable to be a
                        // GradientDrawable; its 3 px stroke takes the same color as the label
                        // text.
                        GradientDrawable tvLevelBackground = (GradientDrawable) mTvLevel.getBackground();
                        tvLevelBackground.setStroke(3, Color.parseColor(RANK_TITLE_COLOR[info.getRank()]));
                        Drawable drawable = AppContext.getContext().getResources().getDrawable(RANK_ICONS[info.getRank()]);
                        // setCompoundDrawables draws nothing without bounds, so they are set to
                        // the drawable's minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTvLevel.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Stored even when it is empty, so a later tap on the rank label reflects the
                    // latest response.
                    mLevelUrL = info.getRankurl();
                } else {
                    mOrderTopay.setVisibility(View.GONE);
                    mOrderToAccept.setVisibility(View.GONE);
                }
                break;
            case ORDER_COUNT_ERROR:
                mOrderTopay.setVisibility(View.GONE);
                mOrderToAccept.setVisibility(View.GONE);
            default:
                break;
            }
        }
    };

    private ImageView mHeadImg;

    private String mPriceQuery = "";
    private String mRepairService = "";
    private String mBrokenScreen = "";
    private String mAfterSaleService = "";
    private RmLoopViewPagerAdapter loopViewPagerAdapter;

    /**
     * Registered on the application context in onAttach and removed in onDetach. On the
     * login-state change action it reloads medals and redraws the header; the iv1 check skips the
     * medals until initView has bound the four image views.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.dradaria.loginstate.change".equals(action)) {
                if (null != iv1) {
                    getXunData();
                }
                configLoginAndLogoutView();
            }
        }
    };
    private TextView cartTv;
    private ImageView cartIv;
    /**
     * Medal image slots, filled in order by getXun and hidden together by hideXun.
     */
    public ImageView iv1, iv2, iv3, iv4;

    /**
     * Handles the login button, avatar, message icon and four order shortcuts. Request codes have
     * no branch of their own in onActivityResult, which refreshes for every returning result and
     * reloads the avatar when resultCode is 2.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            switch (v.getId()) {
            case R.id.btn_login:
                intent.setClass(mContext, InitActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.iv_ivatar:
                // A logged-in user goes to the user center, anyone else to the login flow.
                if (Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(mContext, AccountUserCenterActivity.class);
                    startActivityForResult(intent, 4);
                } else {
                    intent.setClass(mContext, InitActivity.class);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.iv_msg:
                // getNetOrLoginStatus opens the login screen by itself when the user is logged
                // out.
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, MessageActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.order_to_pay:
                // These two checks only show a toast and never open the login screen, unlike
                // getNetOrLoginStatus.
                if (checkNetStatus() && checkLoginStatus()) {
                    // The type extra selects the list OrderListActivity shows: 1 here, 2 and 3 in
                    // the next cases, 4 from loadAllOrder.
                    intent.putExtra("type", 1);
                    intent.setClass(mContext, OrderListActivity.class);
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.order_to_accept:
                if (checkNetStatus() && checkLoginStatus()) {
                    intent.putExtra("type", 2);
                    intent.setClass(mContext, OrderListActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.order_finish:
                if (checkNetStatus() && checkLoginStatus()) {
                    intent.putExtra("type", 3);
                    intent.setClass(mContext, OrderListActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.order_recovery:
                if (checkNetStatus() && checkLoginStatus()) {
                    // Set before the request so that handler message 1, arriving later, opens
                    // getLink.
                    mRecycleSign = POS_MY_SERVICE;
                    getRecycleLink();
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles the fixed service rows. Many rows gate on getNetOrLoginStatus, the after-sales row
     * uses the URL from service links, and the rl_jifen and rl_quanyi rows open fixed web pages
     * without any network or login check.
     */
    private View.OnClickListener mServiceListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Account account = Account.INSTANCE;
            // Reused for whichever analytics event the tapped row sends; it is new on every tap,
            // so keys never carry over.
            Map<String, String> map = new HashMap<String, String>();
            switch (v.getId()) {
            case R.id.rl_nb_code:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, MyNbCodeActivity.class);
                    mContext.startActivity(intent);

                    map.put("NB_code", "NB_code");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "NB_code_click", map);
                }
                break;
            case R.id.rl_after_sales:
                // Opens the after-sale page only once getMyService has stored its URL; before that
                // a logged-in tap does nothing.
                if (account.getLoginStatus()) {
                    if (!TextUtils.isEmpty(mAfterSaleService)) {
                        Intent webIntent = new Intent(getContext(), WebActivity.class);
                        webIntent.putExtra("load_url", mAfterSaleService);
                        startActivity(webIntent);
                    }
                } else {
                    // A logged-out tap opens login only after the service links have loaded; with
                    // no URL yet it does nothing.
                    if (!account.getLoginStatus() && !TextUtils.isEmpty(mAfterSaleService)) {
                        intent.setClass(getContext(), InitActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case R.id.rl_after_sales1:
                clickTvLevel();
                break;
            case R.id.rl_old_to_new:
                // The trade-in analytics event below is sent whether or not these checks pass.
                if (checkNetStatus() && checkLoginStatus()) {
                    mRecycleSign = POS_MY_RECYCLE_LINK;
                    getRecycleLink();
                }
                map.put("trade_in", "trade_in");
                AnalyticsHelper.trackEvent(AppContext.getContext(), "trade_in_click", map);
                break;
            case R.id.rl_receiving_address:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, AddressListActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.rl_my_reservation:
                if (getNetOrLoginStatus()) {
                    map.put("reservation", "reservation");
                    AnalyticsHelper.trackEvent(mContext.getApplicationContext(), "reservation", map);

                    intent.setClass(mContext, MyReservationActivity.class);
                    mContext.startActivity(intent);

                }
                break;
            case R.id.rl_my_share:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, MyShareActivity.class);
                    mContext.startActivity(intent);

                }
                break;
            case R.id.rl_exclusive_medal:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, ExclusiveMedalActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.rl_collage_shop:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, WebActivity.class);
                    // The group page URL is built from the configured mobile base URL.
                    intent.putExtra("load_url", ShopEndpoints.getMobileBaseUrl() + "shop/active/group/index?isinapk=1");
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_award:
                if (getNetOrLoginStatus()) {
                    intent.setClass(mContext, MyAwardActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.rl_member_center:
                // When AppUtils.isEnabled is false this row acts as the member-rank entry,
                // matching the icon and text that initView swaps in; otherwise it opens the cart.
                if (!AppUtils.isEnabled()) {
                    clickTvLevel();
                    return;
                }
                NewCartActivity.start(getContext());
                break;
            case R.id.rl_my_reservation1:
                if (getNetOrLoginStatus()) {
                    YunAuthActivity.start(getContext());
                }
                break;
            case R.id.rl_jifen:
                Intent officialQuote = new Intent(getActivity(), WebActivity.class);
                officialQuote.putExtra("load_url", ServerHost.resolve("https://m.dradaria.com/active/pointmall?isinapk=1"));
                startActivity(officialQuote);
                break;
            case R.id.rl_quanyi:
                Intent quanyi = new Intent(getActivity(), WebActivity.class);
                quanyi.putExtra("load_url", ServerHost.resolve("https://m.dradaria.com/active/hmgjhyzx.html"));
                startActivity(quanyi);
                break;

            default:
                break;
            }

        }
    };

    /**
     * Opens the rank page with its title hidden once member info has stored mLevelUrL; while no
     * URL is stored it shows a short toast and opens nothing.
     */
    private void clickTvLevel() {
        Intent intent = new Intent();
        if(!TextUtils.isEmpty(mLevelUrL)){
            intent.setClass(mContext, WebActivity.class);
            intent.putExtra("load_url", mLevelUrL);
            intent.putExtra("hide_title", "hide");
            mContext.startActivity(intent);
        }else{
            ToastUtil.showXToast("请登录账户", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Read only when the recycle link response arrives, so a second tap on the other row before
     * then changes which of the two URLs opens.
     */
    private int mRecycleSign = POS_MY_SERVICE;

    /**
     * Returns at once when logged out, although both callers check login first. On success the
     * result is stored and message 1 opens it through the handler; on error only the loading view
     * is hidden and no message is shown.
     */
    private void getRecycleLink() {
        if (!Account.INSTANCE.getLoginStatus()) {
            return;
        }
        mLoadingView.showLoading();
        DataSourceProxy.getInstance().getRecycleLink(new ResponseCallback() {

            @Override
            public void onError(AppException e, String msg) {
                mLoadingView.hide();

            }

            @Override
            public void onComplete(Object o, String msg) {
                mLoadingView.hide();
                mRecycleOrderLink = (RecycleOrderLink) o;
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }

        });
    }

    /**
     * Shows the invalid-network toast and returns false when no network is available.
     */
    private boolean checkNetStatus() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Shows the please-log-in toast and returns false when logged out, without opening the login
     * screen.
     */
    private boolean checkLoginStatus() {
        if (Account.INSTANCE.getLoginStatus()) {
            return true;
        }
        ToastUtil.showXToast(R.string.please_log_in, Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Offline, restores the tool grid from the JSON cached by saveArrayToPreferences; online,
     * requests exhibits where group 0 feeds the banner pager and group 1 feeds the grid and
     * refreshes the cache. When the cache or the response holds no tool items, the fixed service
     * list replaces the grid.
     */
    private void getMyTools() {        
        if (!NetUtils.isNetworkAvailable(getContext())) {
            // mServerList stays null until initView runs, and setUserVisibleHint can call this
            // earlier.
            if (null == mServerList) {
                return;
            }
            ArrayList<Exhibit> itemList = loadArrayFromPreferences();
            if (itemList == null || itemList.isEmpty()) {
                LogUtils.verboseWithTag(TAG, "1 itemList.isEmpty()");
                mServerList.setVisibility(View.VISIBLE);
                mGridList.setVisibility(View.GONE);
            } else {
                LogUtils.verboseWithTag(TAG, "1 !itemList.isEmpty()");
                setAccountTools(itemList);
                mServerList.setVisibility(View.GONE);
                mGridList.setVisibility(View.VISIBLE);
            }
        } else {
            DataSourceProxy.getInstance().getUserCenterExhibit(new ResponseCallback() {

                @Override
                public void onError(AppException e, String msg) {
                    vpContent.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(Object o, String msg) {
                    PhonePage phonePage = (PhonePage) o;
                    // Each response builds a fresh adapter and replaces both the pager's adapter
                    // and its page listener.
                    RmLoopViewPagerAdapter loopViewPagerAdapter = new RmLoopViewPagerAdapter(mContext, mVp, indicator,
                            R.layout.round_looper_item);
                    List<ExhibitInfo> list = phonePage.getExhibitInfo();
                    if (list != null && list.size() > 0 && list.get(0).getExhibitItems() != null && list.get(0).getExhibitItems().size() > 0) {
                        vpContent.setVisibility(View.VISIBLE);
                        loopViewPagerAdapter.setExhibits(list.get(0).getExhibitItems());
                        mVp.setAdapter(loopViewPagerAdapter);
                        mVp.setOnPageChangeListener(loopViewPagerAdapter);
                    } else {
                        vpContent.setVisibility(View.GONE);
                    }
                    // The grid needs a second exhibit group with at least one item; a response
                    // with only a banner group falls back to the service list.
                    if (list != null && list.size() > 1 && list.get(1) != null && list.get(1).getExhibitItems() != null
                            && list.get(1).getExhibitItems().size() > 0) {
                        // The cast requires the list parsed into PhonePage to be an ArrayList, the
                        // type setAccountTools and the cache saver take.
                        ArrayList<Exhibit> itemList = (ArrayList<Exhibit>) list.get(1).getExhibitItems();
                        if (itemList == null || itemList.isEmpty()) {
                            LogUtils.verboseWithTag(TAG, "2 itemList == null");
                            mServerList.setVisibility(View.VISIBLE);
                            mGridList.setVisibility(View.GONE);
                        } else {
                            LogUtils.verboseWithTag(TAG, "2 !itemList.isEmpty()");
                            setAccountTools(itemList);
                            // Only non-empty lists are written, so an empty response keeps the
                            // last good grid for offline use.
                            saveArrayToPreferences(itemList);
                            mServerList.setVisibility(View.GONE);
                            mGridList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtils.verboseWithTag(TAG, "2 list.get(1) size==null");
                        mServerList.setVisibility(View.VISIBLE);
                        mGridList.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Installs a new adapter each call; a tap maps its position back into this same list and goes
     * through jumpToPage with the exhibit's login flag and links.
     */
    private void setAccountTools(final ArrayList<Exhibit> exhibits) {
        AccountToolsAdapter adapter = new AccountToolsAdapter(getActivity(), exhibits);
        mGridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Exhibit exhibit = exhibits.get(position);
                if (exhibit == null) {
                    LogUtils.debug("info == null");
                    return;
                }
                jumpToPage(exhibit.getNeedLogin(), exhibit.getApp_link(), exhibit.getLink());
            }
        });
    }

    /**
     * Offline taps stop at the network toast. needLogin 1 with no login opens InitActivity with
     * plain startActivity, so onActivityResult does not run for it; any other value goes on to the
     * target.
     */
    private void jumpToPage(int needLogin, String appLink, String link) {
        if (!checkNetStatus()) {
            return;
        }
        if (needLogin == 1 && !Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent();
            intent.setClass(mContext, InitActivity.class);
            startActivity(intent);
        } else {
            jumpToPage(appLink, link);
        }
    }

    /**
     * Opens appLink as an activity class name, or falls back to showing link in a web page.
     */
    private void jumpToPage(String appLink, String link) {
        // An empty appLink means a web target: link opens in WebActivity, recycle links send the
        // trade-in analytics event, and the common-problem page opens with its title hidden.
        if (TextUtils.isEmpty(appLink)) {
            if (TextUtils.isEmpty(link)) {
                LogUtils.debug("link == is Empty");
                return;
            }
            if (isHuiShoubao(link)) {
                Map<String, String> map = new HashMap<>();
                map.put("trade_in", "trade_in");
                AnalyticsHelper.trackEvent(AppContext.getContext(), "trade_in_click", map);
            }
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("load_url", link);
            if (isHideTitle(link)) {
                intent.putExtra("hide_title", "hide");
            }
            startActivity(intent);
            return;
        }
        // appLink is set as a class name inside this app's package and used only if it contains
        // Activity; for example a name ending in MyReservationActivity passes, is counted by
        // handleStatisticsEvent and started.
        if (!isRightJump(appLink)) {
            LogUtils.debug("not right activity");
            return;
        }
        handleStatisticsEvent(appLink);
        Intent intent = new Intent();
        intent.setClassName(mContext, appLink);
        startActivity(intent);
    }

    /**
     * Preference key holding the last non-empty tool list as JSON.
     */
    private static final String ACCOUNT_TOOLS_DATA = "ACCOUNT_TOOLS_DATA";

    /**
     * Serializes the whole list with Gson and overwrites any earlier value under the same key.
     */
    private void saveArrayToPreferences(ArrayList<Exhibit> items) {
        Gson gson = new Gson();
        String json = gson.toJson(items);
        SpHelper.getInstance().putString(ACCOUNT_TOOLS_DATA, json);
    }

    /**
     * Returns null when nothing is stored. Otherwise it parses through a TypeToken so Gson builds
     * Exhibit elements rather than maps; Gson's default List implementation is ArrayList, which
     * matches the declared return type.
     */
    private ArrayList<Exhibit> loadArrayFromPreferences() {
        SpHelper spHelper = SpHelper.getInstance();
        String itemsListStr = spHelper.getString(ACCOUNT_TOOLS_DATA, "");
        if (TextUtils.isEmpty(itemsListStr)) {
            return null;
        }
        Gson gson = new Gson();

        return gson.fromJson(itemsListStr, new TypeToken<List<Exhibit>>() {
        }.getType());
    }

    /**
     * Fetches service links and posts them as message 0; errors are ignored, leaving the earlier
     * links or the empty defaults in place.
     */
    private void getMyService() {
        DataSourceProxy.getInstance().getMenu(new ResponseCallback() {

            @Override
            public void onError(AppException e, String msg) {

            }

            @Override
            public void onComplete(Object o, String msg) {
                Message message = new Message();
                message.what = POS_MY_SERVICE;
                message.obj = o;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * A substring test: any class name containing Activity passes, wherever it appears in the
     * name.
     */
    private boolean isRightJump(String classname) {
        if (classname.contains("Activity")) {
            return true;
        }
        return false;
    }

    /**
     * A substring test on the URL; a match only adds the trade-in analytics event and does not
     * change the page opened.
     */
    private boolean isHuiShoubao(String url) {
        if (url.contains("recycle.php")) {
            return true;
        }
        return false;
    }

    /**
     * Matching URLs open in WebActivity with the hide_title extra.
     */
    private boolean isHideTitle(String url) {
        if (url.contains("/active/commonproblem")) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when logged out. Sends the account token; success posts MEMBER_INFO with the
     * response, failure posts ORDER_COUNT_ERROR, which hides the order badges.
     */
    private void getMemberInfo() {
        Account account = Account.INSTANCE;
        if (!account.getLoginStatus()) {
            return;

        }
        DataSourceProxy.getInstance().getMemberInfo(new ResponseCallback() {

            @Override
            public void onError(AppException e, String msg) {
                mHandler.sendEmptyMessage(ORDER_COUNT_ERROR);
            }

            @Override
            public void onComplete(Object o, String msg) {
                Message message = new Message();
                message.what = MEMBER_INFO;
                message.obj = o;
                mHandler.sendMessage(message);
            }
        }, account.getTokenId());
    }

    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView has returned the root.
     * Binds the header and list views, wires the three listeners, applies the login state and
     * loads the medals.
     */
    private void initView() {

        View root = getView();

        RelativeLayout order_all = (RelativeLayout) root.findViewById(R.id.order_to_pay);
        order_all.setOnClickListener(clickListener);
        RelativeLayout order_to_accept = (RelativeLayout) root.findViewById(R.id.order_to_accept);
        order_to_accept.setOnClickListener(clickListener);
        RelativeLayout order_finish = (RelativeLayout) root.findViewById(R.id.order_finish);
        order_finish.setOnClickListener(clickListener);
        RelativeLayout order_recovery = (RelativeLayout) root.findViewById(R.id.order_recovery);
        order_recovery.setOnClickListener(clickListener);
        mLoginBtn = (Button) root.findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(clickListener);

        root.findViewById(R.id.ll_total_order).setOnClickListener(this);
        root.findViewById(R.id.iv_setting).setOnClickListener(this);
        root.findViewById(R.id.ll_collect).setOnClickListener(this);
        root.findViewById(R.id.ll_coupon).setOnClickListener(this);
        root.findViewById(R.id.ll_cowbean).setOnClickListener(this);
        root.findViewById(R.id.ll_vouchers).setOnClickListener(this);

        mAccountName = (TextView) root.findViewById(R.id.tv_account);
        mVp = (ViewPager) root.findViewById(R.id.vp);
        mGridView = (GridView) root.findViewById(R.id.grid_tools);
        vpContent = root.findViewById(R.id.fl_vp_content);
        indicator = (LinearLayout) root.findViewById(R.id.page_indicator);
        mServerList = (LinearLayout) root.findViewById(R.id.server_list);
        mGridList = (LinearLayout) root.findViewById(R.id.grid_list);
        ImageView iv_msg = (ImageView) root.findViewById(R.id.iv_msg);
        iv_msg.setOnClickListener(clickListener);
        mMessageSymbol = (TextView) root.findViewById(R.id.message_symbol);
        // The unread count starts from a static value on BaseMainActivity; later changes arrive as
        // type-3 events.
        if (BaseMainActivity.unreadNumber == 0) {
            mMessageSymbol.setVisibility(View.GONE);
        } else {
            mMessageSymbol.setVisibility(View.VISIBLE);
            mMessageSymbol.setText("" + BaseMainActivity.unreadNumber);
        }
        mAccountBackground = (RelativeLayout) root.findViewById(R.id.account_background);
        mTvCollect = (TextView) root.findViewById(R.id.tv_collect_number);
        mTvCoupon = (TextView) root.findViewById(R.id.tv_coupon_number);
        mTvCowbean = (TextView) root.findViewById(R.id.tv_cowbean_number);
        mTvVouchers = (TextView) root.findViewById(R.id.tv_vouchers_number);
        mTvLevel = (TextView) root.findViewById(R.id.tv_level);
        mTvLevel.setOnClickListener(this);

        // Called only after every view it checks has been bound, since it returns early if any is
        // null.
        configLoginAndLogoutView();

        RelativeLayout rlMemberCenter = (RelativeLayout) root.findViewById(R.id.rl_member_center);

        rlMemberCenter.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlAfterSales1 = (RelativeLayout) root.findViewById(R.id.rl_after_sales1);
        rlAfterSales1.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlReceivingAddress = (RelativeLayout) root.findViewById(R.id.rl_receiving_address);
        rlReceivingAddress.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlMyReservation = (RelativeLayout) root.findViewById(R.id.rl_my_reservation);
        rlMyReservation.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlNBCode = (RelativeLayout) root.findViewById(R.id.rl_nb_code);
        rlNBCode.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlMyAward = (RelativeLayout) root.findViewById(R.id.rl_my_award);
        rlMyAward.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlMyShare = (RelativeLayout) root.findViewById(R.id.rl_my_share);
        rlMyShare.setOnClickListener(mServiceListClickListener);
        RelativeLayout rlExclusiveMedal = (RelativeLayout) root.findViewById(R.id.rl_exclusive_medal);
        rlExclusiveMedal.setOnClickListener(mServiceListClickListener);
        RelativeLayout collage_shop = (RelativeLayout) root.findViewById(R.id.rl_collage_shop);
        collage_shop.setOnClickListener(mServiceListClickListener);
        root.findViewById(R.id.rl_my_reservation1).setOnClickListener(mServiceListClickListener);
        root.findViewById(R.id.rl_old_to_new).setOnClickListener(mServiceListClickListener);
        root.findViewById(R.id.rl_after_sales).setOnClickListener(mServiceListClickListener);
        root.findViewById(R.id.rl_jifen).setOnClickListener(mServiceListClickListener);
        root.findViewById(R.id.rl_quanyi).setOnClickListener(mServiceListClickListener);

        mLoginBtn.setFocusable(true);
        mLoginBtn.setFocusableInTouchMode(true);
        mLoginBtn.requestFocus();

        cartIv = (ImageView) root.findViewById(R.id.iv_member_center);
        cartTv = (TextView) root.findViewById(R.id.cartTv);
        // With AppUtils.isEnabled false the second rank row is hidden and the member-center row
        // shows the VIP icon and member-center text, in step with its click handling.
        if (!AppUtils.isEnabled()) {
            rlAfterSales1.setVisibility(View.GONE);
            cartIv.setImageDrawable(getResources().getDrawable(R.drawable.rm_vip));
            cartTv.setText(getResources().getString(R.string.member_center));
        }

        iv1 = (ImageView) root.findViewById(R.id.iv_xun1);
        iv2 = (ImageView) root.findViewById(R.id.iv_xun2);
        iv3 = (ImageView) root.findViewById(R.id.iv_xun3);
        iv4 = (ImageView) root.findViewById(R.id.iv_xun4);
        // Medals load last because hideXun and getXun need all four image views bound.
        getXunData();
    }

    /**
     * Returns early while views are unbound, since the receiver can call it before initView.
     * Logged in shows the name, rank label and avatar; logged out resets the avatar, sets the
     * counters to 0 and the vouchers text to 0.0, and hides the badges and the name.
     */
    private void configLoginAndLogoutView() {
        if (null == mLoginBtn || null == mAccountName || null == mTvCoupon || null == mTvCollect || null == mTvVouchers || null == mTvCowbean || null == mTvLevel) {
            return;
        }
        if (Account.INSTANCE.getLoginStatus()) {
            LogUtils.warnWithTag(TAG, "login success");
            mLoginBtn.setVisibility(View.GONE);
            mAccountName.setVisibility(View.VISIBLE);
            mAccountName.setText(Account.INSTANCE.getShowName());
            mTvLevel.setVisibility(View.VISIBLE);
            loadHeadImg();
        } else {
            LogUtils.warnWithTag(TAG, "login is not login");
            mHeadImg.setImageResource(R.drawable.account_empty);
            mLoginBtn.setVisibility(View.VISIBLE);
            mOrderToAccept.setVisibility(View.GONE);
            mOrderTopay.setVisibility(View.GONE);
            mTvLevel.setVisibility(View.GONE);
            mLoginBtn.setFocusable(true);
            mLoginBtn.setFocusableInTouchMode(true);
            mLoginBtn.requestFocus();

            mTvCoupon.setText("0");
            mTvCollect.setText("0");
            mTvCowbean.setText("0");
            mTvVouchers.setText(AppContext.getContext().getResources().getString(R.string.vochers_number, 0.0));
            mAccountName.setVisibility(View.GONE);
        }
    }

    /**
     * 登录成功后，加载头像
     */
    private void loadHeadImg() {
        String headImage = Account.INSTANCE.getHeadImgUrl();
        if (headImage != null) {
            LogUtils.warnWithTag(TAG, "HeadImage:" + headImage);
        } else {
            LogUtils.warnWithTag(TAG, "HeadImage is null");
        }
        LogUtils.warnWithTag(TAG, " head view is " + mHeadImg.getVisibility());
        // The radius is half of the 60dp size, so a square avatar of that size is drawn as a
        // circle; for example a 180 px dimension gives a radius of 90.
        int radius = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp) / 2;
        // Memory and disk caching are both off and the disk entry is removed before display, so a
        // changed avatar at the same URL is fetched again instead of served from cache.
        final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ns_account_head_white)
                .showImageOnFail(R.drawable.ns_account_head_white).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).delayBeforeLoading(50).displayer(new RoundedBitmapDisplayer(radius)).build();
        // 清除用户头像缓存
        ImageCacheManager.getInstance().getDiscCache().remove(headImage);
        ImageCacheManager.getInstance().displayImage(headImage, mHeadImg, options);
    }

    /**
     * Runs after onCreateView, which is what initView relies on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    /**
     * Runs for every request this fragment started, including login, settings and order lists, and
     * refreshes member info, tools and the name; getMemberInfo does nothing if the user is still
     * logged out. resultCode 2 also reloads the avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getMemberInfo();
        getMyTools();
        mAccountName.setText(Account.INSTANCE.getShowName());

        if (resultCode == 2) {
            loadHeadImg();
        }
    }

    /**
     * Registers the login-state receiver and EventBus here; onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dradaria.loginstate.change");
        AppContext.getContext().registerReceiver(mReceiver, filter);
        EventBusUtils.register(this);
    }

    /**
     * Handles the header counters, settings icon and rank label that initView binds to this
     * fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_setting:
            setting();
            break;
        case R.id.ll_collect:
            collection();
            break;
        case R.id.ll_coupon:
            coupon();
            break;
        case R.id.ll_cowbean:
            cowbean();
            break;
        case R.id.ll_total_order:
            loadAllOrder();
            break;
        case R.id.ll_vouchers:
            vouchers();
            break;
        case R.id.tv_level:
            clickTvLevel();
            break;
        default:
            break;
        }
    }

    /**
     * Sends the same analytics events as a direct tap on the reservation or NB code rows, chosen
     * by substring match on the class name.
     */
    private void handleStatisticsEvent(String classname) {
        if (classname.contains("MyReservationActivity")) {
            Map<String, String> map = new HashMap<>();
            map.put("reservation", "reservation");
            AnalyticsHelper.trackEvent(mContext.getApplicationContext(), "reservation", map);
        } else if (classname.contains("MyNbCodeActivity")) {
            final Map<String, String> map = new HashMap<>();
            map.put("NB_code", "NB_code");
            AnalyticsHelper.trackEvent(AppContext.getContext(), "NB_code_click", map);
        }
    }

    /**
     * Opens the order list with type 4 once network and login checks pass.
     */
    private void loadAllOrder() {
        Intent intent = new Intent();
        if (getNetOrLoginStatus()) {
            intent.putExtra("type", 4);
            intent.setClass(mContext, OrderListActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void collection() {
        Intent intent = new Intent();
        if (getNetOrLoginStatus()) {
            intent.setClass(mContext, MyCollectionActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void coupon() {
        Intent intent = new Intent();
        if (getNetOrLoginStatus()) {
            intent.setClass(mContext, MyCouponActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void vouchers() {
        Intent intent = new Intent();
        if (getNetOrLoginStatus()) {
            intent.setClass(mContext, MyVochersActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void cowbean() {
        Intent intent = new Intent();
        if (getNetOrLoginStatus()) {
            intent.setClass(mContext, MyCowBeansActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Three outcomes: offline shows a toast and returns false; logged out opens InitActivity for
     * result code 1 and returns false; otherwise true. The login result comes back through
     * onActivityResult, which refreshes the page.
     */
    private boolean getNetOrLoginStatus() {
        if (!checkNetStatus()) {
            return false;
        } else if (!Account.INSTANCE.getLoginStatus()) {
            Intent intent = new Intent(mContext, InitActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    /**
     * Uses startActivityForResult so returning from settings triggers the refresh in
     * onActivityResult.
     */
    private void setting() {
        Intent intent = new Intent();
        intent.setClass(mContext, SettingActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Takes no arguments; all state is built in the lifecycle methods.
     */
    public static Fragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    /**
     * Grid adapter over the tool exhibits; it reports taps by position to the listener set in
     * setAccountTools.
     */
    class AccountToolsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Exhibit> exhibits;

        public AccountToolsAdapter(Context context, ArrayList<Exhibit> exhibits) {
            super();
            this.context = context;
            this.exhibits = exhibits;
        }

        @Override
        public int getCount() {
            // A null list counts as empty so the grid shows no rows.
            return exhibits == null ? 0 : exhibits.size();
        }

        @Override
        public Object getItem(int position) {
            return exhibits == null ? null : exhibits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's click
            // listener captures the position it is drawn for.
            convertView = View.inflate(context, R.layout.grid_account_tools_item, null);
            TextView cartTv = (TextView) convertView.findViewById(R.id.cartTv);
            RelativeLayout rlMemberCenter = (RelativeLayout) convertView.findViewById(R.id.rl_member_center);
            // Only the inner rl_member_center view reacts to taps, and only once a listener has
            // been set.
            rlMemberCenter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            ImageView cartIv = (ImageView) convertView.findViewById(R.id.iv_member_center);
            Exhibit e = exhibits.get(position);
            // A null exhibit leaves the freshly inflated row with its layout defaults.
            if (e != null) {
                String name = e.getTitle();
                if (!TextUtils.isEmpty(name)) {
                    cartTv.setText(name);
                } else {
                    cartTv.setText("");
                }
                String iv = e.getSmallImage();
                if (!TextUtils.isEmpty(iv)) {
                    AppUtils.loadImage(context, iv, cartIv);
                } else {
                    // An exhibit with no small image still goes through loadImage, with an empty
                    // URL.
                    AppUtils.loadImage(context, "", cartIv);
                }
            }
            return convertView;
        }

        /**
         * Null until setOnItemClickListener runs; taps before then are ignored.
         */
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Callback from the tools adapter carrying the tapped row's position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Binds only what is needed before initView: the loading view, the avatar with its listener,
     * and the two order badges, which start hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_accout, container, false);
        mLoadingView = (LoadingView) root.findViewById(R.id.loading);
        mHeadImg = (ImageView) root.findViewById(R.id.iv_ivatar);
        mHeadImg.setOnClickListener(clickListener);

        mOrderTopay = (TextView) root.findViewById(R.id.order_to_pay_symbol);
        mOrderToAccept = (TextView) root.findViewById(R.id.order_to_accept_symbol);
        mOrderToAccept.setVisibility(View.GONE);
        mOrderTopay.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drops queued messages so no pending response updates views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Undoes onAttach: unregisters the receiver from the same application context, unregisters
     * from EventBus and drops pending messages.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppContext.getContext().unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        EventBusUtils.unregister(this);
    }

    /**
     * Type 2 refreshes member info and tools; type 3 carries the unread count as the event object,
     * unboxed to int, where 0 hides the badge. The mMessageSymbol check ignores counts that arrive
     * before initView.
     */
    public void onEventMainThread(EventInfo event) {
        switch (event.getType()) {
        case 2:
            getMemberInfo();
            getMyTools();
            break;
        case 3:
            if (null != mMessageSymbol) {
                int count = (int) event.getObject();
                if (count == 0) {
                    mMessageSymbol.setVisibility(View.GONE);
                } else {
                    mMessageSymbol.setText("" + count);
                    mMessageSymbol.setVisibility(View.VISIBLE);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Called as the hosting pager shows or hides this tab, possibly before the view exists.
     * Becoming visible while logged in posts event type 4 with false and refreshes member info;
     * becoming visible in either login state reloads tools and service links.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && Account.INSTANCE.getLoginStatus()) {
            EventBusUtils.post(4, false);
            getMemberInfo();
        }
        if (isVisibleToUser) {
            getMyTools();
            getMyService();
        }
    }

    /**
     * Requests medals, hides all four slots, then fills them in order from receiveLogs, one image
     * per entry, preferring getImageLight over getImageGrey. Lists of one to four entries are
     * drawn; an empty list or one longer than four leaves every slot hidden. Example: two entries,
     * the first with a light image and the second with only a grey one, fill iv1 with the light
     * image and iv2 with the grey one.
     */
    public void getXun() {
        DataSourceProxy.getInstance().getXunMedals(new ResponseCallback() {

            @Override
            public void onError(AppException e, String msg) {
                LogUtils.verboseWithTag(TAG, "onError start...");
            }

            @Override
            public void onComplete(Object object, String msg) {
                // The response can arrive after the fragment has left its activity, and Glide
                // needs a live activity, so nothing is done then.
                if (null == getActivity()) {
                    return;
                }
                if (null == object) {
                    hideXun();
                    return;
                }
                XunMedalInfoList info = (XunMedalInfoList) object;
                hideXun();
                if (null != info.receiveLogs && info.receiveLogs.size() > 0) {
                    int size = info.receiveLogs.size();
                    switch (size) {
                    case 1:
                        YunRecordItem one = info.receiveLogs.get(0);
                        // In every case the last entry ends the update early if it is null or has
                        // no image; earlier entries with no usable image are just skipped.
                        if (null == one) {
                            return;
                        }
                        String url1 = "";
                        if (!TextUtils.isEmpty(one.getImageLight())) {
                            url1 = one.getImageLight();
                        } else if (!TextUtils.isEmpty(one.getImageGrey())) {
                            url1 = one.getImageGrey();
                        }
                        if (TextUtils.isEmpty(url1)) {
                            return;
                        }
                        LogUtils.warnWithTag(TAG, "url1 is:" + url1);
                        Glide.with(getActivity()).load(url1).into(iv1);
                        iv1.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        YunRecordItem two = info.receiveLogs.get(0);
                        if (null != two) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(two.getImageLight())) {
                                imageUrl = two.getImageLight();
                            } else if (!TextUtils.isEmpty(two.getImageGrey())) {
                                imageUrl = two.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url1 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv1);
                                iv1.setVisibility(View.VISIBLE);
                            }
                        }
                        YunRecordItem two1 = info.receiveLogs.get(1);
                        if (null == two1) {
                            return;
                        }
                        String url2 = "";
                        if (!TextUtils.isEmpty(two1.getImageLight())) {
                            url2 = two1.getImageLight();
                        } else if (!TextUtils.isEmpty(two1.getImageGrey())) {
                            url2 = two1.getImageGrey();
                        }
                        if (TextUtils.isEmpty(url2)) {
                            return;
                        }
                        LogUtils.warnWithTag(TAG, "url2 is:" + url2);
                        Glide.with(getActivity()).load(url2).into(iv2);
                        iv2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        YunRecordItem one3 = info.receiveLogs.get(0);
                        if (null != one3) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(one3.getImageLight())) {
                                imageUrl = one3.getImageLight();
                            } else if (!TextUtils.isEmpty(one3.getImageGrey())) {
                                imageUrl = one3.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url1 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv1);
                                iv1.setVisibility(View.VISIBLE);
                            }
                        }
                        YunRecordItem two3 = info.receiveLogs.get(1);
                        if (null != two3) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(two3.getImageLight())) {
                                imageUrl = two3.getImageLight();
                            } else if (!TextUtils.isEmpty(two3.getImageGrey())) {
                                imageUrl = two3.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url2 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv2);
                                iv2.setVisibility(View.VISIBLE);
                            }
                        }
                        YunRecordItem three = info.receiveLogs.get(2);
                        if (null == three) {
                            return;
                        }
                        String url3 = "";
                        if (!TextUtils.isEmpty(three.getImageLight())) {
                            url3 = three.getImageLight();
                        } else if (!TextUtils.isEmpty(three.getImageGrey())) {
                            url3 = three.getImageGrey();
                        }
                        if (TextUtils.isEmpty(url3)) {
                            return;
                        }
                        LogUtils.warnWithTag(TAG, "url3 is:" + url3);
                        Glide.with(getActivity()).load(url3).into(iv3);
                        iv3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        YunRecordItem one4 = info.receiveLogs.get(0);
                        if (null != one4) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(one4.getImageLight())) {
                                imageUrl = one4.getImageLight();
                            } else if (!TextUtils.isEmpty(one4.getImageGrey())) {
                                imageUrl = one4.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url1 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv1);
                                iv1.setVisibility(View.VISIBLE);

                            }
                        }
                        YunRecordItem two4 = info.receiveLogs.get(1);
                        if (null != two4) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(two4.getImageLight())) {
                                imageUrl = two4.getImageLight();
                            } else if (!TextUtils.isEmpty(two4.getImageGrey())) {
                                imageUrl = two4.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url2 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv2);
                                iv2.setVisibility(View.VISIBLE);

                            }
                        }
                        YunRecordItem three4 = info.receiveLogs.get(2);
                        if (null != three4) {
                            String imageUrl = "";
                            if (!TextUtils.isEmpty(three4.getImageLight())) {
                                imageUrl = three4.getImageLight();
                            } else if (!TextUtils.isEmpty(three4.getImageGrey())) {
                                imageUrl = three4.getImageGrey();
                            }
                            if (!TextUtils.isEmpty(imageUrl)) {
                                LogUtils.warnWithTag(TAG, "url3 is:" + imageUrl);
                                Glide.with(getActivity()).load(imageUrl).into(iv3);
                                iv3.setVisibility(View.VISIBLE);

                            }
                        }
                        YunRecordItem one4_4 = info.receiveLogs.get(3);
                        if (null == one4_4) {
                            return;
                        }
                        String url4 = "";
                        if (!TextUtils.isEmpty(one4_4.getImageLight())) {
                            url4 = one4_4.getImageLight();
                        } else if (!TextUtils.isEmpty(one4_4.getImageGrey())) {
                            url4 = one4_4.getImageGrey();
                        }
                        if (TextUtils.isEmpty(url4)) {
                            return;
                        }
                        LogUtils.warnWithTag(TAG, "url4 is:" + url4);
                        Glide.with(getActivity()).load(url4).into(iv4);
                        iv4.setVisibility(View.VISIBLE);

                        break;

                    }
                }

            }
        });
    }

    /**
     * Logged in loads medals, otherwise hides all four slots; both paths need initView to have
     * bound iv1 to iv4.
     */
    public void getXunData() {
        if (Account.INSTANCE.getLoginStatus()) {
            getXun();
        } else {
            hideXun();
        }
    }

    /**
     * Hides every medal slot; getXun calls this first so slots from an earlier, longer list do not
     * stay visible.
     */
    public void hideXun() {
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        iv4.setVisibility(View.GONE);
    }

}
