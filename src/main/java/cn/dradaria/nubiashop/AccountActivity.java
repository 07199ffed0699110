/*
 * Shows the account page: it reflects the login state, loads member statistics and service links,
 * and routes taps to the matching screens. onCreate builds the views through initViews, registers
 * a login-state broadcast receiver and an event-bus subscriber, then requests member info and the
 * service link list. The DataSourceProxy callbacks post Messages to MainHandler, which fills in
 * counters, rank styling and the URL fields. The click listeners read those fields later, so
 * URL-based entries do nothing until the link list has arrived. onDestroy undoes both
 * registrations and drops pending handler messages.
 */
package cn.dradaria.nubiashop;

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
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.endpoint.ShopEndpoints;
import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkInfo;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountUserCenterActivity;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;
import cn.dradaria.nubiashop.ui.account.ExclusiveMedalActivity;
import cn.dradaria.nubiashop.ui.account.MyAwardActivity;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.MyCowBeansActivity;
import cn.dradaria.nubiashop.ui.account.MyNbCodeActivity;
import cn.dradaria.nubiashop.ui.account.MyVochersActivity;
import cn.dradaria.nubiashop.ui.account.SettingActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;
import cn.dradaria.nubiashop.ui.service.FactQueryActivity;
import cn.dradaria.nubiashop.ui.service.RepairOrderListActivity;
import cn.dradaria.nubiashop.ui.service.ServiceCenterRegionActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Handles clicks on the order summary, settings, collection, coupon, cow bean, voucher and level
 * views itself. The other views go to mainClickListener or serviceClickListener.
 */
public class AccountActivity extends BaseFragmentActivity implements
		OnClickListener {
	private final String tag = AccountActivity.class.getSimpleName();
	private Button loginButton;
	private ImageView avatarView;
	private TextView vouchersNumber;
	private TextView couponNumber;
	private TextView collectNumber;
	private TextView cowbeanNumber;
	private TextView accountNameText;
	private TextView orderToPaySymbol;
	private TextView orderToAcceptSymbol;
	private RelativeLayout accountBackground;
	private LoadingView loadingView;
	private TextView levelText;
	/**
	 * Indexed by MemberInfo.getRank() in MSG_LOGIN_INFO, only when the rank is below 6, so the six
	 * entries cover ranks 0 to 5. Indexes 0 and 1 share the same value.
	 */
	private static final String levelBackgroundColors[] = { "#000000",
			"#000000", "#00716F", "#233670", "#AB7200", "#5E1278" };
	/**
	 * Same rank indexing as levelBackgroundColors. Each entry is used both for the level text
	 * color and for the stroke of its background.
	 */
	private static final String levelTextColors[] = { "#99FFFFFF", "#99FFFFFF",
			"#99b3f8e3", "#99d9e1e8", "#99fff04a", "#99eb72ff" };
	/**
	 * Set only from getRankurl() when a MSG_LOGIN_INFO message is handled, so it stays null until
	 * a member-info response arrives.
	 */
	private String memberCenterUrl;
	/**
	 * Written by loadRecycleOrder's success callback before MSG_RECYLE_LINK is posted, so the
	 * handler always reads the latest response.
	 */
	private RecycleOrderLink recycleOrderLink;
	private MainHandler handler;
	private static final int levelIconIds[] = { R.drawable.ns_ordinary_member,
			R.drawable.ns_ordinary_member, R.drawable.ns_bronze_member,
			R.drawable.ns_silver_member, R.drawable.ns_gold_member,
			R.drawable.ns_diamonds_member };
	private TextView messageSymbol;
	/**
	 * These four URLs start empty and are filled by the handler's case 0 from the service link
	 * list. While one stays empty, its service entry ignores taps.
	 */
	private String noInsuredPriceQueryUrl = "";
	private String repairServiceUrl = "";
	private String brokenScreenSaverUrl = "";
	private String afterSaleServiceUrl = "";
	/**
	 * Message codes for MainHandler: 10 for a member-info error and 11 for member-info success. 0
	 * carries the link list and MSG_RECYLE_LINK (1) the recycle link, so all four values are
	 * distinct.
	 */
	private static final int MSG_LOAD_IINIT_INFO = 10;
	private static final int MSG_LOGIN_INFO = 11;
	/**
	 * Selects which recycle URL MSG_RECYLE_LINK opens: 0 uses getLink() and 1 uses
	 * getAccessLink(). It must be set before loadRecycleOrder, because the handler reads it only
	 * when the response arrives.
	 */
	private int recycleType = 0;

	/**
	 * 检查是否已经登录
	 */
	private boolean checkLoginStatus() {
		// Unlike ensureLoggedIn, this only shows a toast and does not open the login screen.
		if (!Account.INSTANCE.getLoginStatus()) {
			ToastUtil.showXToast(R.string.please_log_in, Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查网络连接状态
	 */
	private boolean checkNetworkAvailable() {
		if (!CommonUtils.isNetworkConnected(AppContext.getContext())) {
			ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 打开会员中心链接
	 */
	private void openMemberCenter() {
		Intent intent = new Intent();
		// memberCenterUrl is filled only by a member-info response, and loadMemberInfo skips the
		// request while logged out. An empty value therefore ends in the login toast instead of an
		// empty web page.
		if (!TextUtils.isEmpty(memberCenterUrl)) {
			intent.setClass(this, WebActivity.class);
			intent.putExtra("load_url", memberCenterUrl);
			startActivity(intent);
		} else {
			ToastUtil.showXToast("请登录账户", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 跳转到我的收藏页面
	 */
	private void openMyCollection() {
		Intent intent = new Intent();
		// The intent is prepared first but started only when ensureLoggedIn passes. Otherwise
		// ensureLoggedIn has already shown a toast or opened the login screen.
		if (ensureLoggedIn()) {
			intent.setClass(this, MyCollectionActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 设置登录状态改变
	 */
	private void updateLoginState() {
		// The guard makes this a no-op until initViews has assigned these views. The broadcast
		// receiver can also call it.
		if (loginButton != null && accountNameText != null
				&& couponNumber != null && collectNumber != null
				&& vouchersNumber != null && cowbeanNumber != null
				&& levelText != null) {
			// The logged-in branch only swaps visibility and the name. Counters, level text and
			// rank styling are filled later by MSG_LOGIN_INFO.
			if (Account.INSTANCE.getLoginStatus()) {
				LogUtils.warnWithTag(tag, "login success");
				loginButton.setVisibility(View.GONE);
				accountNameText.setVisibility(View.VISIBLE);
				accountNameText.setText(Account.INSTANCE.getShowName());
				levelText.setVisibility(View.VISIBLE);
				updateHeadImage();
			} else {
				// The logged-out branch resets every counter to zero, hides the order badges and
				// level, and moves focus to the login button.
				LogUtils.warnWithTag(tag, "login is not login");
				avatarView.setImageResource(R.drawable.account_empty);
				loginButton.setVisibility(View.VISIBLE);
				orderToAcceptSymbol.setVisibility(View.GONE);
				orderToPaySymbol.setVisibility(View.GONE);
				levelText.setVisibility(View.GONE);
				loginButton.setFocusable(true);
				loginButton.setFocusableInTouchMode(true);
				loginButton.requestFocus();
				couponNumber.setText("0");
				collectNumber.setText("0");
				cowbeanNumber.setText("0");
				// Uses the same format resource as MSG_LOGIN_INFO, here with an amount of 0.0, so
				// the logged-out text matches the logged-in layout.
				vouchersNumber.setText(AppContext.getContext().getResources()
						.getString(R.string.vochers_number, 0.0));
				accountNameText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 打开我的优惠卷
	 */
	private void openMyCoupons() {
		Intent intent = new Intent();
		if (ensureLoggedIn()) {
			intent.setClass(this, MyCouponActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开我的牛豆
	 */
	private void openMyCowBeans() {
		Intent intent = new Intent();
		if (ensureLoggedIn()) {
			intent.setClass(this, MyCowBeansActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Does nothing while logged out. On success it posts the MemberInfo as MSG_LOGIN_INFO, and on
	 * error it posts MSG_LOAD_IINIT_INFO, which only hides the order badges. Routing through the
	 * handler makes the view updates run in handleMessage.
	 */
	private void loadMemberInfo() {
		if (!Account.INSTANCE.getLoginStatus()) {
			return;
		}
		DataSourceProxy.getInstance().getMemberInfo(new ResponseCallback() {

			@Override
			public void onComplete(Object retModle, String tag) {
				Message message = new Message();
				message.what = MSG_LOGIN_INFO;
				message.obj = retModle;
				handler.sendMessage(message);
			}

			@Override
			public void onError(AppException exp, String tag) {
				handler.sendEmptyMessage(MSG_LOAD_IINIT_INFO);
			}
		}, Account.INSTANCE.getTokenId());

	}

	/**
	 * 获取服务链接列表
	 */
	private void loadServiceLinks() {
		// Errors are ignored, so a failed request leaves all service URL fields empty and their
		// entries inert.
		DataSourceProxy.getInstance().getMenu(new ResponseCallback() {

			@Override
			public void onComplete(Object retModle, String tag) {
				Message message = new Message();
				// Code 0 selects the link-list case in MainHandler.handleMessage.
				message.what = 0;
				message.obj = retModle;
				handler.sendMessage(message);
			}

			@Override
			public void onError(AppException exp, String tag) {
			}
		});
	}

	/**
	 * 检查网络及登录状态，未登录时跳转登录页
	 */
	private boolean ensureLoggedIn() {
		// Network is checked first, so while offline only the network toast appears. When logged
		// out, the login screen is opened for result, and on return onActivityResult reloads
		// member info. Both failure paths return false so the caller skips its own navigation.
		if (!checkNetworkAvailable()) {
			return false;
		}
		if (!Account.INSTANCE.getLoginStatus()) {
			Intent intent = new Intent(this, InitActivity.class);
			startActivityForResult(intent, VIEW_MY_ACCOUNT);
			return false;
		}
		return true;
	}

	/**
	 * Callers already check login, but this early return also keeps the loading view from showing
	 * when the request would be skipped.
	 */
	private void loadRecycleOrder() {
		if (!Account.INSTANCE.getLoginStatus()) {
			return;
		}
		// The loading view is hidden on both the success and error paths. MSG_RECYLE_LINK is
		// sent only after recycleOrderLink has been stored.
		loadingView.showLoading();
		DataSourceProxy.getInstance().getRecycleLink(new ResponseCallback() {

			@Override
			public void onComplete(Object retModle, String tag) {
				loadingView.hide();
				recycleOrderLink = (RecycleOrderLink) retModle;
				Message message = new Message();
				message.what = MSG_RECYLE_LINK;
				handler.sendMessage(message);

			}

			@Override
			public void onError(AppException exp, String tag) {
				loadingView.hide();
			}
		});

	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// The handler must exist before onCreate calls loadMemberInfo and loadServiceLinks,
		// because their callbacks post to it.
		handler = new MainHandler(getMainLooper(), this);
		loadingView = (LoadingView) findViewById(R.id.loading);
		avatarView = (ImageView) findViewById(R.id.iv_ivatar);
		// The avatar, order rows, message icon and login button share mainClickListener. Counters
		// and settings use this activity's onClick, and service rows use serviceClickListener.
		avatarView.setOnClickListener(mainClickListener);

		orderToPaySymbol = (TextView) findViewById(R.id.order_to_pay_symbol);
		orderToAcceptSymbol = (TextView) findViewById(R.id.order_to_accept_symbol);
		orderToAcceptSymbol.setVisibility(View.GONE);
		orderToPaySymbol.setVisibility(View.GONE);
		HeadView headView = (HeadView) findViewById(R.id.main_head);
		((RelativeLayout) findViewById(R.id.order_to_pay))
				.setOnClickListener(mainClickListener);
		((RelativeLayout) findViewById(R.id.order_to_accept))
				.setOnClickListener(mainClickListener);
		((RelativeLayout) findViewById(R.id.order_finish))
				.setOnClickListener(mainClickListener);
		((RelativeLayout) findViewById(R.id.order_recovery))
				.setOnClickListener(mainClickListener);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(mainClickListener);
		findViewById(R.id.ll_total_order).setOnClickListener(this);
		findViewById(R.id.iv_setting).setOnClickListener(this);
		findViewById(R.id.ll_collect).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);
		findViewById(R.id.ll_cowbean).setOnClickListener(this);
		findViewById(R.id.ll_vouchers).setOnClickListener(this);
		accountNameText = (TextView) findViewById(R.id.tv_account);

		((ImageView) findViewById(R.id.iv_msg))
				.setOnClickListener(mainClickListener);
		messageSymbol = (TextView) findViewById(R.id.message_symbol);
		// Reads the unread count held by BaseMainActivity once, at creation. Later changes arrive
		// as type-3 events in onEventMainThread.
		if (BaseMainActivity.unreadNumber == 0) {
			messageSymbol.setVisibility(View.GONE);
		} else {
			messageSymbol.setVisibility(View.VISIBLE);
			messageSymbol.setText(BaseMainActivity.unreadNumber + "");
		}
		accountBackground = (RelativeLayout) findViewById(R.id.account_background);
		collectNumber = (TextView) findViewById(R.id.tv_collect_number);
		couponNumber = (TextView) findViewById(R.id.tv_coupon_number);
		cowbeanNumber = (TextView) findViewById(R.id.tv_cowbean_number);
		vouchersNumber = (TextView) findViewById(R.id.tv_vouchers_number);
		levelText = (TextView) findViewById(R.id.tv_level);
		levelText.setOnClickListener(this);
		// Must run after every view checked by updateLoginState's null guard has been assigned, or
		// that method silently does nothing.
		updateLoginState();
		((RelativeLayout) findViewById(R.id.rl_member_center))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_receiving_address))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_my_reservation))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_nb_code))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_my_award))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_collage_shop))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_my_share))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_exclusive_medal))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.after_sale_service))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_trade_in))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_repair_place))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_repair_order))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_service_fact))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_no_insured_price_query))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_repair_service))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_broken_screen_saver))
				.setOnClickListener(serviceClickListener);
		((RelativeLayout) findViewById(R.id.rl_after_sales_order))
				.setOnClickListener(serviceClickListener);
		// Focus goes to the login button at the end of setup in either login state.
		loginButton.setFocusable(true);
		loginButton.setFocusableInTouchMode(true);
		loginButton.requestFocus();
	}

	/**
	 * 查看全部订单
	 */
	private void openAllOrders() {
		Intent intent = new Intent();
		if (ensureLoggedIn()) {
			// The type extra tells OrderListActivity which list to show. The badge rows in
			// mainClickListener pass 1, 2 and 3.
			intent.putExtra("type", 4);
			intent.setClass(this, OrderListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Loads the account's head image into the avatar with rounded corners, bypassing every cache
	 * so an updated picture at the same URL is fetched again.
	 */
	private void updateHeadImage() {
		String headimgurl = Account.INSTANCE.getHeadImgUrl();
		if (headimgurl != null) {
			LogUtils.warnWithTag(tag, "HeadImage:" + headimgurl);
		} else {
			LogUtils.warnWithTag(tag, "HeadImage is null");
		}
		LogUtils.warnWithTag(tag, " head view is " + avatarView.getVisibility());
		int cornerRadius;
		DisplayImageOptions displayOptions;
		int headIconPaddingdimen = AppContext.getContext().getResources()
				.getDimensionPixelSize(R.dimen.ns_60_dp);
		// The radius is half the dimension, so a 180 px dimension gives a 90 px radius.
		cornerRadius = headIconPaddingdimen / 2;
		// With memory and disk caching off, plus the disk-cache removal below, each call downloads
		// the image again. ARGB_4444 uses half the bytes per pixel of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ns_account_head_white)
				.showImageOnFail(R.drawable.ns_account_head_white)
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).delayBeforeLoading(50)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
		// 先清除磁盘缓存，保证显示最新头像
		ImageCacheManager.getInstance().getDiscCache().remove(headimgurl);
		ImageCacheManager.getInstance().displayImage(headimgurl, avatarView,
				displayOptions);
	}

	/**
	 * 打开设置界面
	 */
	private void openSettings() {
		// Started for result so that returning from settings goes through onActivityResult and
		// reloads member info.
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivityForResult(intent, VIEW_MY_SETTINGS);
	}

	/**
	 * 打开我的代金卷
	 */
	private void openMyVouchers() {
		Intent intent = new Intent();
		if (ensureLoggedIn()) {
			intent.setClass(this, MyVochersActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 接收页面传过来的值
	 */

	@Override
	public void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		// requestCode is not inspected, so returning from any screen started for result reloads
		// member info and the displayed name. Only resultCode 2 also refreshes the avatar.
		super.onActivityResult(requestCode, resultCode, data);
		loadMemberInfo();
		accountNameText.setText(Account.INSTANCE.getShowName());
		if (resultCode == 2) {
			updateHeadImage();
		}

	}

	/**
	 * 跳转事件
	 */
	@Override
	public void onClick(final View v) {

		// Only receives the views registered with this activity as listener in initViews.
		switch (v.getId()) {
		case R.id.ll_total_order:
			openAllOrders();
			break;
		case R.id.iv_setting:
			openSettings();
			break;
		case R.id.ll_collect:
			openMyCollection();
			break;
		case R.id.ll_coupon:
			openMyCoupons();
			break;
		case R.id.ll_cowbean:
			openMyCowBeans();
			break;
		case R.id.ll_vouchers:
			openMyVouchers();
			break;
		case R.id.tv_level:
			openMemberCenter();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面启动
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accout);
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are registered, but loginStateReceiver reacts only to the login-state
		// action.
		intentFilter.addAction("cn.dradaria.loginstate.change");
		intentFilter.addAction("action_refresh_cart_count");
		registerReceiver(loginStateReceiver, intentFilter);
		// Registration is needed for onEventMainThread to receive EventInfo posts. onDestroy
		// unregisters it.
		EventBusUtils.register(this);
		loadMemberInfo();
		loadServiceLinks();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginStateReceiver != null) {
			unregisterReceiver(loginStateReceiver);
		}
		EventBusUtils.unregister(this);
		if (handler != null) {
			// Drops queued messages so no callback response reaches the handler after destruction.
			// The handler's weak reference covers messages that are already running.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Type 2 reloads member info. Type 3 carries the new unread-message count as an Integer. Other
	 * types are ignored.
	 */
	public void onEventMainThread(EventInfo eventInfo) {
		switch (eventInfo.getType()) {
		case 2:
			// 账号变化，重新加载会员信息
			loadMemberInfo();
			break;
		case 3:
			// 未读消息数变化
			if (messageSymbol != null) {
				// The unboxing cast requires the event object to be a non-null Integer.
				int number = (Integer) eventInfo.getObject();
				if (number == 0) {
					messageSymbol.setVisibility(View.GONE);
				} else {
					messageSymbol.setText(number + "");
					messageSymbol.setVisibility(View.VISIBLE);
				}
			}
		default:
			break;
		}
	}

	/**
	 * Nothing is refreshed on resume. Updates come from onActivityResult, the login broadcast and
	 * events.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 我的页面主要功能的点击事件
	 */
	private final OnClickListener mainClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent intent = new Intent();
			// Every tap creates a fresh intent; each case sets its target class and decides
			// whether to start it for a result.
			switch (v.getId()) {
			case R.id.iv_ivatar:
				// When logged out, the avatar opens the login screen; otherwise it opens the user
				// center. Both are started for result so member info reloads on return.
				if (!Account.INSTANCE.getLoginStatus()) {
					intent.setClass(AccountActivity.this, InitActivity.class);
					startActivityForResult(intent, VIEW_MY_ACCOUNT_INFO);
				} else {
					intent.setClass(AccountActivity.this,
							AccountUserCenterActivity.class);
					startActivityForResult(intent, VIEW_LINK_STATUS);
				}
				break;
			case R.id.order_to_pay:
				// The && short-circuits, so while offline only the network toast appears. A
				// logged-out user gets a toast here rather than the login screen.
				if (checkNetworkAvailable() && checkLoginStatus()) {
					intent.putExtra("type", 1);
					intent.setClass(AccountActivity.this, OrderListActivity.class);
					startActivityForResult(intent, VIEW_ORDER_TO_PAY);
				}
				break;
			case R.id.order_to_accept:
				if (checkNetworkAvailable() && checkLoginStatus()) {
					intent.putExtra("type", 2);
					intent.setClass(AccountActivity.this, OrderListActivity.class);
					startActivityForResult(intent, VIEW_ORDER_TO_ACCEPT);
				}
				break;
			case R.id.order_finish:
				if (checkNetworkAvailable() && checkLoginStatus()) {
					intent.putExtra("type", 3);
					intent.setClass(AccountActivity.this, OrderListActivity.class);
					// Finished orders are started without a result request, so returning does not
					// reload member info.
					startActivity(intent);
				}
				break;
			case R.id.order_recovery:
				if (checkNetworkAvailable() && checkLoginStatus()) {
					// Chooses getLink() for this entry. The trade-in entry sets 1 before the same
					// call.
					recycleType = 0;
					loadRecycleOrder();
				}
				break;
			case R.id.iv_msg:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this,
							MessageActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_login:
				// The login button opens the login screen directly, without checking the network.
				intent.setClass(AccountActivity.this, InitActivity.class);
				startActivityForResult(intent, VIEW_ACCOUNT_LOGIN);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Request codes passed to startActivityForResult. onActivityResult ignores them, so shared
	 * values such as 1 and 3 behave the same.
	 */
	private final static int VIEW_MY_ACCOUNT = 1;
	private final static int VIEW_MY_SETTINGS = 1;
	private final static int VIEW_MY_ACCOUNT_INFO = 3;
	private final static int VIEW_LINK_STATUS = 4;
	private final static int VIEW_ORDER_TO_PAY = 1;
	private final static int VIEW_ORDER_TO_ACCEPT = 2;
	private final static int VIEW_ACCOUNT_LOGIN = 3;
	private final OnClickListener serviceClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			Intent intent = new Intent();
			// Each case either finishes on its own and returns, or breaks with a prepared intent
			// that the shared startActivity after the switch launches.
			HashMap<String, String> keyValue = new HashMap<String, String>();
			switch (v.getId()) {
			case R.id.rl_member_center:
				openMemberCenter();
				return;
			case R.id.rl_receiving_address:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this,
							AddressListActivity.class);
					startActivity(intent);
				}
				return;
			case R.id.rl_my_reservation:
				if (ensureLoggedIn()) {
					keyValue.put("reservation", "reservation");
					// The event is recorded only after the login check passes.
					AnalyticsHelper.trackEvent(AppContext.getContext()
							.getApplicationContext(), "reservation", keyValue);
					intent.setClass(AccountActivity.this,
							MyReservationActivity.class);
					startActivity(intent);
				}
				return;
			case R.id.rl_nb_code:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this, MyNbCodeActivity.class);
					startActivity(intent);
					keyValue.put("NB_code", "NB_code");
					AnalyticsHelper.trackEvent(AppContext.getContext(),
							"NB_code_click", keyValue);
				}
				return;
			case R.id.rl_my_award:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this, MyAwardActivity.class);
					startActivity(intent);
				}
				return;
			case R.id.rl_collage_shop:
				if (ensureLoggedIn()) {
					String collageUrl = ShopEndpoints.getMobileBaseUrl()
							+ "shop/active/group/index?isinapk=1";
					intent.setClass(AccountActivity.this, WebActivity.class);
					intent.putExtra("load_url", collageUrl);
					startActivity(intent);
				}
				return;
			case R.id.rl_my_share:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this, MyShareActivity.class);
					startActivity(intent);
				}
				return;
			case R.id.rl_exclusive_medal:
				if (ensureLoggedIn()) {
					intent.setClass(AccountActivity.this,
							ExclusiveMedalActivity.class);
					startActivity(intent);
				}
				return;
			case R.id.after_sale_service:
				// Logged in with a URL: break so the web page opens. Logged out with a URL: open
				// the login screen. An empty URL does nothing in either state.
				if (Account.INSTANCE.getLoginStatus()
						&& !TextUtils.isEmpty(afterSaleServiceUrl)) {
					intent = new Intent(AccountActivity.this, WebActivity.class);
					intent.putExtra("load_url", afterSaleServiceUrl);
					break;
				}
				if (!Account.INSTANCE.getLoginStatus()
						&& !TextUtils.isEmpty(afterSaleServiceUrl)) {
					intent.setClass(AccountActivity.this, InitActivity.class);
					startActivityForResult(intent, VIEW_MY_ACCOUNT);
				}
				return;
			case R.id.rl_trade_in:
				// The analytics event below is recorded even when the network or login check
				// fails.
				if (checkNetworkAvailable() && checkLoginStatus()) {
					recycleType = 1;
					loadRecycleOrder();
				}
				keyValue.put("trade_in", "trade_in");
				AnalyticsHelper.trackEvent(AppContext.getContext(),
						"trade_in_click", keyValue);
				return;
			case R.id.rl_repair_place:
				// Service centers and the fact query open without any network or login check.
				intent = new Intent(AccountActivity.this,
						ServiceCenterRegionActivity.class);
				startActivity(intent);

				keyValue.put("key_service_center_region",
						"access_service_center_region");
				AnalyticsHelper.trackEvent(AppContext.getContext(),
						"service_center_region", keyValue);
				return;
			case R.id.rl_repair_order:
				if (ensureLoggedIn()) {
					intent = new Intent(AccountActivity.this,
							RepairOrderListActivity.class);
					break;
				}
				return;
			case R.id.rl_service_fact:
				intent = new Intent(AccountActivity.this,
						FactQueryActivity.class);
				startActivity(intent);
				keyValue.put("service_fact", "service_fact");
				AnalyticsHelper.trackEvent(AppContext.getContext(),
						"service_fact_click", keyValue);
				return;
			case R.id.rl_no_insured_price_query:
				// The URL is empty until the link list has been handled, or if the list had no
				// matching entry.
				if (TextUtils.isEmpty(noInsuredPriceQueryUrl)) {
					return;
				}
				intent = new Intent(AccountActivity.this, WebActivity.class);
				intent.putExtra("load_url", noInsuredPriceQueryUrl);
				break;
			case R.id.rl_repair_service:
				if (TextUtils.isEmpty(repairServiceUrl)) {
					return;
				}
				intent = new Intent(AccountActivity.this, WebActivity.class);
				intent.putExtra("load_url", repairServiceUrl);
				break;
			case R.id.rl_broken_screen_saver:
				if (TextUtils.isEmpty(brokenScreenSaverUrl)) {
					return;
				}
				intent = new Intent(AccountActivity.this, WebActivity.class);
				intent.putExtra("load_url", brokenScreenSaverUrl);
				break;
			case R.id.rl_after_sales_order:
				if (ensureLoggedIn()) {
					intent = new Intent(AccountActivity.this,
							AfterSaleOrderListActivity.class);
					break;
				}
				return;
			default:
				return;
			}
			// Reached only from cases that break, each having assigned a complete intent.
			startActivity(intent);

		}
	};

	/**
	 * Only the login-state action triggers a refresh. The cart-count action registered in onCreate
	 * is received but ignored.
	 */
	private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.dradaria.loginstate.change".equals(action)) {
				updateLoginState();
			}
		};
	};

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive. The
	 * looper argument is not used; the implicit Handler() binds to the looper of the thread that
	 * constructs it.
	 */
	private static class MainHandler extends Handler {
		WeakReference<AccountActivity> accountActivities;

		public MainHandler(final Looper mainLooper, AccountActivity activity) {
			accountActivities = new WeakReference<AccountActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AccountActivity activity = accountActivities.get();
			// The activity may already have been collected once this message runs.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOGIN_INFO:
				MemberInfo info = (MemberInfo) msg.obj;
				// Covers a logout that happens between the request and its response: the badges
				// are hidden and the counters are left untouched.
				if (!Account.INSTANCE.getLoginStatus()) {
					activity.orderToPaySymbol.setVisibility(View.GONE);
					activity.orderToAcceptSymbol.setVisibility(View.GONE);
					return;
				}
				// A count of zero or less hides the badge. Otherwise, an unpaid count of 3, for
				// example, is shown as "3".
				if (info.getUnpaid() <= 0) {
					activity.orderToPaySymbol.setVisibility(View.GONE);
				} else {
					activity.orderToPaySymbol.setVisibility(View.VISIBLE);
					activity.orderToPaySymbol
							.setText(info.getUnpaid() + "");
				}
				if (info.getUnreceived() <= 0) {
					activity.orderToAcceptSymbol.setVisibility(View.GONE);
				} else {
					activity.orderToAcceptSymbol.setVisibility(View.VISIBLE);
					activity.orderToAcceptSymbol.setText(info.getUnreceived()
							+ "");
				}
				activity.collectNumber.setText(info.getFavoritenum());
				activity.vouchersNumber.setText(AppContext.getContext()
						.getResources()
						.getString(R.string.vochers_number,
								info.getRecyleamount()));
				activity.cowbeanNumber.setText(info.getCredit() + "");
				activity.couponNumber.setText(info.getCouponnum());
				activity.levelText.setText(info.getRankname() + "  ");
				// The bound keeps the index inside the six-entry arrays. Rank 3, for example,
				// takes levelTextColors[3], levelBackgroundColors[3] and levelIconIds[3]. A rank
				// of 6 or more keeps the previous styling.
				if (info.getRank() < 6) {
					activity.levelText.setTextColor(Color
							.parseColor(levelTextColors[info.getRank()]));
					// The level text background is cast to GradientDrawable to give it a 3 px
					// stroke in the same color as the text.
					activity.accountBackground.setBackgroundColor(Color
							.parseColor(levelBackgroundColors[info.getRank()]));
					((GradientDrawable) activity.levelText.getBackground())
							.setStroke(3,
									Color.parseColor(levelTextColors[info
											.getRank()]));
					Drawable rankDrawable = AppContext.getContext()
							.getResources()
							.getDrawable(levelIconIds[info.getRank()]);
					// setCompoundDrawables uses the drawable's bounds as they are, so they are set
					// to its minimum size first.
					rankDrawable.setBounds(0, 0,
							rankDrawable.getMinimumWidth(),
							rankDrawable.getMinimumHeight());
					activity.levelText.setCompoundDrawables(rankDrawable, null,
							null, null);

				}
				// openMemberCenter reads this later, so the level text stays inert until the first
				// successful member-info response.
				activity.memberCenterUrl = info.getRankurl();
				break;
			case MSG_LOAD_IINIT_INFO:
				activity.orderToPaySymbol.setVisibility(View.GONE);
				activity.orderToAcceptSymbol.setVisibility(View.GONE);
				break;
			case MSG_RECYLE_LINK:
				// Both links must be non-empty for either entry to open, even though recycleType
				// uses only one of them.
				if (TextUtils.isEmpty(activity.recycleOrderLink.getLink())
						|| TextUtils.isEmpty(activity.recycleOrderLink
								.getAccessLink())) {
					return;
				}
				Intent intent = new Intent(activity, WebActivity.class);
				String url = activity.recycleType == 0 ? activity.recycleOrderLink
						.getLink() : activity.recycleOrderLink.getAccessLink();
				intent.putExtra("load_url", url);
				intent.putExtra("title_click_finish", 1);
				activity.startActivity(intent);
				break;
			case 0:
				MyServiceLinkList myServiceLinkList = (MyServiceLinkList) msg.obj;
				// Each entry is matched by getNum() against 0, 2, 3 and 4; other numbers are
				// ignored. When several entries share a number, the last one in the list wins.
				for (int i = 0; i < myServiceLinkList.getLinks().size(); i++) {
					if (((MyServiceLinkInfo) myServiceLinkList.getLinks().get(i)).getNum() == 0) {
						activity.afterSaleServiceUrl = ((MyServiceLinkInfo) myServiceLinkList
								.getLinks().get(i)).getLink();
					}
					if (((MyServiceLinkInfo) myServiceLinkList.getLinks().get(i)).getNum() == 2) {
						activity.noInsuredPriceQueryUrl = ((MyServiceLinkInfo) myServiceLinkList
								.getLinks().get(i)).getLink();
					}
					if (((MyServiceLinkInfo) myServiceLinkList.getLinks().get(i)).getNum() == 3) {
						activity.repairServiceUrl = ((MyServiceLinkInfo) myServiceLinkList
								.getLinks().get(i)).getLink();
					}
					if (((MyServiceLinkInfo) myServiceLinkList.getLinks().get(i)).getNum() == 4) {
						activity.brokenScreenSaverUrl = ((MyServiceLinkInfo) myServiceLinkList
								.getLinks().get(i)).getLink();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Value 1 is distinct from the other message codes 0, 10 and 11 handled by MainHandler.
	 */
	private static final int MSG_RECYLE_LINK = 1;

}
