/*
 * Shows the user's shopping cart as a list where rows can be selected, quantities changed in an
 * edit mode, rows deleted or moved, special offers ticked, and checkout started. Server work goes
 * through BrowseService and Cart methods, which report to cartCallback. cartCallback touches no
 * views directly; it posts messages to handler, and the handler updates the loading view, list,
 * select-all box, prices and offer rows. The static state field switches the adapter, pay button
 * and select-all box between NORMAL, which reads the cart item list, and EDIT, which reads the
 * edit item list, so all of them must be refreshed after it changes. A broadcast receiver and
 * EventBus are registered in onCreateView and released in onDestroyView, and count changes go out
 * as a broadcast.
 */
package cn.dradaria.nubiashop.ui.cart;

import adapter.CartRecommendAdapter;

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

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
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
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.CartLoadingView;
import cn.dradaria.nubiashop.view.NumEditText;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

public class CartFragment extends Fragment implements OnClickListener {

    private static final String TAG = CartFragment.class.getName();
    private ListView cartListView;
    private Button editButton;
    private ImageView msgIcon;
    private Button payButton;
    private TextView totalPriceView;
    private TextView totalMinusView;
    private CheckBox chooseAllBox;
    private LinearLayout specialOfferLayout;
    private TextView titleView;
    private View priceLayout;
    /**
     * The cart being shown; it is null when signed out or before the first load. Handler cases and
     * the receiver check for null, but updatePrice, updateChooseAllState and the click paths
     * dereference it directly.
     */
    private Cart cart;
    private CartLoadingView loadingView;
    private CartAdapter cartAdapter;
    private View contentView;
    private Context context;
    /**
     * Read only once, in initViews, so it must be set before the view is created.
     */
    private boolean showBackButton = false;
    private ListView recommendListView;
    private CartRecommendAdapter recommendAdapter;

    /** 数据源当前状态 */
    public static State state = State.NORMAL;

    /** 刷新界面、刷新数据回调 */
    private ICartCallBack cartCallback = new ICartCallBack() {

        // Every success first posts HANDLE_REFRESH. A cart-info result also posts the new cart as
        // HANDLE_REFRESH_PAGE, and remove, update and special-offer results post a non-panic offer
        // rebind.
        @Override
        public void onSuccess(String action, Object param) {
            LogUtils.warnWithTag(TAG, " onSuccess request:" + action);
            // Queued before the page message, so this case is handled against the cart held before
            // showCart replaces it.
            handler.sendEmptyMessage(HANDLE_REFRESH);
            if ("request_cart_info".equals(action)) {
                handler.obtainMessage(HANDLE_REFRESH_PAGE, param).sendToTarget();
            } else if ("remove_from_cart".equals(action)) {
                /* 删除完成后刷新特惠赠品 */
                LogUtils.warnWithTag(TAG, "remove from cart succ");
                postSpecialOfferBind(false);
            } else if ("update_cart".equals(action)) {
                /* 更新购物车完成后刷新特惠赠品 */
                LogUtils.warnWithTag(TAG, "updatew cart succ->");
                postSpecialOfferBind(false);
            } else if ("get_special".equals(action)) {
                /* 获取特惠赠品信息 */
                postSpecialOfferBind(false);
            }
        }

        // Works out the toast text for a failure and posts it with HANDLE_REFRESH_FAIL; a null
        // text means no toast. A null exception gives a fixed failure text, and a cart-info
        // failure gives none. A failed special-offer fetch, whether on its own or after a remove
        // or update, posts a panic rebind that clears the offers.
        @Override
        public void onError(String action, String errorAction, AppException e) {
            LogUtils.warnWithTag(TAG, "mCallback onError:" + errorAction);
            int errCode = HANDLE_REFRESH_FAIL;
            String msg = null;
            if (e == null) {
                LogUtils.debugWithTag(TAG, "e is null..............");
                Message message = handler.obtainMessage(HANDLE_REFRESH_FAIL, "操作失败");
                message.sendToTarget();
            } else {
                // The exception's description is the default text and is kept for any action or
                // errorAction not matched below.
                msg = e.getDescription();
                if ("get_special".equals(action)) {
                    /* 获取特惠赠品信息失败的依然处理 */
                    postSpecialOfferBind(true);
                    msg = e.getDescription();
                } else {
                    if ("request_cart_info".equals(action)) {
                        LogUtils.warnWithTag(TAG, "cart info error->" + e.getCode());
                        msg = null;
                    } else if ("remove_from_cart".equals(action)) {
                        // A remove whose follow-up special-offer fetch failed clears the offers
                        // through a panic rebind and shows no toast; the update branch below
                        // handles the same case the same way.
                        if ("get_special".equals(errorAction)) {
                            /* 获取特惠赠品信息失败的依然处理 */
                            LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + errorAction);
                            postSpecialOfferBind(true);
                            msg = null;
                        } else if ("remove_from_cart".equals(errorAction)) {
                            LogUtils.warnWithTag(TAG, "remove from cart error->" + e.getCode() + ";" + errorAction);
                            // A failed removal replaces the server description with the fixed
                            // delete-failure string.
                            msg = context.getString(R.string.delete_cart_fail);
                        }
                    } else if ("update_cart".equals(action)) {
                        if ("get_special".equals(errorAction)) {
                            /* 获取特惠赠品信息失败的依然处理 */
                            LogUtils.warnWithTag(TAG, "updatew cart error->" + errorAction + ";" + e.getCode());
                            postSpecialOfferBind(true);
                            msg = null;
                        } else if ("update_cart".equals(errorAction)) {
                            LogUtils.warnWithTag(TAG, "updatew cart error->" + errorAction + ";" + e.getCode());
                            // For a failed update the server description is kept, and the fixed
                            // string is used only when that description is empty.
                            if (TextUtils.isEmpty(msg)) {
                                msg = context.getString(R.string.update_cart_fail);
                            }
                        }
                    }
                }
                Message message = handler.obtainMessage(errCode, msg);
                message.sendToTarget();

            }
        }

        // Edit-list changes are redrawn through HANDLE_UPDATE_EDIT_PAGE, which may also leave edit
        // mode when the list has become empty.
        @Override
        public void onEditListChanged() {
            handler.sendEmptyMessage(HANDLE_UPDATE_EDIT_PAGE);
        }
    };

    /**
     * Message codes for handler; each value selects one case in handleMessage, so they must stay
     * distinct.
     */
    private static final int HANDLE_REFRESH = 1;
    private static final int HANDLE_REFRESH_FAIL = 2;
    private static final int HANDLE_REFRESH_PAGE = 3;
    private static final int HANDLE_UPDATE_EDIT_PAGE = 4;
    private static final int HANDLE_BIND_SPECIAL_OFFER = 5;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so posted
     * messages run there one at a time, in the order they were sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLE_REFRESH:
                    // When there are items, only the spinner is removed; with no cart or an empty
                    // one, the empty-cart text replaces it.
                    if (cart != null && (cart.getCartItemList().size() > 0)) {
                        loadingView.setCartRecommend(false);
                        loadingView.hideLoading();
                    } else {
                        loadingView.showFailedRes(R.string.cart_empty);
                    }
                    break;
                case HANDLE_REFRESH_FAIL:
                    // On failure a list already on screen stays visible; otherwise the retry view
                    // is shown, and its click calls refreshCart.
                    if (cart != null && (cart.getCartItemList().size() > 0)) {
                        loadingView.hideLoading();
                    } else {
                        loadingView.showRetry();
                    }
                    String errorInfo = (String) msg.obj;
                    if (errorInfo != null) {
                        ToastUtil.showXToast(errorInfo, Toast.LENGTH_SHORT);
                    }
                    break;
                case HANDLE_REFRESH_PAGE:
                    // showCart adopts the new cart first, then the select-all state is recomputed
                    // with cartCallback passed along.
                    showCart((Cart) msg.obj);
                    if (cart != null) {
                        cart.updateChooseAllState(state, cartCallback);
                    }
                    break;
                case HANDLE_UPDATE_EDIT_PAGE:
                    updateEditPage();
                    break;
                case HANDLE_BIND_SPECIAL_OFFER:
                    LogUtils.infoWithTag(TAG, "HANDLE_BIND_SPECIAL_OFFER");
                    // msg.obj carries the Boolean from postSpecialOfferBind; unboxing throws if
                    // this code is ever posted with a null obj.
                    boolean panic = (Boolean) msg.obj;
                    if (cart == null) {
                        break;
                    }
                    // Panic drops the cart's offers as well as their rows, so the price update
                    // below sees none. Otherwise the rows are rebuilt from the cart's current
                    // list, each with its checked state taken from its item.
                    if (panic) {
                        cart.getSpecialOfferList().clear();
                        specialOfferLayout.removeAllViews();
                    } else {
                        specialOfferLayout.removeAllViews();
                        for (final CartSpecialItem s : cart.getSpecialOfferList()) {
                            specialOfferLayout.addView(createSpecialOfferView(s));
                        }
                    }
                    // Prices are redrawn after every rebind so the totals match the offer rows
                    // just drawn.
                    updatePrice();
                    break;
            }

        }
    };

    /**
     * Loads the cart for a signed-in user, or shows the empty state for a guest. The fetch is
     * skipped while the loading view is spinning, so repeated triggers such as visibility changes,
     * broadcasts or retry clicks do not start overlapping requests. The result arrives through
     * cartCallback.
     */
    private void refreshCart() {
        Account account = Account.INSTANCE;
        if (account.getLoginStatus()) {
            if (loadingView.isLoading()) {
                /* 加载中不用重新拉取 */
                return;
            }
            loadingView.showLoading();
            BrowseService.INSTANCE.getCartInfo(cartCallback, account.getTokenId());
        } else {
            // With the cart set to null the adapter count becomes zero, so the notify below
            // empties the list.
            cart = null;
            contentView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            loadingView.showFailedRes(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a fragment with the back button hidden; call setShowBackButton before its view is
     * created to show the button.
     */
    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Registers the receiver on the activity context, so the matching unregister in onDestroyView
     * keeps one registration per created view. initViews also starts the first cart load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.infoWithTag(TAG, "onCreateView");
        context = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart_list");
        intentFilter.addAction("remove_checkout_cartitem");
        LogUtils.infoWithTag(TAG, "onCreate mReceiver is：" + refreshReceiver);
        context.registerReceiver(refreshReceiver, intentFilter);
        EventBusUtils.register(this);
        // Inflated without a parent, so layout params on the XML root are not applied.
        View layout = inflater.inflate(R.layout.cart_layout, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Has an effect only before onCreateView, because initViews is the only reader.
     */
    public void setShowBackButton(boolean show) {
        showBackButton = show;
    }

    /**
     * Handles two actions: a full reload, and removal of items that went to checkout, identified
     * by the comma-free string extra cart_item_ids as passed to removeCheckoutCartItems.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag(TAG, "onReceive action:" + action);
            if ("action_refresh_cart_list".equals(action)) {
                refreshCart();
            } else if ("remove_checkout_cartitem".equals(action)) {
                // Without a loaded cart there is nothing to remove from.
                if (cart == null) {
                    return;
                }
                LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
                LogUtils.warnWithTag(TAG, "id:"
                        + intent.getStringExtra("cart_item_ids"));
                cart.removeCheckoutCartItems(intent.getStringExtra("cart_item_ids"));
                LogUtils.warnWithTag(TAG, " onReceive count:" + cart.getTotalNum());
                cartAdapter.notifyDataSetChanged();
                // When the last item is removed, the same empty-cart state as in showCart is
                // shown.
                if (cart.getCartItemList().size() == 0) {
                    loadingView.showFailedRes(R.string.cart_empty);
                    loadingView.setCartRecommend(true);
                    contentView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                // Count broadcast, title, offers and select-all are refreshed after removal
                // because they all depend on the items that remain.
                sendCartCountBroadcast(cart.getTotalNum());
                LogUtils.warnWithTag(TAG, "onReceive->mCart.getTotalNum():" + cart.getTotalNum());
                titleView.setText(String.format(CartFragment.this.context.getString(R.string.total_product),
                        cart.getTotalNum()));
                postSpecialOfferBind(false);
                // This overload takes no callback, unlike the one used after a page load.
                cart.updateChooseAllState(state);
                updateChooseAllState();

            }
        }
    };

    /**
     * Looks up and wires every view, then loads data. refreshCart uses loadingView, contentView,
     * editButton and cartAdapter, so its call must stay after they are assigned.
     */
    private void initViews(View layout) {
        contentView = layout.findViewById(R.id.content_view);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        loadingView = (CartLoadingView) layout.findViewById(R.id.loading);
        loadingView.setRefreshClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshCart();
            }
        });
        cartListView = (ListView) layout.findViewById(R.id.list);
        cartAdapter = new CartAdapter(LayoutInflater.from(getContext()));
        cartListView.setAdapter(cartAdapter);
        recommendListView = (ListView) layout.findViewById(R.id.cart_recommend);
        recommendAdapter = new CartRecommendAdapter(context);
        recommendListView.setAdapter(recommendAdapter);
        editButton = (Button) layout.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        msgIcon = (ImageView) layout.findViewById(R.id.iv_cart_msg);
        msgIcon.setOnClickListener(this);
        TextView mMessageSymbol = (TextView) layout.findViewById(R.id.message_symbol);
        payButton = (Button) layout.findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        totalPriceView = (TextView) layout.findViewById(R.id.total_price);
        totalMinusView = (TextView) layout.findViewById(R.id.total_minus);
        chooseAllBox = (CheckBox) layout.findViewById(R.id.choose_all);
        chooseAllBox.setOnClickListener(this);
        specialOfferLayout = (LinearLayout) layout.findViewById(R.id.special_offer);
        titleView = (TextView) layout.findViewById(R.id.title);
        priceLayout = layout.findViewById(R.id.price_layout);
        LinearLayout emptyView = (LinearLayout) layout.findViewById(R.id.empty_black_view);
        emptyView.setClickable(false);
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.warnWithTag(TAG, "black on click");
            }
        });
        /* load data */
        refreshCart();
        /* 标题栏 */
        RelativeLayout titleLayout = (RelativeLayout) layout.findViewById(R.id.cart_title);
        // This empty listener is replaced when setOnClickListener is called again on the same view
        // further down.
        titleLayout.setClickable(false);
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // This is the same cart_title view as titleLayout. Its final listener finishes the
        // activity when the back button is shown, and is null otherwise.
        RelativeLayout cartTitleLayout = (RelativeLayout) layout.findViewById(R.id.cart_title);
        ImageView backButton = (ImageView) layout.findViewById(R.id.car_back);
        OnClickListener clickListener = null;
        if (showBackButton) {
            backButton.setVisibility(View.VISIBLE);
            clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            };
        } else {
            backButton.setVisibility(View.GONE);
        }
        cartTitleLayout.setOnClickListener(clickListener);
    }

    /**
     * Sends the item count under the count extra to receivers of action_refresh_cart_count; 0 is
     * sent when the cart is empty.
     */
    private void sendCartCountBroadcast(int count) {
        context.sendBroadcast(new Intent("action_refresh_cart_count").putExtra(
                "count", count));
    }

    /**
     * Replaces the shown cart with a newly loaded one and switches between the list and empty
     * states. When both old and new carts exist, the new cart's cloneCart is given the old cart
     * and the current state before the field is replaced.
     */
    private void showCart(Cart cart) {
        if (this.cart != null && cart != null) {
            cart.cloneCart(this.cart, state);
        }
        this.cart = cart;
        if (this.cart != null && (this.cart.getCartItemList().size() > 0)) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            loadingView.setCartRecommend(false);
            sendCartCountBroadcast(cart.getTotalNum());
            LogUtils.warnWithTag(TAG, "showCart->mCart.getTotalNum():" + cart.getTotalNum());
            titleView.setText(String.format(context.getString(R.string.total_product), cart.getTotalNum()));
            editButton.setVisibility(View.VISIBLE);
            this.cart.updateChooseAllState(state);
            updateChooseAllState();
        } else {
            // For an empty cart the state is forced back to NORMAL, the edit button is relabelled
            // and the offer area is shown again, so a later load does not start in edit mode.
            if (this.cart != null) {
                this.cart.switchState(State.EDIT);
            }
            editButton.setVisibility(View.GONE);
            loadingView.showFailedRes(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            contentView.setVisibility(View.GONE);
            sendCartCountBroadcast(0);
            state = State.NORMAL;
            editButton.setText(R.string.edit);
            specialOfferLayout.setVisibility(View.VISIBLE);
        }
        // Offer rows are rebound in both cases. Because the rebind goes through handler, it runs
        // after this method returns.
        cartAdapter.notifyDataSetChanged();
        postSpecialOfferBind(false);
    }

    /**
     * Builds one offer row whose checkbox writes straight into the CartSpecialItem and redraws
     * prices. The listener is cleared before setChecked so the initial value does not fire it. The
     * description is filled in with the offer's computed price and its name.
     */
    private View createSpecialOfferView(CartSpecialItem item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.special_offer_item, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.special_offer_check);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isSelected());
        ((CheckBox) view.findViewById(R.id.special_offer_check)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                updatePrice();
            }
        });
        TextView priceDesc = (TextView) view.findViewById(R.id.special_offer_desc);
        SpecialOffer s = (SpecialOffer) item.getMerchandise();
        String desc = String.format(context.getString(R.string.special_offer_desc), s.calculatePrice() + "", s
                .getName());
        priceDesc.setText(desc);
        return view;
    }

    /**
     * Lists rows from one of two cart lists, chosen by state: cart items in NORMAL and edit items
     * in EDIT. With 3 cart items in EDIT, getCount returns the edit list's size, not 3. getCount
     * returns 0 and getItem returns null when the cart or the chosen list is null.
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
            if (state == State.NORMAL) {
                if (cart.getCartItemList() == null) {
                    return 0;
                }
                return cart.getCartItemList().size();
            }
            if (cart.getEditCartItemList() == null) {
                return 0;
            }
            return cart.getEditCartItemList().size();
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
            }
            if (cart.getEditCartItemList() == null) {
                return null;
            }
            return cart.getEditCartItemList().get(position);
        }

        /**
         * The position serves as the id, so ids change whenever rows shift.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with its cached holder when one is given. Each branch re-sets the
         * listeners and visibilities that a recycled row may still carry from its earlier item.
         * NORMAL rows show price, count and stock; EDIT rows show the quantity editor. Both then
         * share the image, name, child rows and reduction label.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cart_goods_item, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.goods_check);
                viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                viewHolder.carLine = (LinearLayout) convertView.findViewById(R.id.car_line);
                viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder.goodsNumber = (TextView) convertView.findViewById(R.id.goods_number);
                viewHolder.goodsFeature = (TextView) convertView.findViewById(R.id.goods_feature);
                viewHolder.unitPrice = (TextView) convertView.findViewById(R.id.unit_price);
                viewHolder.itemTotalPrice = (TextView) convertView.findViewById(R.id.total_price);
                viewHolder.numEditText = (NumEditText) convertView.findViewById(R.id.net_cart_count);
                viewHolder.priceInfoLayout = (RelativeLayout) convertView.findViewById(R.id.price_info_layout);
                viewHolder.childLayout = (LinearLayout) convertView.findViewById(R.id.child);
                View divider = convertView.findViewById(R.id.divider);
                viewHolder.activityText = (TextView) convertView.findViewById(R.id.activity);
                viewHolder.activityLayout = (RelativeLayout) convertView.findViewById(R.id.layout_activity);
                viewHolder.noStockBg = (ImageView) convertView.findViewById(R.id.no_stock_bg);
                viewHolder.noStockText = (TextView) convertView.findViewById(R.id.no_stock);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The list is read directly here, so it must be non-null whenever getCount returned
            // more than 0.
            CartItem item = null;
            if (state == State.NORMAL) {
                item = cart.getCartItemList().get(position);
                viewHolder.priceInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.numEditText.setVisibility(View.GONE);
                viewHolder.goodsNumber.setVisibility(View.VISIBLE);
                viewHolder.goodsNumber.setText(String.format(context.getString(R.string.count), item.getNumber()));
                // The old listener is removed before setChecked so that re-binding a recycled row
                // does not run the previous item's listener.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(item.isSelected());
                final CartItem cartItem = item;

                viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    // Marks the item, shows the spinner until cartCallback reports back, and
                    // redraws the select-all box and the list.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        cartItem.setSelected(isChecked);
                        loadingView.showLoading();
                        cart.updateChooseAllState(state, cartCallback);
                        updateChooseAllState();
                        cartAdapter.notifyDataSetChanged();
                    }
                });
                viewHolder.unitPrice.setText(String.format(context.getString(R.string.sale_price),
                        item.getMerchandise().calculatePrice() + ""));
                viewHolder.itemTotalPrice.setText(String.format(context.getString(R.string.count_price), item
                        .getPrice()
                        + ""));
                viewHolder.carLine.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openProductDetail(cartItem.getMerchandise().getUri());
                    }
                });
                final View itemView = convertView;
                viewHolder.carLine.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showItemPopup(itemView, position);
                        return true;

                    }
                });

                // Out-of-stock rows are disabled and unchecked. Because the new listener is
                // already attached, unchecking a checked box here runs it and clears the item's
                // selection.
                if (!item.isInStock()) {
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.noStockText.setVisibility(View.VISIBLE);
                    viewHolder.noStockBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.noStockText.setVisibility(View.GONE);
                    viewHolder.noStockBg.setVisibility(View.GONE);
                }
            } else {
                viewHolder.priceInfoLayout.setVisibility(View.GONE);
                viewHolder.numEditText.setVisibility(View.VISIBLE);
                viewHolder.goodsNumber.setVisibility(View.GONE);
                // Rows in edit mode must not open details or the popup, so listeners left over
                // from NORMAL binding are removed.
                viewHolder.carLine.setOnClickListener(null);
                viewHolder.carLine.setOnLongClickListener(null);
                EditCartItem editItem = cart.getEditCartItemList().get(position);
                item = editItem.getOriginCartItem();
                viewHolder.numEditText.setNum(item.getNumber());
                // A new listener on each bind ties the plus and minus buttons to this row's edit
                // item, not to the item the recycled view showed before.
                NumberClickListener numberClickListener = new NumberClickListener(editItem);
                viewHolder.numEditText.addButton.setOnClickListener(numberClickListener);
                viewHolder.numEditText.reduceButton.setOnClickListener(numberClickListener);
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(editItem.isSelected());
                viewHolder.checkBox.setEnabled(true);
                viewHolder.noStockText.setVisibility(View.GONE);
                viewHolder.noStockBg.setVisibility(View.GONE);
                viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editItem.setSelected(isChecked);
                        cart.updateChooseAllState(state, cartCallback);
                        updateChooseAllState();
                        cartAdapter.notifyDataSetChanged();
                    }
                });
                viewHolder.unitPrice.setText(String.format(context.getString(R.string.sale_price),
                        item.getMerchandise().calculatePrice() + ""));
            }
            // In both modes, item now refers to the underlying cart item.
            bindItemView(viewHolder, item);

            // Rows whose merchandise carries a reduction show its rule text; other rows hide the
            // label.
            if (item.getMerchandise().isMinus()) {
                viewHolder.activityLayout.setVisibility(View.VISIBLE);
                viewHolder.activityText.setText(item.getMinusRule());
            } else {
                viewHolder.activityLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the row's views, looked up once per inflated row. Inside CartAdapter this name
         * hides the imported dialog ViewHolder; outside it, as in showRemoveDialog, the import is
         * used.
         */
        private class ViewHolder {
            public CheckBox checkBox;
            public ImageView goodsImage;
            public TextView goodsName;
            public TextView goodsNumber;
            public TextView goodsFeature;
            public TextView unitPrice;
            public TextView itemTotalPrice;
            public NumEditText numEditText;
            public RelativeLayout priceInfoLayout;
            public LinearLayout childLayout;
            public TextView activityText;
            public RelativeLayout activityLayout;
            public LinearLayout carLine;
            public ImageView noStockBg;
            public TextView noStockText;
        }

        /**
         * Lets the cart adjust its normal item list before the ListView re-reads counts and rows,
         * so every refresh through this adapter includes that step.
         */
        @Override
        public void notifyDataSetChanged() {
            if (cart != null) {
                cart.adjustNormalCartItem();
            }
            super.notifyDataSetChanged();
        }

    }

    /**
     * Syncs the select-all box with the cart for the current state and sets the bottom bar. In
     * EDIT the price area is hidden and the button reads delete; in NORMAL it reads settlement and
     * prices are redrawn. Needs a non-null cart.
     */
    private void updateChooseAllState() {
        chooseAllBox.setChecked(cart.getChooseAllState(state));
        if (state == State.EDIT) {
            priceLayout.setVisibility(View.INVISIBLE);
            payButton.setText(R.string.delete);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            payButton.setText(R.string.settlement);
            updatePrice();
        }
    }

    /**
     * Asks for confirmation before removing the selected edit items; with none selected it only
     * shows a toast.
     */
    private void showRemoveDialog() {
        if (cart.getSelectedEditCartItem().size() < 1) {
            ToastUtil.showXToast(R.string.no_edit_cartitem_selected, Toast.LENGTH_SHORT);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.remove_cartitem_layout, null);
        // ViewHolder here is the dialog library's content holder wrapping the inflated view.
        DialogPlus.newDialog(context).setContentHolder(new ViewHolder(view)).setCancelable(true).setOnCancelListener(
                new com.orhanobut.dialogplus.OnCancelListener() {

                    @Override
                    public void onCancel(DialogPlus dialog) {

                    }
                }).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

            @Override
            public void onClick(DialogPlus dialog, View view) {
                // Cancel and confirm both fall through to dismiss, while clicks on any other view
                // return early and leave the dialog open. Confirm shows the spinner and starts the
                // removal, whose result comes back through cartCallback.
                switch (view.getId()) {
                    case R.id.cancle:
                        break;
                    case R.id.confirm:
                        loadingView.showLoading();
                        cart.removeCartItems(cartCallback);
                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        }).setFooter(R.layout.remove_cart_item_footer).create().show();
    }

    /**
     * Flips between NORMAL and EDIT. cart.switchState receives the state being left, before the
     * field changes. Offer rows are hidden while editing. The adapter and bottom bar are refreshed
     * last because both read the new state.
     */
    private synchronized void toggleEditState() {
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
        cartAdapter.notifyDataSetChanged();
        updateChooseAllState();
    }

    /**
     * Redraws after the edit list changes. When the list is empty, toggleEditState flips the
     * current state, the empty view is shown and the offers are cleared. The count broadcast and
     * title are refreshed either way.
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
            postSpecialOfferBind(false);
        }
        sendCartCountBroadcast(cart.getTotalNum());
        LogUtils.warnWithTag(TAG, "updateEditPage->mCart.getTotalNum():" + cart.getTotalNum());
        titleView.setText(String.format(context.getString(R.string.total_product), cart.getTotalNum()));
    }

    /**
     * Dispatches the edit button, message icon, pay button and select-all box registered in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_edit:
                // Edit mode cannot be toggled while a request is pending.
                if (!loadingView.isLoading()) {
                    toggleEditState();
                }
                break;
            case R.id.iv_cart_msg:
                Intent msgIntent = new Intent();
                // Guests are sent to InitActivity instead of the message list.
                if (Account.INSTANCE.getLoginStatus()) {
                    msgIntent.setClass(context, MessageActivity.class);
                } else {
                    msgIntent.setClass(context, InitActivity.class);
                }
                context.startActivity(msgIntent);
                break;
            case R.id.pay_button:
                // In edit mode the pay button acts as delete, matching the label set in
                // updateChooseAllState.
                if (state == State.EDIT) {
                    showRemoveDialog();
                } else {
                    goToCheckout();
                }
                break;
            case R.id.choose_all:
                // Select-all applies to whichever list state selects, and the request's result
                // comes back through cartCallback.
                cart.chooseAll(state, cartCallback);
                cartAdapter.notifyDataSetChanged();
                if (state == State.NORMAL) {
                    // Selecting everything in NORMAL waits on the callback, so the spinner shows.
                    // Deselecting everything clears the offers locally and rebinds them.
                    if (cart.getChooseAllState(state)) {
                        loadingView.showLoading();
                    } else {
                        cart.getSpecialOfferList().clear();
                        postSpecialOfferBind(false);
                    }
                    updatePrice();
                }

                break;
        }

    }

    /**
     * The big total is the price minus reductions, and the second line lists both parts. For
     * example, a price of 300.0 with 50.0 off shows 250.0 and the pair 300.0 and 50.0. The float
     * price is widened to double for the subtraction.
     */
    private void updatePrice() {
        float price = cart.calculatePrice();
        double minusPrice = cart.calculateMinusPrice();
        totalPriceView.setText(String.format(context.getString(R.string.price_f), price - minusPrice));
        totalMinusView.setText(String.format(context.getString(R.string.total_price_and_minus_price), price,
                minusPrice));
    }

    /**
     * NORMAL shows cart items and selects them for checkout; EDIT shows edit items for quantity
     * changes and deletion.
     */
    public enum State {
        NORMAL, EDIT
    }

    /**
     * Removing with a null token clears every pending message, so no handler case runs after
     * destruction.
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
     * Undoes the receiver and EventBus registrations made in onCreateView, keeping both paired
     * with the view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
        }
        EventBusUtils.unregister(this);
        LogUtils.infoWithTag(TAG, "onDestroyView");
    }

    public void onEventMainThread(EventInfo event) {
        event.getType();
    }

    /**
     * Rebuilds the child-product and service rows under one cart row and lets out-of-stock parts
     * disable the row's checkbox. Children get their own image, price and count; services use a
     * fixed insurance icon and show a count where the price would be. The container is emptied
     * first because recycled rows still hold their old children.
     */
    private void bindChildItems(final CheckBox checkBox, final LinearLayout container, final CartItem item) {
        container.removeAllViews();
        List<Merchandise> services = item.getMerchandise().getService();
        List<Merchandise> children = item.getMerchandise().getChildren();
        if (children != null && children.size() > 0) {
            for (Merchandise child : children) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.goods_child_item, null);
                ImageView image = (ImageView) layout.findViewById(R.id.goods_image);
                ImageCacheManager.getInstance().displayImage(child.getPic(), image,
                        CommonUtils.getImageOptions(context));
                TextView name = (TextView) layout.findViewById(R.id.goods_name);
                name.setText(child.getName());
                TextView featuresText = (TextView) layout.findViewById(R.id.goods_feature);
                featuresText.setText(child.getFeature());
                TextView price = (TextView) layout.findViewById(R.id.unit_price);
                price.setText(String.format(context.getString(R.string.price), child.calculatePrice() + ""));
                TextView numberText = (TextView) layout.findViewById(R.id.goods_number);
                numberText.setText(String.format(context.getString(R.string.count), child.getNumber()));
                // In NORMAL an out-of-stock child disables and unchecks the parent checkbox and
                // shows the no-stock markers. In EDIT the box stays usable and the markers stay
                // hidden.
                if (!child.isInStock()) {
                    if (state == State.NORMAL) {
                        checkBox.setEnabled(false);
                        checkBox.setChecked(false);
                        layout.findViewById(R.id.no_child_stock).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.child_no_stock_bg).setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setEnabled(true);
                        layout.findViewById(R.id.no_child_stock).setVisibility(View.GONE);
                        layout.findViewById(R.id.child_no_stock_bg).setVisibility(View.GONE);
                    }

                } else {
                    // An in-stock child never re-enables a box that is already disabled. So an
                    // out-of-stock parent from getView, or one earlier out-of-stock child, keeps
                    // the row disabled whatever later children hold.
                    if (checkBox.isEnabled()) {
                        if (state == State.NORMAL) {
                            checkBox.setEnabled(true);
                        }
                        layout.findViewById(R.id.no_child_stock).setVisibility(View.GONE);
                    } else {
                        layout.findViewById(R.id.no_child_stock).setVisibility(View.GONE);
                    }
                    layout.findViewById(R.id.child_no_stock_bg).setVisibility(View.GONE);
                }

                container.addView(layout);
            }
        }
        if (services != null && services.size() > 0) {
            for (Merchandise child : services) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.goods_child_item, null);
                ImageView image = (ImageView) layout.findViewById(R.id.goods_image);
                image.setImageResource(R.drawable.ns_insurance);
                TextView name = (TextView) layout.findViewById(R.id.goods_name);
                name.setText(child.getName());
                TextView featuresText = (TextView) layout.findViewById(R.id.goods_feature);
                featuresText.setText(child.getFeature());
                TextView count = (TextView) layout.findViewById(R.id.unit_price);
                count.setText(String.format(context.getString(R.string.count_x), child.getNumber()));
                // Unlike a child, an out-of-stock service shows its no-stock markers in both
                // states.
                if (!child.isInStock()) {
                    if (state == State.NORMAL) {
                        checkBox.setEnabled(false);
                        checkBox.setChecked(false);

                    } else {
                        checkBox.setEnabled(true);
                    }
                    layout.findViewById(R.id.no_child_stock).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.child_no_stock_bg).setVisibility(View.VISIBLE);
                } else {
                    if (checkBox.isEnabled()) {
                        if (state == State.NORMAL) {
                            checkBox.setEnabled(true);
                        }

                        layout.findViewById(R.id.no_child_stock).setVisibility(View.GONE);
                    } else {
                        layout.findViewById(R.id.no_child_stock).setVisibility(View.GONE);
                    }
                    layout.findViewById(R.id.child_no_stock_bg).setVisibility(View.GONE);
                }
                container.addView(layout);
            }
        }
    }

    /**
     * Fills the parts both modes share: image, name, features, a trailing insurance icon when the
     * product has services, and the child rows. setBounds is needed because setCompoundDrawables
     * uses the drawable's bounds as they are.
     */
    private void bindItemView(final CartAdapter.ViewHolder holder, final CartItem item) {
        ImageCacheManager.getInstance().displayImage(item.getMerchandise().getPic(), holder.goodsImage,
                CommonUtils.getImageOptions(context));
        holder.goodsName.setText(item.getMerchandise().getName());
        holder.goodsFeature.setText(item.getMerchandise().getFeature());
        if (item.getMerchandise().hasService()) {
            Drawable drawable = ResourceUtil.getDrawable(context, R.drawable.ns_insurance_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.goodsName
                    .setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.ns_6_dp));
            holder.goodsName.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.goodsName.setCompoundDrawables(null, null, null, null);
        }
        // Child rows are bound even when the layout is hidden; the detail click is added only when
        // the layout is visible.
        holder.childLayout.setVisibility(item.getMerchandise().hasChildren() ? View.VISIBLE : View.GONE);
        bindChildItems(holder.checkBox, holder.childLayout, item);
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
     * 打开商品详情页面
     * 
     * @param uri
     */
    private void openProductDetail(String uri) {
        // Items without a uri do nothing on click.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("title", context.getString(R.string.product_detail));
        intent.putExtra("load_url", uri);
        context.startActivity(intent);
    }

    /**
     * Routes offer rebinding through handler so it runs on the handler's looper, after any
     * messages queued before it. Passing true clears the offers instead of drawing them.
     */
    private void postSpecialOfferBind(boolean panic) {
        handler.obtainMessage(HANDLE_BIND_SPECIAL_OFFER, panic).sendToTarget();
    }

    /**
     * Checkout needs at least one selected cart item; creating the order is left to the cart.
     */
    private void goToCheckout() {
        if (cart.getSelectedCartItem().size() < 1) {
            ToastUtil.showXToast(R.string.no_cartitem_selected, Toast.LENGTH_SHORT);
            return;
        }
        cart.createOrder(context);
    }

    /**
     * Opens a delete or move-to-collection menu over a NORMAL row. position indexes the cart item
     * list, matching the NORMAL branch of getView that installs the long-click.
     */
    private void showItemPopup(View anchor, final int position) {
        final CartItem item = cart.getCartItemList().get(position);
        View popView = LayoutInflater.from(context).inflate(R.layout.cart_pop_window, null, false);
        TextView delectCart = (TextView) popView.findViewById(R.id.cart_delect);
        TextView lookCollection = (TextView) popView.findViewById(R.id.move_to_collector);
        GradientDrawable drawable1 = (GradientDrawable) delectCart.getBackground();
        drawable1.setColor(Color.WHITE);
        GradientDrawable drawable2 = (GradientDrawable) lookCollection.getBackground();
        drawable2.setColor(Color.RED);
        final PopupWindow popupWindow;
        // A taller window is used when the item has a nonzero minus id and isTop is true;
        // PopupWindow takes these sizes in pixels.
        if ((item.getMinusId() != 0) && item.isTop()) {
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, 400, true);
        } else {
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, 280, true);
        }
        // The interceptor returns false, so touches are not consumed here and reach the window as
        // usual.
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A background drawable is set so the focusable window can be dismissed by touches outside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        // The window is placed at the row's top-left screen corner, so the menu covers the row.
        int popupX = anchorLocation[0];
        int popupY = anchorLocation[1];
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        delectCart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both actions pass cartCallback and dismiss the menu at once, without waiting for
                // the result.
                cart.delectCart(item, cartCallback);
                popupWindow.dismiss();
            }
        });

        lookCollection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cart.moveToCollector(item, cartCallback);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reloads each time the page becomes visible to a signed-in user. getView is null before
     * onCreateView, when initViews has not yet run and refreshCart would reach null views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            if (Account.INSTANCE.getLoginStatus()) {
                refreshCart();
            }
        }
    }

    /**
     * Handles the plus and minus buttons of one edit row. A step the item does not allow returns
     * without a request. Otherwise the spinner shows, the local number changes, and
     * cart.updateCartItem sends it, with the result coming back through cartCallback.
     */
    private class NumberClickListener implements OnClickListener {

        private EditCartItem item;

        public NumberClickListener(EditCartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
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
                    // Any other view id is ignored, so no update is sent.
                    return;
            }
            cart.updateCartItem(item, cartCallback);
        }

    }
}
