/*
 * Shows the signed-in user's shopping cart as a list, lets the user select entries, edit
 * quantities or delete them, and go to checkout. refreshCart asks BrowseService for the cart and
 * passes cartCallBack. The callback posts messages to MainHandler. MainHandler calls showCart,
 * which merges the new Cart into the old one and redraws the list, title count, bottom bar and
 * special-offer rows. The `state` field (NORMAL or EDIT) is shared by the adapter, bottom bar,
 * handler and click handlers, and it chooses which list the adapter reads. A broadcast receiver
 * and EventBus events bring outside changes in; onCreate registers both and onDestroy releases
 * them and drops queued handler messages.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.CartRecommendAdapter;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.CartSpecialItem;
import cn.dradaria.nubiashop.model.EditCartItem;
import cn.dradaria.nubiashop.model.ICartCallBack;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.SpecialOffer;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.CartLoadingView;
import cn.dradaria.nubiashop.view.NumEditText;

import com.orhanobut.dialogplus.DialogPlus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the click listener for the edit button, message icon, pay button and choose-all box,
 * which all share onClick below.
 */
public class CartActivity extends BaseFragmentActivity implements OnClickListener {
	public enum State {
		NORMAL, EDIT;
	}

	private View contentView;
	private ListView listView;
	private ListView recommendListView;
	private CartAdapter cartAdapter;
	private CartRecommendAdapter recommendAdapter;

	private CartLoadingView loadingView;
	private TextView recommendTitle;
	private View recommendLine;

	private Button editButton;
	private ImageView messageIcon;
	private TextView messageBadge;

	private Button payButton;
	private TextView totalPriceView;

	private TextView totalMinusView;

	private CheckBox chooseAllBox;
	private LinearLayout specialOfferLayout;
	private TextView titleView;

	private View priceLayout;

	/**
	 * Null before the first response arrives and after a logged-out refresh. Each successful fetch
	 * replaces it through showCart.
	 */
	private Cart cart;
	/**
	 * In NORMAL the adapter reads getCartItemList(); in EDIT it reads getEditCartItemList(). Only
	 * toggleEditState and the empty branch of showCart change it.
	 */
	private CartFragment.State state = CartFragment.State.NORMAL;
	private static final String TAG = CartActivity.class.getName();

	/**
	 * Created first in initViews because the callbacks and sendSpecialOfferMessage post through
	 * it.
	 */
	private MainHandler handler;

	/**
	 * Handles two actions. "action_refresh_cart_list" refetches the whole cart.
	 * "remove_checkout_cartitem" trims the given ids from the local cart without a request and
	 * rebuilds the screen from what is left.
	 */
	private BroadcastReceiver cartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.warnWithTag(TAG, "onReceive action:" + action);
			if ("action_refresh_cart_list".equals(action)) {
				refreshCart();
			} else if ("remove_checkout_cartitem".equals(action)) {
				// With no cart loaded there is nothing to trim, and the later calls would
				// dereference null.
				if (cart == null) {
					return;
				}
				LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
				LogUtils.warnWithTag(TAG, "id:" + intent.getStringExtra("cart_item_ids"));
				// The ids arrive as a single string extra, and Cart does the parsing.
				cart.removeCheckoutCartItems(intent.getStringExtra("cart_item_ids"));
				LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
				cartAdapter.notifyDataSetChanged();
				// When the last entry is removed, the screen switches to the empty view with
				// recommendations, just as showCart does for an empty cart.
				if (cart.getCartItemList().size() == 0) {
					loadingView.showFailedRes(R.string.cart_empty);
					loadingView.setCartRecommend(true);
					contentView.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
				}
				// Recounts after the removal so the Account count and the broadcast match the
				// trimmed cart.
				updateCartCount(cart.getTotalNum());
				LogUtils.warnWithTag(TAG, "onReceive->mCart.getTotalNum():" + cart.getTotalNum());
				titleView.setText(String.format(getApplication().getString(R.string.total_product), cart.getTotalNum()));
				// false rebuilds the offer rows from the cart's current offer list instead of
				// clearing it.
				sendSpecialOfferMessage(false);
				// Removing selected entries can change whether all remaining entries are selected,
				// so the choose-all state is recomputed before the bottom bar reads it.
				cart.updateChooseAllState(state);
				refreshBottomBar();
			}
		}
	};

	/**
	 * `what` names the request that was made. In onError, `sub` names the step that failed: the
	 * request itself or the special-offer lookup that follows it.
	 */
	private ICartCallBack cartCallBack = new ICartCallBack() {

		@Override
		public void onSuccess(String what, Object data) {
			LogUtils.warnWithTag(TAG, " onSuccess request:" + what);
			// Every success posts HIDE_LOADING first. The handler shows the empty message if the
			// cart has no items and hides the spinner otherwise.
			handler.sendEmptyMessage(MainHandler.HANDLE_HIDE_LOADING);
			if ("get_special".equals(what)) {
				//noop
			} else if ("update_cart".equals(what)) {
				LogUtils.warnWithTag(TAG, "updatew cart succ->");
			} else if ("remove_from_cart".equals(what)) {
				LogUtils.warnWithTag(TAG, "remove from cart succ");
			} else if ("request_cart_info".equals(what)) {
				// Returns early because showCart posts its own offer rebuild after it replaces the
				// cart.
				handler.obtainMessage(MainHandler.HANDLE_SHOW_CART, data).sendToTarget(); //refresh cart
				return;
			} else {
				// Unknown request names skip the offer rebuild.
				return;
			}
			// Reached after get_special, update_cart and remove_from_cart. The offer rows are
			// rebuilt from the cart's current list, and the handler then recomputes the totals.
			sendSpecialOfferMessage(false);
		}

		@Override
		public void onError(String what, String sub, AppException e) {
			LogUtils.warnWithTag(TAG, "mCallback onError:" + sub);
			// Stays the toast text for get_special and for any request or step not matched below.
			String msg = e.getDescription();
			if ("get_special".equals(what)) {
				// A failed offer lookup clears the offers (true) so the totals no longer include
				// them.
				sendSpecialOfferMessage(true);
				msg = e.getDescription();
			} else if ("update_cart".equals(what)) {
				if ("get_special".equals(sub)) {
					LogUtils.warnWithTag(TAG, "updatew cart error->" + sub + ";" + e.getCode());
					sendSpecialOfferMessage(true);
					// When the update itself succeeded and only the offer step failed, offers are
					// cleared and no toast is shown.
					msg = null;
				} else if ("update_cart".equals(sub)) {
					LogUtils.warnWithTag(TAG, "updatew cart error->" + sub + ";" + e.getCode());
					// Falls back to a fixed string when the exception carries no description.
					if (TextUtils.isEmpty(msg)) {
						msg = getApplication().getString(R.string.update_cart_fail);
					}
				}

			} else if ("remove_from_cart".equals(what)) {
				if ("get_special".equals(sub)) {
					LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + sub);
					sendSpecialOfferMessage(true);
					msg = null;
				} else if ("remove_from_cart".equals(sub)) {
					LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + sub);
					// Always uses the fixed delete-failure string, not the exception description.
					msg = getApplication().getString(R.string.delete_cart_fail);
				}
			} else if ("request_cart_info".equals(what)) {
				LogUtils.warnWithTag(TAG, "cart info error->" + e.getCode());
				// A failed cart fetch shows no toast. The handler shows a retry view if there are
				// no items, or keeps the current list.
				msg = null;
			}
			// Posted for every error. A null message means the handler skips the toast.
			handler.obtainMessage(MainHandler.HANDLE_REFRESH_CART_FAILED, msg).sendToTarget();
		}

		@Override
		public void onEditListChanged() {
			// Hops to the UI thread so updateEditPage can redraw and leave edit mode if the edit
			// list became empty.
			handler.sendEmptyMessage(MainHandler.HANDLE_UPDATE_EDIT_PAGE);
		}
	};

	/**
	 * Fills a row's sub-layout with one view per bundled child, then one per service, and applies
	 * stock rules to the parent checkbox. Example: in NORMAL with children A in stock and B out of
	 * stock, A leaves the checkbox enabled, B disables and unchecks it, and later in-stock
	 * services do not re-enable it, because they only call setEnabled when it is already enabled.
	 */
	private void bindChildItems(final CheckBox goodChk, LinearLayout childView, final CartItem item) {
		// The layout belongs to a recycled row, so old sub-rows must go before new ones are added.
		childView.removeAllViews();
		View itemView;
		List<Merchandise> serviceItems = item.getMerchandise().getService();
		List<Merchandise> children = item.getMerchandise().getChildren();
		if ((children != null) && (children.size() > 0)) {
			for (Merchandise m : children) {
				itemView = LayoutInflater.from(CartActivity.this).inflate(R.layout.goods_child_item, null);
				ImageView iconImageView = (ImageView) itemView.findViewById(R.id.goods_image);
				ImageCacheManager.getInstance().displayImage(m.getPic(), iconImageView, CommonUtils.getImageOptions(AppContext.getContext()));

				TextView childName = ((TextView) itemView.findViewById(R.id.goods_name));
				childName.setText(m.getName());

				TextView childFeature = ((TextView) itemView.findViewById(R.id.goods_feature));
				childFeature.setText(m.getFeature());

				TextView childPrice = ((TextView) itemView.findViewById(R.id.unit_price));
				childPrice.setText(String.format(getApplication().getString(R.string.price), m.calculatePrice() + ""));

				TextView childNumberTxt = ((TextView) itemView.findViewById(R.id.goods_number));
				childNumberTxt.setText(String.format(getApplication().getString(R.string.count), m.getNumber()));
				// In NORMAL an out-of-stock child makes the whole entry unselectable and shows the
				// marker. In EDIT the entry stays selectable so it can still be deleted, and the
				// marker is hidden.
				if (!m.isInStock()) {
					if (state == CartFragment.State.NORMAL) {
						goodChk.setEnabled(false);
						goodChk.setChecked(false);
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.VISIBLE);
						((ImageView) itemView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.VISIBLE);
					} else {
						goodChk.setEnabled(true);
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
						((ImageView) itemView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);
					}

				} else {
					// A checkbox already disabled by an earlier out-of-stock entry in this call
					// stays disabled.
					if (!goodChk.isEnabled()) {
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
					} else {
						if ((state == CartFragment.State.NORMAL)) {
							goodChk.setEnabled(true);
						}
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
					}

					((ImageView) itemView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);
				}

				childView.addView(itemView);
			}
		}

		if ((serviceItems != null) && (serviceItems.size() > 0)) {
			for (Merchandise m : serviceItems) {
				itemView = LayoutInflater.from(CartActivity.this).inflate(R.layout.goods_child_item, null);
				ImageView svcIcon = (ImageView) itemView.findViewById(R.id.goods_image);
				// Services always show the fixed insurance icon instead of loading a picture.
				svcIcon.setImageResource(R.drawable.ns_insurance);
				TextView childName = ((TextView) itemView.findViewById(R.id.goods_name));
				childName.setText(m.getName());

				TextView childFeature = ((TextView) itemView.findViewById(R.id.goods_feature));
				childFeature.setText(m.getFeature());

				TextView childPrice = ((TextView) itemView.findViewById(R.id.unit_price));
				childPrice.setText(String.format(getApplication().getString(R.string.price), m.calculatePrice() + ""));

				TextView childNumberTxt = ((TextView) itemView.findViewById(R.id.goods_number));
				childNumberTxt.setText(String.format(getApplication().getString(R.string.count), m.getNumber()));

				// Unlike children, an out-of-stock service shows its marker in both modes; only
				// the checkbox handling depends on the mode.
				if (!m.isInStock()) {
					if (state == CartFragment.State.NORMAL) {
						goodChk.setEnabled(false);
						goodChk.setChecked(false);
					} else {
						goodChk.setEnabled(true);
					}

					((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.VISIBLE);
					((ImageView) itemView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.VISIBLE);
				} else {
					if (!goodChk.isEnabled()) {
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
					} else {
						if ((state == CartFragment.State.NORMAL)) {
							goodChk.setEnabled(true);
						}
						((TextView) itemView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
					}

					((ImageView) itemView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);
				}
				childView.addView(itemView);
			}
		}
	}

	/**
	 * Binds the fields both modes share, after getView has bound the mode-specific ones.
	 * bindChildItems may then disable the checkbox that getView just enabled.
	 */
	private void bindItem(final CartAdapter.ViewHolder holder, final CartItem item) {
		ImageCacheManager.getInstance().displayImage(item.getMerchandise().getPic(), holder.goodsImage, CommonUtils.getImageOptions(AppContext.getContext()));
		holder.goodsName.setText(item.getMerchandise().getName());
		holder.goodsFeature.setText(item.getMerchandise().getFeature());
		if (item.getMerchandise().hasService()) {
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
			// to its minimum size first.
			Drawable servicePic = ResourceUtil.getDrawable(getApplicationContext(), R.drawable.ns_insurance_icon);
			servicePic.setBounds(0, 0, servicePic.getMinimumWidth(), servicePic.getMinimumHeight());
			holder.goodsName.setCompoundDrawablePadding((int) getApplication().getResources().getDimension(R.dimen.ns_6_dp));
			holder.goodsName.setCompoundDrawables(null, null, servicePic, null);
		} else {
			// Cleared explicitly because a recycled row may still carry the icon from its previous
			// item.
			holder.goodsName.setCompoundDrawables(null, null, null, null);
		}

		if (item.getMerchandise().hasChildren()) {
			holder.childLayout.setVisibility(View.VISIBLE);
		} else {
			holder.childLayout.setVisibility(View.GONE);
		}
		// Runs even when the layout is hidden, so a recycled row's old sub-rows are removed and
		// service stock rules still reach the checkbox.
		bindChildItems(holder.goodsCheck, holder.childLayout, item);
		// The listener is only attached when the layout is visible. A hidden layout keeps any
		// listener from an earlier item but cannot be tapped.
		if (holder.childLayout.getVisibility() == View.VISIBLE) {
			holder.childLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openProductDetail(item.getMerchandise().getUri());
				}
			});
		}
	}

	/**
	 * Goes through the handler so the offer rows and updatePrice run on the UI thread after the
	 * current work. true also empties the cart's offer list.
	 */
	private void sendSpecialOfferMessage(boolean showChild) {
		handler.obtainMessage(MainHandler.HANDLE_BIND_SPECIAL_OFFER, Boolean.valueOf(showChild)).sendToTarget();
	}

	private void checkout() {
		// At least one selected entry is required; otherwise a toast is shown and no order is
		// created.
		if (cart.getSelectedCartItem().size() < 1) {
			ToastUtil.showXToast(R.string.no_cartitem_selected, Toast.LENGTH_SHORT);
			return;
		}
		cart.createOrder(this);
	}

	/**
	 * Builds one offer row. Toggling its checkbox changes the offer's selection in the model and
	 * recomputes both totals right away.
	 */
	private View createSpecialOfferView(final CartSpecialItem item) {
		View specialOfferView = LayoutInflater.from(CartActivity.this).inflate(R.layout.special_offer_item, null);
		CheckBox chk = (CheckBox) specialOfferView.findViewById(R.id.special_offer_check);
		chk.setOnCheckedChangeListener(null);
		// Set before the listener is attached, so the initial value does not trigger updatePrice.
		chk.setChecked(item.isSelected());
		chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelected(isChecked);
				updatePrice();

			}
		});
		TextView desc = (TextView) specialOfferView.findViewById(R.id.special_offer_desc);
		// The cast requires every special item's merchandise to be a SpecialOffer.
		SpecialOffer m = (SpecialOffer) item.getMerchandise();
		desc.setText(String.format(getApplication().getString(R.string.special_offer_desc), m.calculatePrice() + "", m.getName()));
		return specialOfferView;
	}

	/**
	 * Long-press menu for the row at `position` in the NORMAL list. Both actions hand the item to
	 * Cart with cartCallBack and dismiss the popup at once; results come back through the
	 * callback.
	 */
	private void showItemPopup(final View view, final int position) {
		View contentView;
		final CartItem item = (CartItem) cart.getCartItemList().get(position);
		contentView = LayoutInflater.from(CartActivity.this).inflate(R.layout.cart_pop_window, null, false);
		TextView deleteTxt = (TextView) contentView.findViewById(R.id.cart_delect);
		TextView moveToCollector = (TextView) contentView.findViewById(R.id.move_to_collector);
		GradientDrawable sd = (GradientDrawable) deleteTxt.getBackground();
		sd.setColor(0xFFFFFFFF);
		sd = (GradientDrawable) moveToCollector.getBackground();
		sd.setColor(0xFFFF0000);
		final PopupWindow popup;
		// The constructor height is in pixels: 400 when the item has a nonzero minus id and
		// isTop() is true, otherwise 280.
		if ((item.getMinusId() != 0) && (item.isTop())) {
			popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, 400, true);
		} else {
			popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, 280, true);
		}
		popup.setTouchable(true);
		popup.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 要为popWindow设置一个背景才有效

		// location
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// NO_GRAVITY places the popup's top-left corner at the row's top-left screen coordinates.
		popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
		deleteTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cart.delectCart(item, cartCallBack);
				popup.dismiss();
			}
		});
		moveToCollector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cart.moveToCollector(item, cartCallBack);
				popup.dismiss();
			}
		});
	}

	/**
	 * Runs callback results on the thread that created it. All view changes triggered by network
	 * callbacks pass through here.
	 */
	private static class MainHandler extends Handler {
		public static final int HANDLE_REFRESH_CART_FAILED = 2;
		public static final int HANDLE_SHOW_CART = 3;
		public static final int HANDLE_UPDATE_EDIT_PAGE = 4;
		public static final int HANDLE_BIND_SPECIAL_OFFER = 5;

		public static final int HANDLE_HIDE_LOADING = 1;

		/**
		 * The activity is held only weakly, so a queued message does not keep a destroyed activity
		 * alive; if it has been collected, the message is dropped.
		 */
		WeakReference<CartActivity> activityRef;

		public MainHandler(Looper mainLooper, CartActivity activity) {
			activityRef = new WeakReference<CartActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CartActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			String hint;
			switch (msg.what) {
			case HANDLE_HIDE_LOADING:
				// A missing or empty cart turns "hide loading" into the empty-cart message
				// instead.
				if ((activity.cart == null) || (activity.cart.getCartItemList().size() <= 0)) {
					activity.loadingView.showFailedRes(R.string.cart_empty);
				} else {
					activity.loadingView.setCartRecommend(false);
					activity.loadingView.hideLoading();
				}
				break;
			case HANDLE_REFRESH_CART_FAILED:
				// With no items there is nothing to fall back to, so a retry view is shown.
				// Otherwise the old list stays and the spinner is hidden.
				if ((activity.cart == null) || (activity.cart.getCartItemList().size() <= 0)) {
					activity.loadingView.showRetry();
				} else {
					activity.loadingView.hideLoading();
				}
				hint = (String) msg.obj;
				if (null != hint) {
					ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			case HANDLE_SHOW_CART:
				// After showCart replaces the cart, the choose-all state is recomputed. This
				// two-argument form also passes the callback, unlike the call inside showCart.
				activity.showCart((Cart) msg.obj);
				if (activity.cart != null) {
					activity.cart.updateChooseAllState(activity.state, activity.cartCallBack);
				}
				break;
			case HANDLE_UPDATE_EDIT_PAGE:
				activity.updateEditPage();
				break;
			case HANDLE_BIND_SPECIAL_OFFER:
				LogUtils.infoWithTag(TAG, "HANDLE_BIND_SPECIAL_OFFER");
				if (activity.cart == null) {
					activity.specialOfferLayout.removeAllViews();
					break;
				}
				// true drops the offers from the model too, so the updatePrice call below no
				// longer counts them.
				if ((Boolean) msg.obj) {
					activity.cart.getSpecialOfferList().clear();
					activity.specialOfferLayout.removeAllViews();
				} else {
					activity.specialOfferLayout.removeAllViews();
					for (CartSpecialItem item : activity.cart.getSpecialOfferList()) {
						activity.specialOfferLayout.addView(activity.createSpecialOfferView(item));
					}
				}
				// Runs in every branch with a cart, so the totals always follow the offer rows
				// just built.
				activity.updatePrice();
				break;
			}

		}

	}

	/**
	 * Must run after setContentView and before refreshCart, because refreshCart and the callbacks
	 * use the views and the handler assigned here.
	 */
	private void initViews() {
		handler = new MainHandler(getMainLooper(), this);

		contentView = findViewById(R.id.content_view);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.requestFocus();

		loadingView = (CartLoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCart();
			}
		});

		listView = (ListView) findViewById(R.id.list);

		cartAdapter = new CartAdapter(getLayoutInflater());

		listView.setAdapter(cartAdapter);

		recommendListView = (ListView) findViewById(R.id.cart_recommend);
		recommendAdapter = new CartRecommendAdapter(this);
		recommendListView.setAdapter(recommendAdapter);

		recommendTitle = (TextView) findViewById(R.id.tv_cart_recommend);
		recommendLine = findViewById(R.id.line_cart_recommend);

		editButton = (Button) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);

		messageIcon = (ImageView) findViewById(R.id.iv_cart_msg);
		messageIcon.setOnClickListener(this);

		messageBadge = (TextView) findViewById(R.id.message_symbol);
		// The badge starts from the static unread count. Later changes arrive as type-3 events in
		// onEventMainThread.
		if (BaseMainActivity.unreadNumber == 0) {
			messageBadge.setVisibility(View.GONE);
		} else {
			messageBadge.setText("" + BaseMainActivity.unreadNumber);
		}

		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(this);

		totalPriceView = (TextView) findViewById(R.id.total_price);

		totalMinusView = (TextView) findViewById(R.id.total_minus);

		chooseAllBox = (CheckBox) findViewById(R.id.choose_all);
		chooseAllBox.setOnClickListener(this);

		specialOfferLayout = (LinearLayout) findViewById(R.id.special_offer);

		titleView = (TextView) findViewById(R.id.title);
		priceLayout = findViewById(R.id.price_layout);

		LinearLayout emptyBlackView = (LinearLayout) findViewById(R.id.empty_black_view);
		// setOnClickListener makes a view clickable again, so this view ends up clickable and
		// consumes taps despite the call above.
		emptyBlackView.setClickable(false);
		emptyBlackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.warnWithTag(TAG, "black on click");
			}
		});

		RelativeLayout cartTitle = (RelativeLayout) findViewById(R.id.cart_title);
		cartTitle.setClickable(false);
		cartTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// This finds the same view as cartTitle, so this listener replaces the empty one, and
		// tapping the title bar closes the activity.
		RelativeLayout cartTitleBack = (RelativeLayout) findViewById(R.id.cart_title);
		ImageView backView = (ImageView) findViewById(R.id.car_back);
		backView.setVisibility(View.VISIBLE);
		cartTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void refreshCart() {

		Account player = Account.INSTANCE;
		// Logged in: fetch unless a load is already showing. Logged out: reset to the empty view
		// with no request.
		if (player.getLoginStatus()) {
			if (loadingView.isLoading()) {
				return; // avoid multiple requests
			}
			loadingView.showLoading();
			BrowseService browseService = BrowseService.INSTANCE;
			browseService.getCartInfo(cartCallBack, player.getTokenId());
		} else {
			// Dropping the cart makes the adapter count 0 before the list is notified.
			cart = null;
			contentView.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			cartAdapter.notifyDataSetChanged();

		}
	}

	private void showRemoveDialog() {
		// At least one selected edit entry is required before the confirm dialog opens.
		if (cart.getSelectedEditCartItem().size() < 1) {
			ToastUtil.showXToast(R.string.no_edit_cartitem_selected, Toast.LENGTH_SHORT);
			return;
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_cartitem_layout, null);
		com.orhanobut.dialogplus.ViewHolder mDialogViewHolder = new com.orhanobut.dialogplus.ViewHolder(contentView);
		DialogPlus.newDialog(this).setContentHolder(mDialogViewHolder).setCancelable(true).setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {
			@Override
			public void onCancel(DialogPlus dialog) {
				return; // do nothing
			}
		}).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
			@Override
			public void onClick(DialogPlus dialog, View view) {
				switch (view.getId()) {
				case R.id.confirm:
					loadingView.showLoading();
					// No break here, on purpose: confirm falls through to the cancel case, so the
					// dialog closes after the removal starts. The result arrives through
					// cartCallBack and the spinner set here.
					cart.removeCartItems(cartCallBack);
				case R.id.cancle:
					dialog.dismiss();
					break;
				default:
					// Taps on views other than confirm and cancel leave the dialog open.
					return;
				}
			}
		}).setFooter(R.layout.remove_cart_item_footer).create().show();
	}

	private void updateCartCount(int count) {
		// Stores the count on the Account singleton and broadcasts it so other screens can update
		// their cart count.
		Account account = Account.INSTANCE;
		account.setCartNum(count);
		Intent intent = new Intent("action_refresh_cart_count").putExtra("count", count);
		sendBroadcast(intent);
	}

	private void showCart(Cart cart) {
		if ((this.cart != null) && (cart != null)) {
			// Before the old cart is replaced, the new cart takes state from it for the current
			// mode; Cart decides what is copied.
			cart.cloneCart(this.cart, state);
		}
		this.cart = cart;
		if (this.cart != null) {
			this.cart.setCartAllSpecId();
		}

		// Recommendations are reloaded on every display, whether or not the cart is empty.
		recommendAdapter.loadRecommendations();
		if ((this.cart == null) || (this.cart.getCartItemList().size() <= 0)) {
			if (this.cart != null) {
				this.cart.switchState(CartFragment.State.EDIT);
			}
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			contentView.setVisibility(View.GONE);
			updateCartCount(0);
			// Resetting to NORMAL means the next non-empty cart opens in normal mode even if this
			// one emptied during editing.
			state = CartFragment.State.NORMAL;
		} else {
			contentView.setVisibility(View.VISIBLE);
			loadingView.hideLoading();
			loadingView.setCartRecommend(false);
			updateCartCount(this.cart.getTotalNum());
			LogUtils.warnWithTag(TAG, "showCart->mCart.getTotalNum():" + this.cart.getTotalNum());
			titleView.setText(String.format(getApplication().getString(R.string.total_product), this.cart.getTotalNum()));
			editButton.setVisibility(View.VISIBLE);
			// Runs before refreshBottomBar, which reads the choose-all state and recomputes the
			// totals.
			this.cart.updateChooseAllState(state);
			refreshBottomBar();
		}
		// Notifies in both branches. The adapter override adjusts the normal list first.
		cartAdapter.notifyDataSetChanged();
		// Every display ends by rebuilding the offer rows and the totals through the handler.
		sendSpecialOfferMessage(false);
	}

	private void openProductDetail(String productUrl) {
		// A null URL is ignored. Otherwise ProductDetailActivity gets a fixed title and the URL.
		if (productUrl == null) {
			return;
		}
		Intent aIntent = new Intent(this, ProductDetailActivity.class);
		aIntent.putExtra("title", getApplication().getString(R.string.product_detail));
		aIntent.putExtra("load_url", productUrl);
		startActivity(aIntent);
	}

	/**
	 * One instance per bound edit row, serving both its + and − buttons. After a change it sends
	 * the edit entry to Cart, and the result comes back through cartCallBack.
	 */
	private class EditItemClickListener implements OnClickListener {
		private EditCartItem editItem;

		public EditItemClickListener(EditCartItem item) {
			super();
			this.editItem = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_product_num_add:
				// At the limit nothing happens: no spinner and no request.
				if (!editItem.increasable()) {
					return;
				}
				loadingView.showLoading();
				editItem.increaseNumber();
				LogUtils.infoWithTag(TAG, "increase->" + editItem.getSelectedNumber());
				break;
			case R.id.iv_product_num_des:
				if (!editItem.decreasable()) {
					return;
				}
				loadingView.showLoading();
				editItem.decreaseNumber();
				break;
			default:
				return;
			}
			// Reached only after an increase or a decrease; any other view id returns above.
			cart.updateCartItem(editItem, cartCallBack);
		}

	}

	/**
	 * The adapter's source list follows `state`: CartItem entries in NORMAL, EditCartItem entries
	 * in EDIT. A null cart or null list counts as empty.
	 */
	private class CartAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CartAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			if (cart == null) {
				return 0;
			}
			List itemList;
			if (state == CartFragment.State.NORMAL) {
				if (cart.getCartItemList() == null) {
					return 0;
				}
				itemList = cart.getCartItemList();
			} else {
				if (cart.getEditCartItemList() == null) {
					return 0;
				}
				itemList = cart.getEditCartItemList();
			}
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			if (cart == null) {
				return null;
			}
			List itemList;
			if (state == CartFragment.State.NORMAL) {
				if (cart.getCartItemList() == null) {
					return null;
				}
				itemList = cart.getCartItemList();
			} else {
				if (cart.getEditCartItemList() == null) {
					return null;
				}
				itemList = cart.getEditCartItemList();
			}
			// Returns a CartItem in NORMAL and an EditCartItem in EDIT, so callers must know the
			// mode.
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their views cached in a holder. Recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cart_goods_item, null);
				holder = new ViewHolder();
				holder.goodsCheck = (CheckBox) convertView.findViewById(R.id.goods_check);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.car_line);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goodsNumber = (TextView) convertView.findViewById(R.id.goods_number);
				holder.goodsFeature = (TextView) convertView.findViewById(R.id.goods_feature);
				holder.unitPrice = (TextView) convertView.findViewById(R.id.unit_price);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
				holder.countEdit = (NumEditText) convertView.findViewById(R.id.net_cart_count);
				holder.priceInfoLayout = (RelativeLayout) convertView.findViewById(R.id.price_info_layout);
				holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child);
				// The result of this lookup is not stored.
				convertView.findViewById(R.id.divider);
				holder.activityText = (TextView) convertView.findViewById(R.id.activity);
				holder.activityLayout = (RelativeLayout) convertView.findViewById(R.id.layout_activity);
				holder.noStockBg = (ImageView) convertView.findViewById(R.id.no_stock_bg);
				holder.noStockText = (TextView) convertView.findViewById(R.id.no_stock);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CartItem item;
			if (state == CartFragment.State.NORMAL) {
				item = (CartItem) cart.getCartItemList().get(position);
				holder.priceInfoLayout.setVisibility(View.VISIBLE);
				holder.countEdit.setVisibility(View.GONE);
				holder.goodsNumber.setVisibility(View.VISIBLE);
				holder.goodsNumber.setText(String.format(getApplication().getString(R.string.count), item.getNumber()));
				// The old listener is removed first, so setting the recycled box to this item's
				// state does not write into the previous item.
				holder.goodsCheck.setOnCheckedChangeListener(null);
				holder.goodsCheck.setChecked(item.isSelected());
				final CartItem cartItem = item;
				holder.goodsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						cartItem.setSelected(isChecked);
						// Every toggle shows the spinner; it is hidden when a success posts
						// HIDE_LOADING.
						loadingView.showLoading();
						cart.updateChooseAllState(state, cartCallBack);
						refreshBottomBar();
						cartAdapter.notifyDataSetChanged();
					}
				});
				holder.unitPrice.setText(String.format(getApplication().getString(R.string.sale_price), item.getMerchandise().calculatePrice() + ""));
				holder.totalPrice.setText(String.format(getApplication().getString(R.string.count_price), item.getPrice() + ""));
				holder.lineLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openProductDetail(cartItem.getMerchandise().getUri());
					}
				});
				final View itemView = convertView;
				holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// `position` was captured at bind time, and the popup reads that index
						// from the NORMAL list.
						showItemPopup(itemView, position);
						return true;
					}
				});
				// The listener is already attached here, so unchecking a selected out-of-stock
				// item runs it. That clears the item's selection in the model and requests a
				// choose-all update.
				if (!item.isInStock()) {
					holder.goodsCheck.setEnabled(false);
					holder.goodsCheck.setChecked(false);
					holder.noStockText.setVisibility(View.VISIBLE);
					holder.noStockBg.setVisibility(View.VISIBLE);
				} else {
					holder.goodsCheck.setEnabled(true);
					holder.noStockText.setVisibility(View.GONE);
					holder.noStockBg.setVisibility(View.GONE);
				}
			} else {
				// EDIT shows the count editor instead of prices. Stock markers are hidden and the
				// box is always enabled, so any entry can be picked for deletion.
				holder.priceInfoLayout.setVisibility(View.GONE);
				holder.countEdit.setVisibility(View.VISIBLE);
				holder.goodsNumber.setVisibility(View.GONE);
				final EditCartItem editItem = (EditCartItem) cart.getEditCartItemList().get(position);
				item = editItem.getOriginCartItem();
				// The editor shows the original item's number; the + and − listener tracks the
				// edit entry's own selected number.
				holder.countEdit.setNum(item.getNumber());
				EditItemClickListener listener = new EditItemClickListener(editItem);
				// A fresh listener per bind replaces the one a recycled row carried for another
				// entry.
				holder.countEdit.addButton.setOnClickListener(listener);
				holder.countEdit.reduceButton.setOnClickListener(listener);
				holder.goodsCheck.setOnCheckedChangeListener(null);
				holder.goodsCheck.setChecked(editItem.isSelected());
				holder.goodsCheck.setEnabled(true);
				holder.noStockText.setVisibility(View.GONE);
				holder.noStockBg.setVisibility(View.GONE);
				holder.goodsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						editItem.setSelected(isChecked);
						cart.updateChooseAllState(state, cartCallBack);
						refreshBottomBar();
						cartAdapter.notifyDataSetChanged();
					}
				});
				holder.unitPrice.setText(String.format(getApplication().getString(R.string.sale_price), item.getMerchandise().calculatePrice() + ""));
			}
			bindItem(holder, item);
			// Promotional entries show their minus rule in an extra label; others hide it, since
			// rows are recycled.
			if (item.getMerchandise().isMinus()) {
				holder.activityLayout.setVisibility(View.VISIBLE);
				holder.activityText.setText(item.getMinusRule());
			} else {
				holder.activityLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			if (cart != null) {
				cart.adjustNormalCartItem();
			}
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			public CheckBox goodsCheck;
			public ImageView goodsImage;
			public TextView goodsName;
			public TextView goodsNumber;
			public TextView goodsFeature;
			public TextView unitPrice;
			public TextView totalPrice;
			public NumEditText countEdit;
			public RelativeLayout priceInfoLayout;
			public LinearLayout childLayout;
			public TextView activityText;
			public RelativeLayout activityLayout;
			public LinearLayout lineLayout;
			public ImageView noStockBg;
			public TextView noStockText;
		}
	}

	/**
	 * switchState receives the mode being left, before the flip. Offer rows are hidden in EDIT and
	 * shown again in NORMAL.
	 */
	private synchronized void toggleEditState() {
		cart.switchState(state);
		if (state == CartFragment.State.NORMAL) {
			state = CartFragment.State.EDIT;
			specialOfferLayout.setVisibility(View.GONE);
			editButton.setText(R.string.complete);
		} else {
			state = CartFragment.State.NORMAL;
			specialOfferLayout.setVisibility(View.VISIBLE);
			editButton.setText(R.string.edit);
		}
		cartAdapter.notifyDataSetChanged();
		refreshBottomBar();
	}

	private void refreshBottomBar() {
		// Requires a non-null cart; callers only reach it after a cart has been shown.
		chooseAllBox.setChecked(cart.getChooseAllState(state));
		if (state == CartFragment.State.EDIT) {
			// INVISIBLE rather than GONE, so the bar keeps its layout while prices are hidden in
			// EDIT.
			priceLayout.setVisibility(View.INVISIBLE);
			payButton.setText(R.string.delete);
		} else {
			priceLayout.setVisibility(View.VISIBLE);
			payButton.setText(R.string.settlement);
			updatePrice();
		}
	}

	/**
	 * Called after the edit list changes. If it is now empty, the screen leaves edit mode, shows
	 * the empty view and clears the offers; the count and title update in every case.
	 */
	private void updateEditPage() {
		cartAdapter.notifyDataSetChanged();
		if (cart.getEditCartItemList().size() <= 0) {
			toggleEditState();
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			contentView.setVisibility(View.GONE);
			cart.getSpecialOfferList().clear();
			sendSpecialOfferMessage(false);
		}
		updateCartCount(cart.getTotalNum());
		LogUtils.warnWithTag(TAG, "updateEditPage->mCart.getTotalNum():" + cart.getTotalNum());
		titleView.setText(String.format(getApplication().getString(R.string.total_product), cart.getTotalNum()));
	}

	private void updatePrice() {
		// Example: price 100.0 and minus 15.0 give a shown total of 85.0, and the second view
		// shows both inputs. The float is widened to double for the subtraction.
		float price = cart.calculatePrice();
		double minusPrice = cart.calculateMinusPrice();
		totalPriceView.setText(String.format(getApplication().getString(R.string.price_f), (price - minusPrice)));
		totalMinusView.setText(String.format(getApplication().getString(R.string.total_price_and_minus_price), price, minusPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			// Mode changes are ignored while a request is in flight, so a callback cannot land on
			// the wrong list.
			if (loadingView.isLoading()) {
				return;
			}
			toggleEditState();
			break;
		case R.id.choose_all:
			// Selects or clears all entries in the current mode's list.
			cart.chooseAll(state, cartCallBack);
			cartAdapter.notifyDataSetChanged();
			if (state == CartFragment.State.NORMAL) {
				// In NORMAL, selecting all waits on the callback, so the spinner is shown.
				// Clearing all drops the offers locally, and the totals are recomputed right away.
				if (cart.getChooseAllState(state)) {
					loadingView.showLoading();
				} else {
					cart.getSpecialOfferList().clear();
					sendSpecialOfferMessage(false);
				}

				updatePrice();
			}
			break;
		case R.id.pay_button:
			// The pay button deletes in EDIT and checks out in NORMAL, matching the label
			// refreshBottomBar sets.
			if (state == CartFragment.State.EDIT) {
				showRemoveDialog();
			} else {
				checkout();
			}
			break;
		case R.id.iv_cart_msg:
			Intent intent = null;
			Account account = Account.INSTANCE;
			// Logged-out users go to the login flow instead of the message list.
			if (!account.getLoginStatus()) {//未登录
				intent = new Intent(this, InitActivity.class);
			} else {
				intent = new Intent(this, MessageActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests dark status-bar icons and lets the layout extend under the status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		setContentView(R.layout.cart_layout);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_cart_list");
		filter.addAction("remove_checkout_cartitem");
		this.registerReceiver(cartReceiver, filter);
		EventBusUtils.register(this);
		initViews();

		refreshCart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.infoWithTag(TAG, "onDestroy");
		if (cartReceiver != null) {
			unregisterReceiver(cartReceiver);
		}

		EventBusUtils.unregister(this);
		LogUtils.infoWithTag(TAG, "onDestroyView");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * EventBus delivers here on the main thread. Type 3 carries the unread-message count for the
	 * badge. Type 5 shows the recommendation header when the value is 0 and hides it otherwise.
	 */
	public void onEventMainThread(EventInfo event) {
		switch (event.getType()) {
		case 3:
			if (messageBadge != null) {
				// The cast requires an Integer payload for this event type.
				int count = (Integer) event.getObject();
				if (count == 0) {
					messageBadge.setVisibility(View.GONE);
				} else {
					messageBadge.setVisibility(View.VISIBLE);
					messageBadge.setText("" + count);
				}
			}
			break;
		case 5:
			int turn = (Integer) event.getObject();
			if (turn == 0) {
				recommendTitle.setVisibility(View.VISIBLE);
				recommendLine.setVisibility(View.VISIBLE);

			} else {
				recommendTitle.setVisibility(View.GONE);
				recommendLine.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

}
