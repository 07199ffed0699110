/*
 * Shows the shopping cart: it fetches cart data, lists the items in a ListView and a RecyclerView,
 * keeps the price bar and special offers up to date, and sends item changes back to the server.
 * Each cart request reports to the shared cartCallback. That callback touches no views; it posts
 * codes to handler, and handleMessage swaps in the new Cart, settles the loading view and rebinds
 * the offer rows. The state field (NORMAL or EDIT) decides which cart list the adapter reads, how
 * rows are bound, and whether the pay button checks out or deletes. onCreateView must run first,
 * because it sets context, registers the receiver and runs initViews, and every later call uses
 * those fields.
 */
package cn.dradaria.nubiashop.ui.cart;

import adapter.CartRecommendAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.NewCartAdapter;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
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
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.CartLoadingView;
import cn.dradaria.nubiashop.view.NumEditText;

import app.ui2.ToastUtil;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;


import java.util.ArrayList;
import java.util.List;

public class CartFragment1 extends Fragment
		implements View.OnClickListener {

	/**
	 * Log tag for every LogUtils call here, set to the full class name.
	 */
	private static final String TAG = CartFragment1.class.getName();

	/**
	 * Command names that the callbacks compare against; the same string can arrive as requestType
	 * or as operationName in onError, and as cmd in onSuccess.
	 */
	private static final String CMD_GET_SPECIAL_OFFER = "get_special";
	private static final String CMD_UPDATE_MERCHANDISE_TO_CART = "update_cart";
	private static final String CMD_REMOVE_MERCHANDISE_FROM_CART = "remove_from_cart";
	private static final String CMD_REQUEST_CART_INFO = "request_cart_info";

	/**
	 * Current cart. It is null before the first fetch, after a logged-out refresh, or after a
	 * fetch that returns null; handleMessage and the receiver check for null, but the click, price
	 * and edit helpers read it directly.
	 */
	private Cart cart;
	/**
	 * Set to the hosting activity in onCreateView; used to inflate views, read strings, send
	 * broadcasts and start activities.
	 */
	private Context context;

	private CartLoadingView loadingView;
	private ListView listView;
	private CartGoodsAdapter listAdapter;

	private TextView titleView;

	private View priceLayout;
	private TextView totalPriceView;
	private TextView totalMinusView;
	private TextView totalMoneyView;
	private Button payButton;
	private Button editButton;
	private CheckBox chooseAllBox;
	private ImageView msgIcon;

	private LinearLayout specialOfferLayout;

	/**
	 * Holds the cart content; shown only while the cart has at least one item.
	 */
	private View contentView;
	private RecyclerView orderRecyclerView;
	/**
	 * Created in initCartList only when a non-empty cart is shown, so it stays null until then;
	 * onClick checks it before redrawing.
	 */
	private NewCartAdapter cartAdapter;

	private ListView recommendListView;
	private CartRecommendAdapter recommendAdapter;

	/**
	 * Never set to true in this class, so initViews takes the branch that hides the back arrow.
	 */
	private boolean showBack = false;

	/**
	 * NORMAL lists cart items with prices and checkout; EDIT lists edit items with number steppers
	 * and turns the pay button into delete.
	 */
	public enum State {
		NORMAL, EDIT
	}

	/**
	 * Read by the adapter, the bottom bar and the cart's choose-all calls. switchEditMode flips
	 * it, and showCart resets it to NORMAL when the cart is empty.
	 */
	private State state = State.NORMAL;

	private ICartCallBack cartCallback = new ICartCallBack() {
		@Override
		public void onError(String requestType, String operationName, AppException e) {
			LogUtils.warnWithTag(TAG, "mCallback onError:" + operationName);
			// msg becomes the toast text, and null means no toast. Example: requestType
			// update_cart with operationName get_special clears the offers and shows nothing,
			// while update_cart/update_cart shows the server description, or update_cart_fail when
			// that is empty.
			String msg = null;
			if (e == null) {
				LogUtils.debugWithTag(TAG, "e is null..............");
				msg = "操作失败";
			} else {
				msg = e.getDescription();
				if (CMD_GET_SPECIAL_OFFER.equals(requestType)) {
					// A failed offer request posts true, which makes handleMessage clear the
					// cart's offer list and the offer rows.
					updateSpecialOffers(true);
				} else if (CMD_UPDATE_MERCHANDISE_TO_CART.equals(requestType)) {
					if (CMD_GET_SPECIAL_OFFER.equals(operationName)) {
						LogUtils.warnWithTag(TAG, "updatew cart error->" + operationName + ";" + e.getCode());
						updateSpecialOffers(true);
						msg = null;
					} else if (CMD_UPDATE_MERCHANDISE_TO_CART.equals(operationName)) {
						LogUtils.warnWithTag(TAG, "updatew cart error->" + operationName + ";" + e.getCode());
						if (TextUtils.isEmpty(msg)) {
							msg = context.getString(R.string.update_cart_fail);
						}
					}
				} else if (CMD_REMOVE_MERCHANDISE_FROM_CART.equals(requestType)) {
					if (CMD_GET_SPECIAL_OFFER.equals(operationName)) {
						LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + operationName);
						updateSpecialOffers(true);
						msg = null;
					} else if (CMD_REMOVE_MERCHANDISE_FROM_CART.equals(operationName)) {
						LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + operationName);
						// A failed removal always shows delete_cart_fail and replaces the server
						// description.
						msg = context.getString(R.string.delete_cart_fail);
					}
				} else if (CMD_REQUEST_CART_INFO.equals(requestType)) {
					LogUtils.warnWithTag(TAG, "cart info error->" + e.getCode());
					// A failed cart fetch shows no toast; HANDLE_ERROR still hides the loading
					// view or shows retry, depending on whether a cart with items is already held.
					msg = null;
				}
			}
			// Posted even when msg is null, so the loading view is always settled after an error.
			handler.obtainMessage(HANDLE_ERROR, msg).sendToTarget();
		}

		@Override
		public void onSuccess(String cmd, Object data) {
			LogUtils.warnWithTag(TAG, " onSuccess request:" + cmd);
			// Queued first for every cmd, including unknown ones. For cart info, HANDLE_LOGI_SUCC
			// is therefore handled against the previously held cart before HANDLE_GET_CART_INFO
			// applies the new one.
			handler.sendEmptyMessage(HANDLE_LOGI_SUCC);
			if (CMD_GET_SPECIAL_OFFER.equals(cmd)) {
				// only the special offers are rebound below
			} else if (CMD_UPDATE_MERCHANDISE_TO_CART.equals(cmd)) {
				LogUtils.warnWithTag(TAG, "updatew cart succ->");
			} else if (CMD_REMOVE_MERCHANDISE_FROM_CART.equals(cmd)) {
				LogUtils.warnWithTag(TAG, "remove from cart succ");
			} else if (CMD_REQUEST_CART_INFO.equals(cmd)) {
				// Cart data is handed to handleMessage, and the method returns here because
				// showCart rebinds the offers itself.
				handler.obtainMessage(HANDLE_GET_CART_INFO, data).sendToTarget();
				return;
			} else {
				return;
			}
			// Only the three action commands reach this line; their offers are rebound from the
			// cart without clearing.
			updateSpecialOffers(false);
		}

		@Override
		public void onEditListChanged() {
			handler.sendEmptyMessage(HANDLE_EDIT_LIST_CHANGED);
		}
	};

	/**
	 * Needs at least one selected cart item; otherwise it shows a toast and sends nothing. The
	 * order itself is built by cart.createOrder with the activity context.
	 */
	private void checkout() {
		if (cart.getSelectedCartItem().size() < 1) {
			ToastUtil.showXToast(R.string.no_cartitem_selected,
					Toast.LENGTH_SHORT);
			return;
		}

		cart.createOrder(context);
	}

	private View createSpecialOfferView(
			final CartSpecialItem specialItem) {
		// Builds one offer row. The listener is cleared before setChecked, so restoring the saved
		// choice does not write back into the item or recompute the price.
		View item = LayoutInflater.from(context).inflate(R.layout.special_offer_item1, null);

		CheckBox checkBox = (CheckBox) item.findViewById(R.id.special_offer_check);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(specialItem.isSelected());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				specialItem.setSelected(isChecked);
				updateTotalPrice();
			}
		});
		TextView textView = (TextView) item.findViewById(R.id.special_offer_desc);
		SpecialOffer merchandise = (SpecialOffer) specialItem.getMerchandise();
		// The description is formatted from the offer's calculated price and its name.
		String text = String.format(context.getString(R.string.special_offer_desc), (merchandise.calculatePrice() + ""), merchandise.getName());
		textView.setText(text);

		return item;
	}

	private void showItemPopup(final View anchor, final int position) {
		// position indexes the normal cart item list; this method is only reached from a long
		// click on a row bound in NORMAL mode.
		final CartItem cartItem = (CartItem) cart.getCartItemList().get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.cart_pop_window, null, false);

		TextView deleteText = (TextView) view.findViewById(R.id.cart_delect);
		TextView moveToCollectText = (TextView) view.findViewById(R.id.move_to_collector);

		GradientDrawable deleteDrawable = (GradientDrawable) deleteText.getBackground();
		deleteDrawable.setColor(Color.WHITE);
		GradientDrawable moveToColletDrawable = (GradientDrawable) moveToCollectText.getBackground();
		moveToColletDrawable.setColor(0xffff0000);

		final PopupWindow popup;
		// The popup is 400 pixels tall when the item has a nonzero minus id and is marked top, and
		// 280 otherwise.
		if (cartItem.getMinusId() != 0 && cartItem.isTop()) {
			popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
		} else {
			popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 280, true);
		}
		popup.setTouchable(true);
		popup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Gives the focusable popup a transparent background drawable.
		popup.setBackgroundDrawable(new ColorDrawable(0));

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Places the popup's top-left corner at the anchor row's screen position, so it covers
		// that row.
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both actions report through cartCallback, and the popup closes right after the
				// request is handed off without waiting for the result.
				cart.delectCart(cartItem, cartCallback);
				popup.dismiss();
			}
		});

		moveToCollectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cart.moveToCollector(cartItem, cartCallback);
				popup.dismiss();
			}
		});
	}

	/**
	 * Finds and wires every view field. It must run before refreshCart or any handler message,
	 * since those use these fields without null checks.
	 */
	private void initViews(View sView) {
		contentView = sView.findViewById(R.id.content_view);
		// Makes the root focusable in touch mode and requests focus for it.
		sView.setFocusable(true);
		sView.setFocusableInTouchMode(true);
		sView.requestFocus();

		loadingView = (CartLoadingView) sView.findViewById(R.id.loading);
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCart();
			}
		});
		// A recommendation click finishes the hosting activity and posts EventBus type 8 with an
		// empty payload.
		loadingView.recommendListener = new CartLoadingView.RecommendClickListener() {
			@Override
			public void onRecommendClick() {
				getActivity().finish();
				EventBusUtils.post(8, "");
			}
		};
		listView = (ListView) sView.findViewById(R.id.list);
		orderRecyclerView = (RecyclerView) sView.findViewById(R.id.orderRv);
		// The list adapter reads cart and state on every call, so it needs no data of its own.
		listAdapter = new CartGoodsAdapter(LayoutInflater.from(getContext()));
		listView.setAdapter(listAdapter);

		recommendListView = (ListView) sView.findViewById(R.id.cart_recommend);
		recommendAdapter = new CartRecommendAdapter(context);
		recommendListView.setAdapter(recommendAdapter);

		editButton = (Button) sView.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);

		msgIcon = (ImageView) sView.findViewById(R.id.iv_cart_msg);
		msgIcon.setOnClickListener(this);

		TextView msgSymbolTextView = (TextView) sView.findViewById(R.id.message_symbol);

		payButton = (Button) sView.findViewById(R.id.pay_button);
		payButton.setOnClickListener(this);
		totalPriceView = (TextView) sView.findViewById(R.id.total_price);
		totalMinusView = (TextView) sView.findViewById(R.id.total_minus);
		totalMoneyView = (TextView) sView.findViewById(R.id.total_money);
		chooseAllBox = (CheckBox) sView.findViewById(R.id.choose_all);
		chooseAllBox.setOnClickListener(this);
		specialOfferLayout = (LinearLayout) sView.findViewById(R.id.special_offer);
		titleView = (TextView) sView.findViewById(R.id.title);
		priceLayout = sView.findViewById(R.id.price_layout);
		LinearLayout emptyBlackView = (LinearLayout) sView.findViewById(R.id.empty_black_view);
		emptyBlackView.setClickable(false);
		emptyBlackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.warnWithTag(TAG, "black on click");
			}
		});
		RelativeLayout cartTitle = (RelativeLayout) sView.findViewById(R.id.cart_title);
		cartTitle.setClickable(false);
		cartTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		final RelativeLayout titleBack = (RelativeLayout) sView.findViewById(R.id.cart_title);
		ImageView carBack = (ImageView) sView.findViewById(R.id.car_back);
		// In the hide branch the title's click listener is cleared.
		if (showBack) {
			carBack.setVisibility(View.VISIBLE);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			};
			titleBack.setOnClickListener(listener);
		} else {
			carBack.setVisibility(View.GONE);
			titleBack.setOnClickListener(null);
		}


	}

	/**
	 * Logged in: skips when a load is already in progress, so overlapping calls such as onResume
	 * plus setUserVisibleHint send one request; otherwise it shows loading and fetches with the
	 * token, and the result comes back through cartCallback. Logged out: drops the cart and shows
	 * the empty page with recommendations.
	 */
	private void refreshCart() {
		Account account = Account.INSTANCE;
		if (account.getLoginStatus()) {
			if (loadingView.isLoading()) {
				return;
			}
			loadingView.showLoading();
			BrowseService.INSTANCE.getCartInfo(cartCallback, account.getTokenId());
		} else {
			cart = null;
			contentView.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			// With cart null, getCount returns 0, so this redraw empties the list.
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * What codes for handler; each names the branch of handleMessage that does the view work.
	 */
	private static final int HANDLE_LOGI_SUCC = 0x01;
	private static final int HANDLE_ERROR = 0x02;
	private static final int HANDLE_GET_CART_INFO = 0x03;
	private static final int HANDLE_EDIT_LIST_CHANGED = 0x04;
	private static final int HANDLE_BIND_SPECIAL_OFFER = 0x05;

	/**
	 * Handles each message on the looper it was created on, so every view change asked for by the
	 * callbacks happens here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_ERROR:
					// An error keeps the current list visible when it has items; with no items,
					// the retry view is shown.
					if (cart != null && cart.getCartItemList().size() > 0) {
						loadingView.hideLoading();
					} else {
						loadingView.showRetry();
					}

					if (msg.obj != null) {
						ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_SHORT);
					}
					break;
				case HANDLE_LOGI_SUCC:
					// On success with items, recommendations and loading are hidden; an empty or
					// null cart shows the empty message.
					if (cart != null && cart.getCartItemList().size() > 0) {
						loadingView.setCartRecommend(false);
						loadingView.hideLoading();
					} else {
						loadingView.showFailedRes(R.string.cart_empty);
					}
					break;
				case HANDLE_EDIT_LIST_CHANGED:
					updateEditPage();
					break;

				case HANDLE_GET_CART_INFO:
					// Applies the fetched cart first, then asks the new cart to update its
					// choose-all state, with the callback for any follow-up request.
					showCart((Cart) msg.obj);
					if (cart != null) {
						cart.updateChooseAllState(state, cartCallback);
					}
					break;
				case HANDLE_BIND_SPECIAL_OFFER:
					LogUtils.infoWithTag(TAG, "HANDLE_BIND_SPECIAL_OFFER");
					// obj is the Boolean posted by updateSpecialOffers. Nothing happens while cart
					// is null; otherwise true clears the offer list and rows, false rebuilds one
					// row per offer, and both recompute the total.
					boolean clear = (Boolean) msg.obj;
					if (cart == null) {
						break;
					}
					if (clear) {
						cart.getSpecialOfferList().clear();
						specialOfferLayout.removeAllViews();
					} else {
						specialOfferLayout.removeAllViews();
						for (CartSpecialItem specialItem : cart.getSpecialOfferList()) {
							specialOfferLayout.addView(createSpecialOfferView(specialItem));
						}
					}
					updateTotalPrice();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Needs at least one selected edit item. Confirm shows loading and removes the selected items
	 * through the cart, then goes on into the cancel case, which dismisses the dialog.
	 */
	private void showRemoveDialog() {
		if (cart.getSelectedEditCartItem().size() < 1) {
			ToastUtil.showXToast(R.string.no_edit_cartitem_selected, Toast.LENGTH_SHORT);
			return;
		}
		View sView = LayoutInflater.from(context).inflate(R.layout.remove_cartitem_layout, null);
		DialogPlus.newDialog(context)
				.setContentHolder(new ViewHolder(sView))
				.setCancelable(true)
				.setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialog) {

					}
				})
				.setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						switch (view.getId()) {
							case R.id.confirm:
								loadingView.showLoading();
								cart.removeCartItems(cartCallback);
								// falls through: the dialog is dismissed in both cases
							case R.id.cancle:
								dialog.dismiss();
								break;
						}
					}
				})
				.setFooter(R.layout.remove_cart_item_footer)
				.create().show();

	}


	/**
	 * Sends the action_refresh_cart_count broadcast with the item count in the count extra.
	 */
	private void sendCartCountBroadcast(int count) {
		context.sendBroadcast(new Intent("action_refresh_cart_count").putExtra("count", count));
	}

	/**
	 * The old cart and the current mode are handed to newCart.cloneCart before the field is
	 * replaced, so that call must come while cart still holds the old object.
	 */
	private void showCart(final Cart newCart) {
		if (cart != null && newCart != null) {
			newCart.cloneCart(cart, state);
		}
		cart = newCart;
		if (cart != null && cart.getCartItemList().size() > 0) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.hideLoading();
			loadingView.setCartRecommend(false);
			// The count sent out and the title both use getTotalNum.
			sendCartCountBroadcast(cart.getTotalNum());

			LogUtils.warnWithTag(TAG, "showCart->mCart.getTotalNum():" + cart.getTotalNum());
			titleView.setText(String.format(context.getString(R.string.total_product), cart.getTotalNum()));

			editButton.setVisibility(View.VISIBLE);
			cart.updateChooseAllState(state);
			refreshBottomBar();
		} else {
			// An empty or null cart leaves edit mode: the cart is switched with EDIT, the empty
			// page and recommendations are shown, the count broadcast is 0, and state returns to
			// NORMAL.
			if (cart != null) {
				cart.switchState(State.EDIT);
			}
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			contentView.setVisibility(View.GONE);
			sendCartCountBroadcast(0);

			state = State.NORMAL;
		}
		// Both branches redraw the list and rebind the offers.
		listAdapter.notifyDataSetChanged();
		updateSpecialOffers(false);


		// The RecyclerView list is rebuilt with a new adapter only for a non-empty cart; the cast
		// expects the cart item list to be an ArrayList.
		if (newCart != null && newCart.getCartItemList() != null && newCart.getCartItemList().size() > 0) {
			initCartList((ArrayList<CartItem>) newCart.getCartItemList());
		}
	}

	/**
	 * A null url is ignored; otherwise ProductDetailActivity opens with a title and the url in
	 * load_url.
	 */
	private void openProductDetail(String url) {
		if (url == null) {
			return;
		}

		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("title", context.getString(R.string.product_detail));
		intent.putExtra("load_url", url);
		context.startActivity(intent);
	}

	/**
	 * The cart gets the mode being left, before state flips. Example: from NORMAL,
	 * cart.switchState(NORMAL) is called, then state becomes EDIT, the offer rows hide and the
	 * button reads complete.
	 */
	private synchronized void switchEditMode() {
		cart.switchState(state);
		if (state == State.NORMAL) {
			state = State.EDIT;
            specialOfferLayout.setVisibility(View.GONE);
			editButton.setText(R.string.complete);
		} else {
			state = State.NORMAL;
            specialOfferLayout.setVisibility(View.VISIBLE);
			editButton.setText(R.string.edit);
		}

        // The list must redraw after the flip because the adapter chooses its source list by
        // state.
        listAdapter.notifyDataSetChanged();
		refreshBottomBar();
	}

	/**
	 * Sets the choose-all box from the cart for the current mode. EDIT makes the price area
	 * INVISIBLE, which keeps its space, and labels the button delete; NORMAL shows settlement and
	 * recomputes the price.
	 */
	private void refreshBottomBar() {
		chooseAllBox.setChecked(cart.getChooseAllState(state));
		if (state == State.EDIT) {
			priceLayout.setVisibility(View.INVISIBLE);
			payButton.setText(R.string.delete);
		} else {
			priceLayout.setVisibility(View.VISIBLE);
			payButton.setText(R.string.settlement);
			updateTotalPrice();
		}
	}

	/**
	 * Runs when the cart reports an edit list change. If no edit items remain, it leaves edit mode
	 * and shows the empty page with cleared offers; the count broadcast and title are refreshed
	 * either way.
	 */
	private void updateEditPage() {
        listAdapter.notifyDataSetChanged();
		if (cart.getEditCartItemList().size() <= 0) {
            switchEditMode();
			editButton.setVisibility(View.GONE);
			loadingView.showFailedRes(R.string.cart_empty);
			loadingView.setCartRecommend(true);
			contentView.setVisibility(View.GONE);
			cart.getSpecialOfferList().clear();
			updateSpecialOffers(false);
		}
		sendCartCountBroadcast(cart.getTotalNum());
		LogUtils.warnWithTag(TAG, "updateEditPage->mCart.getTotalNum():" + cart.getTotalNum());
		titleView.setText(String.format(context.getString(R.string.total_product), cart.getTotalNum()));
	}

	/**
	 * The payable amount is the cart total minus the discount. Example: total 100 and discount 20
	 * give 80 on the price line, with the total line built from 100 and the minus line from 20.
	 */
	private void updateTotalPrice() {
		new StringBuilder().append("updateTotalPrice: time is:").append(System.currentTimeMillis());
		float totalPrice = cart.calculatePrice();
		double totalMinusPrice = cart.calculateMinusPrice();
		// totalPrice is float and totalMinusPrice double, so the subtraction is done in double.
		String zhekouPrice = CommonUtils.formatPriceNoZeros(totalPrice - totalMinusPrice);
		totalPriceView.setText(String.format(context.getString(R.string.price), zhekouPrice));

        String totalPriceStr = CommonUtils.formatPriceNoZeros((double) totalPrice);
        String totalMinusStr = CommonUtils.formatPriceNoZeros(totalMinusPrice);
        totalMoneyView.setText(context.getString(R.string.tx_total_price, totalPriceStr));
        // The minus line is hidden whenever the formatted discount is exactly "0".
        if (totalMinusStr.equals("0")) {
            totalMinusView.setVisibility(View.GONE);
        } else {
            totalMinusView.setVisibility(View.VISIBLE);
            totalMinusView.setText(context.getString(R.string.tx_minus_minus, totalMinusStr));
        }
	}

	/**
	 * Rebuilds the child and service rows on every bind, because rows are recycled. In NORMAL, an
	 * out-of-stock entry disables and unchecks the parent row's checkbox; an in-stock entry never
	 * re-enables a box that is already disabled, so one out-of-stock entry decides.
	 */
	@SuppressLint("StringFormatMatches")
	private void fillChildItems(final CheckBox checkBox,
								final LinearLayout childLayout, CartItem cartItem) {
		childLayout.removeAllViews();
		// Service entries come from getService and are listed after the child entries, with a
		// fixed insurance image.
		List<Merchandise> insurance = cartItem.getMerchandise().getService();
		List<Merchandise> childMerchandises = cartItem.getMerchandise().getChildren();
		if (childMerchandises != null && childMerchandises.size() > 0) {
			for (Merchandise merchandise : childMerchandises) {
				View sView = LayoutInflater.from(context).inflate(R.layout.goods_child_item, null);
				ImageCacheManager.getInstance().displayImage(
						merchandise.getPic(),
						(ImageView) sView.findViewById(R.id.goods_image),
						CommonUtils.getImageOptions(context));
				((TextView) sView.findViewById(R.id.goods_name)).setText(merchandise.getName());
				((TextView) sView.findViewById(R.id.goods_feature)).setText(merchandise.getFeature());
				((TextView) sView.findViewById(R.id.unit_price))
						.setText(String.format(context.getString(R.string.price),
								merchandise.calculatePrice() + ""));
				((TextView) sView.findViewById(R.id.goods_number))
						.setText(String.format(context.getString(R.string.count),
								merchandise.getNumber()));
				// In EDIT the parent box stays usable and the no-stock markers stay hidden, so
				// out-of-stock children can still be selected for deletion.
				if (!merchandise.isInStock()) {
					if (state == State.NORMAL) {
						checkBox.setEnabled(false);
						checkBox.setChecked(false);
						((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.VISIBLE);
						((ImageView) sView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.VISIBLE);
					} else {
						checkBox.setEnabled(true);
						((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
						((ImageView) sView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);
					}
				} else {

					// For an in-stock child, the parent box is re-enabled only in normal mode. A
					// box already disabled by the parent or an earlier child stays disabled.
					if (checkBox.isEnabled()) {
						if (state == State.NORMAL) {
							checkBox.setEnabled(true);
						}
                        ((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
                    } else {
                        ((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
                    }
					((ImageView) sView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);

				}
				childLayout.addView(sView);
			}
		}

		// Service rows show a count where children show a price, and their no-stock markers show
		// in both modes.
		if (insurance != null && insurance.size() > 0) {
			for (Merchandise merchandise : insurance) {
				View sView = LayoutInflater.from(context).inflate(R.layout.goods_child_item, null);
				((ImageView) sView.findViewById(R.id.goods_image)).setImageResource(R.drawable.ns_insurance);
				((TextView) sView.findViewById(R.id.goods_name)).setText(merchandise.getName());
				((TextView) sView.findViewById(R.id.goods_feature)).setText(merchandise.getFeature());
				((TextView) sView.findViewById(R.id.unit_price))
						.setText(String.format(context.getString(R.string.count_x),
								merchandise.getNumber()));
				if (!merchandise.isInStock()) {
					if (state == State.NORMAL) {
						checkBox.setEnabled(false);
						checkBox.setChecked(false);
					} else {
						checkBox.setEnabled(true);
					}
					((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.VISIBLE);
                    ((ImageView) sView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.VISIBLE);
				} else {
					if (checkBox.isEnabled()) {
						if (state == State.NORMAL) {
							checkBox.setEnabled(true);
						}
                        ((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
                    } else {
                        ((TextView) sView.findViewById(R.id.no_child_stock)).setVisibility(View.GONE);
                    }
					((ImageView) sView.findViewById(R.id.child_no_stock_bg)).setVisibility(View.GONE);
				}
				childLayout.addView(sView);
			}
		}
	}

	/**
	 * Shared by both modes. It sets the image, name and feature, adds a service icon to the right
	 * of the name, then fills the child rows. Service rows are also added when the child layout is
	 * GONE, and are hidden with it.
	 */
	private void bindGoodsItem(CartGoodsAdapter.GoodsViewHolder holder, final CartItem cartItem) {
		ImageCacheManager.getInstance().displayImage(
				cartItem.getMerchandise().getPic(),
				holder.image,
				CommonUtils.getImageOptions(context));
		holder.nameView.setText(cartItem.getMerchandise().getName());
		holder.featureView.setText(cartItem.getMerchandise().getFeature());
		if (cartItem.getMerchandise().hasService()) {
			Drawable drawable = ResourceUtil.getDrawable(context, R.drawable.ns_insurance_icon);
			// Bounds are set because setCompoundDrawables draws a drawable at its own bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.nameView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.ns_6_dp));
			holder.nameView.setCompoundDrawables(null, null, drawable, null);
		} else {
			// Cleared so that a recycled row does not keep an earlier item's icon.
			holder.nameView.setCompoundDrawables(null, null, null, null);
		}
		holder.childLayout.setVisibility(
				cartItem.getMerchandise().hasChildren()
						? View.VISIBLE
						: View.GONE);
		fillChildItems(holder.checkBox, holder.childLayout, cartItem);
		if (holder.childLayout.getVisibility() == View.VISIBLE) {
			holder.childLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openProductDetail(cartItem.getMerchandise().getUri());
				}
			});
		}
	}

	/**
	 * Posts the work so offer rows are always rebuilt inside handleMessage; true clears the offers
	 * instead of rebuilding them.
	 */
	private void updateSpecialOffers(boolean isError) {
		handler.obtainMessage(HANDLE_BIND_SPECIAL_OFFER, isError).sendToTarget();
	}

	/**
	 * Reads cart and state on every call; after either changes, notifyDataSetChanged must run
	 * before the rows match.
	 */
	private class CartGoodsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CartGoodsAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// A null cart or a null list for the current mode gives an empty list.
			if (cart == null) {
				return 0;
			}
			if (state == State.NORMAL) {
				if (cart.getCartItemList() == null) {
					return 0;
				}
				return cart.getCartItemList().size();
			} else {
				if (cart.getEditCartItemList() == null) {
					return 0;
				}
				return cart.getEditCartItemList().size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (cart == null) {
				return null;
			}
			if (state == State.NORMAL) {
				if (cart.getCartItemList() == null) {
					return null;
				}
				return cart.getCartItemList().get(position);
			} else {
				if (cart.getEditCartItemList() == null) {
					return null;
				}
				return cart.getEditCartItemList().get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and its holder only when no recycled view is passed in; otherwise the
		 * holder is taken from the view's tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder = null;
			View sView = convertView;
			if (sView == null) {
				sView = inflater.inflate(R.layout.cart_goods_item1, null);
				holder = new GoodsViewHolder();
				holder.checkBox = (CheckBox) sView.findViewById(R.id.goods_check);
				holder.image = (ImageView) sView.findViewById(R.id.goods_image);
				holder.lineLayout = (LinearLayout) sView.findViewById(R.id.car_line);
				holder.nameView = (TextView) sView.findViewById(R.id.goods_name);
				holder.numberView = (TextView) sView.findViewById(R.id.goods_number);
				holder.featureView = (TextView) sView.findViewById(R.id.goods_feature);
				holder.unitPriceView = (TextView) sView.findViewById(R.id.unit_price);
				holder.totalPriceView = (TextView) sView.findViewById(R.id.total_price);
				holder.numEdit = (NumEditText) sView.findViewById(R.id.net_cart_count);
				holder.priceInfoLayout = (RelativeLayout) sView.findViewById(R.id.price_info_layout);
				holder.childLayout = (LinearLayout) sView.findViewById(R.id.child);
				holder.activityView = (TextView) sView.findViewById(R.id.activity);
				holder.activityLayout = (RelativeLayout) sView.findViewById(R.id.layout_activity);
                holder.noStockBg = (ImageView)sView.findViewById(R.id.no_stock_bg);
                holder.noStockView = (TextView)sView.findViewById(R.id.no_stock);

				sView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) sView.getTag();
			}

			final CartItem cartItem;
			// NORMAL rows show price, count, selection and stock, and support a tap to open
			// details and a long press for the popup.
			if (state == State.NORMAL) {
				cartItem = (CartItem) cart.getCartItemList().get(position);

				holder.priceInfoLayout.setVisibility(View.VISIBLE);
                holder.numEdit.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);
				holder.numberView.setText(String.format(context.getString(R.string.count), cartItem.getNumber()));

				// Cleared before setChecked so that the recycled row's old listener does not fire
				// for this item.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(cartItem.isSelected());
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// A selection change shows loading, asks the cart to update its choose-all
						// state with the callback, and redraws the bar and the list.
						cartItem.setSelected(isChecked);
                        loadingView.showLoading();
						cart.updateChooseAllState(state, cartCallback);
						refreshBottomBar();
						listAdapter.notifyDataSetChanged();
					}
				});
				holder.unitPriceView.setText(String.format(context.getString(R.string.sale_price), cartItem.getMerchandise().calculatePrice() + ""));
				holder.totalPriceView.setText(String.format(context.getString(R.string.count_price), cartItem.getPrice() + ""));
				holder.lineLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openProductDetail(cartItem.getMerchandise().getUri());
					}
				});
				// The row is captured so the popup opens over the row that was long-pressed.
				final View rowView = sView;
				holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showItemPopup(rowView, position);
						return true;
					}
				});

				// setChecked(false) runs after the listener is attached, so an out-of-stock item
				// that was selected is deselected through that listener, with the same request.
				if (!cartItem.isInStock()) {
					holder.checkBox.setEnabled(false);
					holder.checkBox.setChecked(false);
					holder.noStockView.setVisibility(View.VISIBLE);
                    holder.noStockBg.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setEnabled(true);
					holder.noStockView.setVisibility(View.GONE);
                    holder.noStockBg.setVisibility(View.GONE);
				}
			} else {
				// EDIT rows come from the edit list; display fields use the original cart item and
				// the stepper starts at its number.
				holder.priceInfoLayout.setVisibility(View.GONE);
				holder.numEdit.setVisibility(View.VISIBLE);
                holder.numberView.setVisibility(View.GONE);
				EditCartItem editItem = (EditCartItem) cart.getEditCartItemList().get(position);
				cartItem = editItem.getOriginCartItem();
				holder.numEdit.setNum(cartItem.getNumber());

				// One listener per bind serves both stepper buttons and tells them apart by view
				// id.
				CountClickListener listener = new CountClickListener(editItem);
				holder.numEdit.addButton.setOnClickListener(listener);
				holder.numEdit.reduceButton.setOnClickListener(listener);

				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(editItem.isSelected());
				holder.checkBox.setEnabled(true);
                holder.noStockView.setVisibility(View.GONE);
                holder.noStockBg.setVisibility(View.GONE);
				final EditCartItem finalEditItem = editItem;
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						finalEditItem.setSelected(isChecked);
						cart.updateChooseAllState(state, cartCallback);
						refreshBottomBar();
						listAdapter.notifyDataSetChanged();
					}
				});
				holder.unitPriceView.setText(String.format(context.getString(R.string.sale_price), cartItem.getMerchandise().calculatePrice() + ""));
			}
			bindGoodsItem(holder, cartItem);

			// Shows the item's minus rule in the activity banner only when the merchandise is a
			// minus item.
			if (cartItem.getMerchandise().isMinus()) {
				holder.activityLayout.setVisibility(View.VISIBLE);
				holder.activityView.setText(cartItem.getMinusRule());
			} else {
				holder.activityLayout.setVisibility(View.GONE);
			}

			return sView;
		}

		/**
		 * Calls cart.adjustNormalCartItem before every redraw, including those from onClick and
		 * the receiver.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (cart != null) {
				cart.adjustNormalCartItem();
			}
			super.notifyDataSetChanged();
		}

		private class GoodsViewHolder {
			public CheckBox checkBox;
			public ImageView image;
			public TextView nameView;
			public TextView numberView;
			public TextView featureView;
			public TextView unitPriceView;
			public TextView totalPriceView;
			public NumEditText numEdit;
			public RelativeLayout priceInfoLayout;
			public LinearLayout childLayout;
			public TextView activityView;
            public RelativeLayout activityLayout;
			public LinearLayout lineLayout;
            public ImageView noStockBg;
            public TextView noStockView;
		}
	}

	/**
	 * Handles the stepper buttons for one edit item. A change happens only when the item allows
	 * it; then loading is shown and the cart sends the update through cartCallback. Any other id,
	 * or a blocked change, sends nothing.
	 */
	private class CountClickListener implements
			View.OnClickListener {

		private EditCartItem item;

		public CountClickListener(EditCartItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_product_num_add:
					if (item.increasable()) {
						loadingView.showLoading();
						item.increaseNumber();
						LogUtils.infoWithTag(TAG, "increase->" + item.getSelectedNumber());
					} else {
						return;
					}
					break;
				case R.id.iv_product_num_des:
					if (item.decreasable()) {
						loadingView.showLoading();
						item.decreaseNumber();
					} else {
						return;
					}
					break;
				default:
					return;
			}
			cart.updateCartItem(item, cartCallback);
		}
	}

	/**
	 * Sets context first, because initViews and the adapters use it. Then it registers the
	 * receiver for the two cart actions and subscribes to EventBus; onDestroyView undoes both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.infoWithTag(TAG, "onCreateView");

		context = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_cart_list");
		filter.addAction("remove_checkout_cartitem");
		LogUtils.infoWithTag(TAG, "onCreate mReceiver is：" + receiver);
		context.registerReceiver(receiver, filter);
		EventBusUtils.register(this);

		View sView = inflater.inflate(R.layout.cart_layout1, null);

		initViews(sView);
		return sView;
	}

	/**
	 * Removes pending messages so that no queued view update runs after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.infoWithTag(TAG, "onDestroy");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Unregisters what onCreateView registered, so a view that is created again registers only
	 * once.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		EventBusUtils.unregister(this);

		LogUtils.infoWithTag(TAG, "onDestroyView");
	}

	public void onEventMainThread(EventInfo event) {
		event.getType();
	}

	/**
	 * When the fragment becomes visible to a logged-in user, the cart is fetched again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (Account.INSTANCE.getLoginStatus()) {
				refreshCart();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Refreshes on every resume; refreshCart skips the fetch while a load is already shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshCart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_all:
				// Choose-all goes through the cart with the callback, then both lists redraw. In
				// NORMAL, a full selection waits on the loading view, while clearing it also
				// clears and rebinds the offers; the total is then recomputed.
				cart.chooseAll(state, cartCallback);
				if (cartAdapter != null) {
					cartAdapter.notifyDataSetChanged();
				}
				listAdapter.notifyDataSetChanged();
				if (state == State.NORMAL) {
					if (cart.getChooseAllState(state)) {
						loadingView.showLoading();
					} else {
						cart.getSpecialOfferList().clear();
						updateSpecialOffers(false);
					}
					updateTotalPrice();
				}
				break;
			case R.id.btn_edit:
				// Mode changes are ignored while a request shows loading.
				if (!loadingView.isLoading()) {
					switchEditMode();
				}
				break;
			case R.id.iv_cart_msg:
				Intent intent = new Intent();
				// Logged-in users open messages; others are sent to the login start screen.
				if (Account.INSTANCE.getLoginStatus()) {
					intent.setClass(context, MessageActivity.class);
				}else{
					intent.setClass(context, InitActivity.class);
				}
				context.startActivity(intent);
				break;
			case R.id.pay_button:
				// The same button deletes in EDIT and checks out in NORMAL.
				if (state == State.EDIT) {
					showRemoveDialog();
				} else {
					checkout();
				}
		}
	}


    /**
     * Builds a new NewCartAdapter on each call. Removal calls deleteCartItem with the id as a
     * string, add and minus call updateCartItem with the new number, and a selection change shows
     * loading and updates the choose-all state.
     */
    public void initCartList(ArrayList<CartItem> cartItems) {
        for(CartItem cartItem : cartItems) {
            new StringBuilder().append("initCartRv: cart is:").append(cartItem.toString());
        }

        cartAdapter = new NewCartAdapter(getActivity());
        cartAdapter.setListener(new NewCartAdapter.OnCartChangeListener() {
            @Override
            public void onRemove(int cartId) {
                new StringBuilder().append("delete: cartId is:").append(cartId);
                deleteCartItem("" + cartId);
            }

            @Override
            public void onMinus(CartItem cartItem, int num) {
                updateCartItem(cartItem, num);
            }

            @Override
            public void onAdd(CartItem cartItem, int num) {
                updateCartItem(cartItem, num);
            }

            @Override
            public void onSelectionChanged() {
                loadingView.showLoading();
                cart.updateChooseAllState(state, cartCallback);
                refreshBottomBar();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.setAdapter(cartAdapter);
        cartAdapter.setCartItems(cartItems);
        cartAdapter.notifyDataSetChanged();
    }


	/**
	 * Calls DataSourceProxy directly with the current token. On success it fetches the cart again
	 * through cartCallback, which updates the screen through HANDLE_GET_CART_INFO; on failure it
	 * only logs.
	 */
	public void deleteCartItem(final String cartId) {
		final String token = Account.INSTANCE.getTokenId();
		LogUtils.infoWithTag(TAG, "removeCartItems->" + cartId + ";token->" + token);
		ResponseCallback asyncCallback = new ResponseCallback() {
			@Override
			public void onComplete(Object result, String cmd) {
				LogUtils.warnWithTag(TAG, "deleteMerchandiseFromCart onComplete:" + cmd);
				BrowseService.INSTANCE.getCartInfo(cartCallback, Account.INSTANCE.getTokenId());
			}

			@Override
			public void onError(AppException e, String cmd) {
				LogUtils.warnWithTag(TAG, "deleteMerchandiseFromCart onError:" + cmd);
			}
		};
		DataSourceProxy.getInstance().removeFromCart(asyncCallback, cartId, token);
	}


	/**
	 * Sends the product id, cart id, type code, preferential type and num, unchanged as the
	 * quantity, with the current token.
	 */
	public void updateCartItem(final CartItem cartItem, final int num) {

		final int itemId = cartItem.getMerchandise().getProductId();
		final int cartId = cartItem.getCartId();
		final int type = cartItem.getMerchandise().getType().getTypeCode();
		final int activityType = cartItem.getPreferentialType();
		final int realNumber = num;
		final String token = Account.INSTANCE.getTokenId();

		ResponseCallback asyncCallback = new ResponseCallback() {
			@Override
			public void onComplete(Object result, String cmd) {
				LogUtils.warnWithTag(TAG, "updateMerchandiseToCart onComplete:" + cmd);
				// Only an update_cart completion fetches the cart again; other commands are just
				// logged.
				if (CMD_UPDATE_MERCHANDISE_TO_CART.equals(cmd)) {
					LogUtils.warnWithTag(TAG, "onComplte getSpecialOffer");
					BrowseService.INSTANCE.getCartInfo(cartCallback, Account.INSTANCE.getTokenId());
				}
			}

			@Override
			public void onError(AppException e, String cmd) {
				LogUtils.warnWithTag(TAG, "updateMerchandiseToCart onError:" + cmd);
				if (CMD_UPDATE_MERCHANDISE_TO_CART.equals(cmd)) {
					// Passes update_cart as both names, so cartCallback takes its update-failure
					// branch and shows a toast.
					cartCallback.onError(CMD_UPDATE_MERCHANDISE_TO_CART,
							CMD_UPDATE_MERCHANDISE_TO_CART, e);
				}
			}
		};
		DataSourceProxy.getInstance().updateCart(asyncCallback, itemId, cartId,
				type, realNumber, activityType, token);

	}

	/**
	 * The refresh action fetches the cart again. remove_checkout_cartitem removes the ids in
	 * cart_item_ids from the local cart, then refreshes the list, the empty page, the count, the
	 * title, the offers, the choose-all state and the bottom bar, without a server round trip.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.warnWithTag(TAG, "onReceive action:" + action);

			if ("action_refresh_cart_list".equals(action)) {
				refreshCart();
			} else if ("remove_checkout_cartitem".equals(action)) {
				// Without a cart there is nothing to remove from, so the broadcast is ignored.
				if (cart == null) {
					return;
				}
				LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
				LogUtils.warnWithTag(TAG, "id:" + intent.getStringExtra("cart_item_ids"));
				cart.removeCheckoutCartItems(intent.getStringExtra("cart_item_ids"));
				LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
				listAdapter.notifyDataSetChanged();
				if (cart.getCartItemList().size() == 0) {
					loadingView.showFailedRes(R.string.cart_empty);
					loadingView.setCartRecommend(true);
					contentView.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
				}
				sendCartCountBroadcast(cart.getTotalNum());
				LogUtils.warnWithTag(TAG, "onReceive->mCart.getTotalNum():" + cart.getTotalNum());
				// The onReceive parameter named context hides the field, so the fragment's context
				// is reached through CartFragment1.this.
				titleView.setText(String.format(CartFragment1.this.context.getString(R.string.total_product), cart.getTotalNum()));
				updateSpecialOffers(false);
				cart.updateChooseAllState(state);
				refreshBottomBar();
			}
		}
	};

}
