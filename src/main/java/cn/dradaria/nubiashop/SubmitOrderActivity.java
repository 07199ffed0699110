/*
 * Runs the order-confirmation screen. On creation it picks one of three checkout requests through
 * SaleService: the plain one, the subsidy one or the recycle one. Every reply to orderCallback
 * becomes a Message for OrderHandler, which runs on the main looper, hides the loading view, and
 * then fills the screen, shows an error, or moves on after submission. The bind methods read the
 * checkout result and the mutable order parameters held in the shared OrderDataManager, and they
 * fill the address, payment, invoice, product, price and subsidy sections. Coupon, bean and
 * voucher choices change those parameters and call changeOrderAmount, whose reply rebinds prices;
 * onDestroy resets the shared parameters so they start blank for the next order.
 */
package cn.dradaria.nubiashop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.adapter.DanDetailChildAdapter;
import cn.dradaria.nubiashop.adapter.GuobuAdapter;
import cn.dradaria.nubiashop.adapter.OrderImageAdapter;
import cn.dradaria.nubiashop.adapter.XiaOrderDetailAdapter1;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.KeziSubmitParam;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.model.SubsidyModel;
import cn.dradaria.nubiashop.model.SubsidyTip;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;

import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so the section layouts and the submit button registered
 * in findViews all go through the single onClick switch below.
 */
public class SubmitOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = SubmitOrderActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the login,
     * payment, invoice and address codes.
     */
    private static final int REQUEST_PAYMETHOD = 1;
    private static final int REQUEST_ADDRESS = 2;
    private static final int REQUEST_BILLINFO = 3;
    private static final int REQUEST_COUPON_LIST = 4;
    private static final int REQUEST_LOGIN = 120;

    /**
     * Message codes posted to OrderHandler by orderCallback and onEventMainThread.
     * MSG_GETORDERCOUPON_SUCCESS and MSG_CHANGEORDEREMPTY are also handed to bindPriceInfo as its
     * type, so their values matter: 11 selects the coupon-summary branch, while 5 matches neither
     * branch.
     */
    private static final int MSG_REQDATA_SUCCESS = 0;
    private static final int MSG_REQDATA_ERROR = 1;
    private static final int MSG_SUBMITORDER_SUCCESS = 3;
    private static final int MSG_CHECKOUT_FAIL = 4;
    private static final int MSG_GETORDERCOUPON_SUCCESS = 5;
    private static final int MSG_CHANGEORDERAMOUNT_ERROR = 7;
    private static final int MSG_SUBMITORDER_ERROR = 8;
    private static final int MSG_GETORDERCOUPON_ERROR = 9;
    private static final int MSG_CHANGEORDEREMPTY = 11;

    private TextView totalMoneyText;//总价
    private TextView costsText;//优惠
    private Button submitButton;

    //收件人
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;//地址
    private TextView addressBottomText;//配送至
    private TextView payText;
    private TextView shippingTimeText;
    private TextView billMessageText;//发票
    private TextView couponTipText;
    private TextView useBeansText;
    private TextView useVouchersText;
    private RelativeLayout contentLayout;
    private LinearLayout couponContainer;
    private RelativeLayout billTypeLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout goodsLayout;
    private RelativeLayout payLayout;
    private LinearLayout priceShowLayout;
    private RelativeLayout multiGoodsLayout;
    private TextView goodsCountText;//同一订单多个商品
    private ImageView phoneImage;//单个订单
    private TextView phoneName;
    private TextView phoneFeature;
    private TextView phoneNumber;
    private TextView phonePrice;
    private RelativeLayout taoLayout;
    private LinearLayout singleGoodsLayout;
    private RecyclerView zengRecycler;
    private LinearLayout zengLayout;
    private ImageView taoArrow;
    private TextView taoText;
    private RecyclerView childRecycler;
    private View splitView;
    public RecyclerView imageRecycler;

    private LoadingView loadingView;

    private CheckBox beanSwitch;
    private CheckBox voucherSwitch;
    /**
     * Assigned only in OrderHandler on MSG_REQDATA_SUCCESS, from SaleService's data manager. It
     * stays null until the first checkout succeeds, which is why the binders and checkedListener
     * check it. Its param object is shared with SaleService and is changed in place by this
     * screen.
     */
    private OrderDataManager dataManager;
    /**
     * Taken from the cartParam extra and sent unchanged with every checkout request;
     * getStringExtra leaves it null when the extra is absent.
     */
    private String cartParam = "";
    /**
     * The is_cart extra, 0 when absent, sent as text with each submit call.
     */
    private int cartFlag;
    /**
     * Sent with every checkout request; onCreate accepts it as either an int or a numeric string
     * extra.
     */
    private int buyFrom;
    private LayoutInflater inflater;
    /**
     * Created in onCreate before any request goes out, because every orderCallback method posts to
     * it.
     */
    private OrderHandler handler;
    /**
     * Optional kezi_item extra; when it carries extra data, commitOrder turns that into JSON and
     * sends it with the order.
     */
    KeziSubmitParam keziParam;
    private LinearLayout guobuLayout;
    private RecyclerView guobuRecycler;
    private View guobuSplitView;
    GuobuAdapter guobuAdapter;
    /**
     * Any non-empty value from the isSubsidy extra switches checkout, address handling, resume and
     * submit to the subsidy path; onDestroy blanks it.
     */
    public String isSubsidy;
    /**
     * Subsidy category code from the intent, passed along with every subsidy checkout and the
     * subsidy submit.
     */
    public String subCode = "";
    /**
     * Both flags are recomputed by bindSubsidy from each checkout result. Together they decide
     * whether commitOrder uses the subsidy submit and whether onClick blocks the invoice screen.
     */
    public boolean canSubsidy;
    public boolean subsidyApplicable;

    /**
     * A non-empty recycleId, together with the three booking fields below, selects the recycle
     * checkout, recycle repricing and recycle submit, unless the subsidy path already applies.
     */
    public String recycleId;//回收id
    public String recycleTime;//预约时间
    public String recyclePhone;//联系电话
    public String recycleUserName;//联系人
    /**
     * Stored after an address is chosen in the subsidy flow, so that onResume can rerun the
     * subsidy checkout for that address; 0 means no address yet and is sent as an empty string.
     */
    public int shippingAddressId;

    /**
     * Called from OrderHandler after each successful checkout. Because bindPriceInfo(10) applies
     * the best coupon and asks the server to reprice, the price section is bound again when that
     * reply arrives.
     */
    private void refreshAll() {
        bindReceiptAddress();
        bindPayInfo();
        bindBillInfo();
        bindProductFragment();
        bindPriceInfo(10);
        bindProductInfo();
        bindSubsidy();
    }

    /**
     * Hides the invoice row when the checkout result allows no receipt (0 or below) and shows the
     * current receipt name. It also reruns when the invoice screen returns, so it reflects
     * whatever that screen stored in the param.
     */
    private void bindBillInfo() {
        dataManager.getResult().getApkInfo().getSubsidy_tip();
        if (dataManager == null)
            return;
        if (dataManager.getResult().getApkInfo().getReceipt().getAllowReceipt() <= 0) {
            // 没有发票
            billTypeLayout.setVisibility(View.GONE);
        }
        billMessageText.setText(dataManager.getParam().getReceiptName());
    }

    /**
     * Empty names leave the previous text in place instead of clearing the row, so a payment or
     * shipping time shown earlier stays visible.
     */
    private void bindPayInfo() {
        if (dataManager == null)
            return;

        String payName = dataManager.getPayName();
        if (!TextUtils.isEmpty(payName)) {
            payText.setText(payName);
        }

        String shippingTimeName = dataManager.getShippingTimeName();
        if (!TextUtils.isEmpty(shippingTimeName)) {
            shippingTimeText.setText(shippingTimeName);
        }
    }

    /**
     * The type chooses how the coupon row is treated. Type 10, from refreshAll, auto-applies the
     * best coupon and reprices. Type 11, from MSG_CHANGEORDEREMPTY, shows the applied saving or
     * the count of available coupons. Any other type, such as 5 from MSG_GETORDERCOUPON_SUCCESS,
     * leaves the coupon text untouched. Every type then rewrites the bean and voucher lines, the
     * price breakdown, the total and the discount from the current param values.
     */
    private void bindPriceInfo(int type) {
        float couponAmount = dataManager.getParam().getCouponAmount();
        float orderAmount = dataManager.getParam().getOrderAmount();
        int userCredit = dataManager.getParam().getUserCredit();
        float creditAmount = dataManager.getParam().getCreditAmount();
        float voucher = dataManager.getParam().getVoucher();
        List<CheckoutOrder.CouponsInfo> coupons = dataManager.getResult().getApkInfo().getCoupons();
        // Auto-applying the highest coupon writes its serial into the shared param, so the
        // changeOrderAmount call just below reprices the order with it.
        if (type == 10) {
            if (coupons == null || coupons.size() == 0) {
                setCouponText("无可用", getResources().getColor(R.color.color_black_54));
            } else {
                CheckoutOrder.CouponsInfo bestCoupon = pickBestCoupon(coupons);
                if (bestCoupon != null) {
                    // commitOrder and onSubmitClick check for the 省 prefix written here to tell
                    // that a coupon is applied. Text without it, such as 无可用, counts as no coupon.
                    setCouponText("省￥"+CommonUtils.formatPriceNoZeros(bestCoupon.getCouponValue()), Color.RED);
                    dataManager.getParam().setCouponSn(bestCoupon.getCouponSn());
                } else {
                    setCouponText("无可用", getResources().getColor(R.color.color_black_54));
                }
            }
            // changeOrderAmount runs before syncSwitchStates, so this request carries the switch
            // states left by the layout or an earlier bind. syncSwitchStates then calls
            // setChecked, which fires checkedListener for each switch whose state actually
            // changes, and each firing sends a further reprice.
            changeOrderAmount();
            syncSwitchStates();
        } else if (type == 11) {
            if (couponAmount > 0.0f) {
                setCouponText("省￥"+CommonUtils.formatPriceNoZeros(couponAmount), Color.RED);
            } else {
                // Example: no applied amount and three coupons show 3张可用 in red; a null coupon
                // list shows 0张可用.
                setCouponText((coupons == null ? 0 : coupons.size()) + "张可用", Color.RED);
            }
        }

        // The bean format string takes the credit count and its money value; the voucher format
        // string takes only the voucher amount.
        String string = getResources().getString(R.string.use_bean_this_time, userCredit, CommonUtils.formatPriceNoZeros(creditAmount));
        useBeansText.setText(string);
        String str = getResources().getString(R.string.use_vouchers_this_time, CommonUtils.formatPriceNoZeros(voucher));
        useVouchersText.setText(str);
        List<CheckoutOrder.PriceShow> priceShow = dataManager.getResult().getApkInfo().getApkOrderAmountInfo().getPriceShow();
        // The breakdown is rebuilt from scratch each time: old rows are removed, then one row is
        // inflated per entry that is non-null and has a non-empty title.
        if (priceShow != null && priceShow.size() != 0) {

            priceShowLayout.setVisibility(View.VISIBLE);
            priceShowLayout.removeAllViews();
            for (CheckoutOrder.PriceShow showdata : priceShow) {
                if (showdata == null) {
                    continue;
                }
                String title = showdata.getTitle();
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // The order-total entry is skipped because the total is shown separately in
                // totalMoneyText.
                if (title.equals(getString(R.string.order_total))) {
                    continue;
                }
                // Inflated without a parent, so the row only gets LinearLayout parameters once
                // addView supplies them; that is why the right gravity is set after adding.
                View view = inflater.inflate(R.layout.product_price_show, null);
                TextView showname = (TextView) view.findViewById(R.id.price_showname);
                TextView value = (TextView) view.findViewById(R.id.price_value);
                showname.setText(title);

                String content = showdata.getValue();
                if (!TextUtils.isEmpty(content)) {
                    value.setText(CommonUtils.trimZeroSuffix(content));
                }
                priceShowLayout.addView(view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                params.gravity = Gravity.RIGHT;
            }
        } else {
            priceShowLayout.setVisibility(View.GONE);
        }

        // Both the total and the discount go through formatPriceNoZeros; the discount line is
        // hidden only when the formatted value equals exactly "0".
        String totalValue = CommonUtils.formatPriceNoZeros(orderAmount);
        totalMoneyText.setText(getString(R.string.price, String.valueOf(totalValue)));

        String value = CommonUtils.formatPriceNoZeros(dataManager.getParam().getDiscountAmount());
        if (value.equals("0")) {
            costsText.setVisibility(View.GONE);
        } else {
            costsText.setVisibility(View.VISIBLE);
            costsText.setText(getString(R.string.tx_costs, String.valueOf(value)));
        }

    }

    /**
     * Replaces any fragment in goods_layout with a new ProductListFragment that receives the
     * products as an array under productList. commitAllowingStateLoss lets the commit go ahead
     * even if it runs after the activity saved its state, which can happen because binding is
     * driven by asynchronous replies.
     */
    private void bindProductFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.goods_layout);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        if (dataManager == null || dataManager.getResult() == null || dataManager.getProductions() == null)
            return;
        List<Production> productList = dataManager.getProductions();
        Fragment newFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("productList", productList.toArray());
        newFragment.setArguments(bundle);
        transaction.add(R.id.goods_layout, newFragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Chooses between the two product layouts. With no product info both are hidden. More than one
     * product shows a horizontal image strip and a count, both opening the detail dialog. Exactly
     * one product shows its image, name, features, line price, quantity and child items.
     */
    private void bindProductInfo() {
        if (dataManager == null || dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null
                || dataManager.getResult().getApkInfo().getApkProductInfo() == null || dataManager.getResult().getApkInfo().getApkProductInfo().size() == 0) {
            multiGoodsLayout.setVisibility(View.GONE);
            singleGoodsLayout.setVisibility(View.GONE);

            return;
        }
        List<CheckoutOrder.CheckoutProductInfo> productInfos = dataManager.getResult().getApkInfo().getApkProductInfo();
        int size = productInfos.size();
        if (size > 1) { //同一订单包含多个商品
            multiGoodsLayout.setVisibility(View.VISIBLE);
            singleGoodsLayout.setVisibility(View.GONE);
            setupImageList(productInfos);
            // Example: three products give 共3件.
            goodsCountText.setText("共" + size + "件");
            multiGoodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productInfos == null | productInfos.size() == 0)
                        return;
                    showOrderDetailDialog(productInfos);
                }
            });
        } else { //单个订单
            multiGoodsLayout.setVisibility(View.GONE);
            singleGoodsLayout.setVisibility(View.VISIBLE);
            CheckoutOrder.CheckoutProductInfo productInfo = productInfos.get(0);
            String  image = productInfo.getImage();
            if (!TextUtils.isEmpty(image)) {
                ImageCacheManager.getInstance().displayImage(image, phoneImage, CommonUtils.getImageOptions(AppContext.getContext()));
            }
            phoneName.setText(CommonUtils.removeBracketContent(productInfo.getProductName()));
            // Spec and color are joined with one space, or either is shown alone. Example: spec
            // 8GB+256GB and color Black give 8GB+256GB Black; when both are empty the feature line
            // is hidden.
            boolean spec_value_empty = false;
            boolean color_empty = false;
            String feature = "";
            if (TextUtils.isEmpty(productInfo.getSpecValue())) {
                spec_value_empty = true;
            } else {
                feature = productInfo.getSpecValue();
            }
            if (TextUtils.isEmpty(productInfo.getColor_name())) {
                color_empty = true;
            } else {
                if (!TextUtils.isEmpty(feature)) {
                    feature = feature + " " + productInfo.getColor_name();
                } else {
                    feature = productInfo.getColor_name();
                }
            }
            if (spec_value_empty && color_empty) {
                phoneFeature.setVisibility(View.GONE);
            } else {
                phoneFeature.setVisibility(View.VISIBLE);
                phoneFeature.setText(feature);
            }
            // The shown price is unit price times quantity. Example: 1999 with quantity 2 is
            // formatted from 3998.
            String value = CommonUtils.formatPriceNoZeros(productInfo.getPrice() * productInfo.getNumber());
            phonePrice.setText(getString(R.string.price, String.valueOf(value)));

            String num = String.format(getResources().getString(R.string.product_numner), productInfo.getNumber() + "");
            phoneNumber.setText(num);

            // With no child items every child view is hidden and binding stops here. Otherwise the
            // loop below drops null entries and sorts the rest into gifts and package items.
            List<CheckoutOrder.ChildrenInfo> childrenInfos = productInfo.getChildrenInfos();
            if (childrenInfos == null || childrenInfos.size() == 0) {
                taoLayout.setVisibility(View.GONE);
                zengLayout.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                childRecycler.setVisibility(View.GONE);
                return;
            }

            ArrayList<CheckoutOrder.ChildrenInfo> taoList = new ArrayList<>();
            ArrayList<CheckoutOrder.ChildrenInfo> zengList = new ArrayList<>();
            for (CheckoutOrder.ChildrenInfo childrenInfo : childrenInfos) {
                if (childrenInfo == null) {
                    continue;
                }
                //手机选套装
                if (childrenInfo.getProductId() == 0) {//productId=0表示赠品
                    zengList.add(childrenInfo);
                } else {
                    taoList.add(childrenInfo);
                }
            }

            // Package items get their own adapter. While taoExpanded is true the list and its
            // divider stay hidden; each tap on the header flips taoExpanded and swaps the arrow
            // between the up and down drawables.
            if (taoList.size() > 0) {
                taoLayout.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.VISIBLE);
                childRecycler.setVisibility(View.VISIBLE);
                DanDetailChildAdapter adapter = new DanDetailChildAdapter(this);
                adapter.setItems(taoList);
                LinearLayoutManager manage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                childRecycler.setLayoutManager(manage);
                childRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // taoExpanded starts true, so the package list first appears collapsed and keeps
                // its last toggled state across rebinds of this screen.
                if (taoExpanded) {
                    splitView.setVisibility(View.GONE);
                    childRecycler.setVisibility(View.GONE);
                }
                // Example: two package items fill tx_tz_shop with 2.
                String str = getResources().getString(R.string.tx_tz_shop, taoList.size());
                taoText.setText(str);
                taoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taoExpanded = !taoExpanded ;
                        if (taoExpanded ) {
                            taoArrow.setImageDrawable(getDrawable(R.drawable.iv_up1));
                            splitView.setVisibility(View.GONE);
                            childRecycler.setVisibility(View.GONE);
                        } else {
                            taoArrow.setImageDrawable(getDrawable(R.drawable.iv_down1));
                            splitView.setVisibility(View.VISIBLE);
                            childRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                taoLayout.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                childRecycler.setVisibility(View.GONE);
            }

            if (zengList.size() > 0) {
                zengLayout.setVisibility(View.VISIBLE);
                DanDetailChildAdapter adapter = new DanDetailChildAdapter(this);
                adapter.setItems(zengList);
                // showGift is set only on this adapter, which separates the gift list from the
                // package adapter built above.
                adapter.showGift = true;
                LinearLayoutManager manage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                zengRecycler.setLayoutManager(manage);
                zengRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                zengLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A shipping address id of 0 means none is chosen: name and phone are hidden and the address
     * line becomes a larger, bold prompt. Any other id shows the contact details and repeats the
     * address in the bottom bar after the deliver-to prefix.
     */
    private void bindReceiptAddress() {
        LogUtils.debugWithTag(TAG, "bindViewReceiptAddress");
        if (dataManager == null || dataManager.getParam() == null) {
            LogUtils.warnWithTag(TAG, "mData == null");
            return;
        }

        if (dataManager.getParam().getShippingAddress() != 0) {
            nameText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            nameText.setText(dataManager.getParam().getAddressName());
            phoneText.setText(dataManager.getParam().getAddressPhone());
            addressText.setText(dataManager.getParam().getAddressDetail());
            addressBottomText.setText(getString(R.string.tx_deliver_to)+dataManager.getParam().getAddressDetail());
            addressText.setTextSize(12);
            addressText.getPaint().setFakeBoldText(false);
        } else {
            nameText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            addressText.setText(R.string.add_address);
            addressText.setTextSize(17);
            addressText.getPaint().setFakeBoldText(true);
        }

    }

    /**
     * The login screen returns under REQUEST_LOGIN, where onActivityResult either finishes this
     * screen or reruns the matching checkout.
     */
    private void goLogin() {
        Intent it = new Intent(this, InitActivity.class);
        startActivityForResult(it, REQUEST_LOGIN);
    }

    /**
     * Refuses to submit when the coupon container is visible but no coupon serial is set, or when
     * no address is chosen. Otherwise it builds the flags and sends the subsidy, plain or recycle
     * submit, and each replies through orderCallback.
     */
    private void commitOrder() {
        if (couponContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(dataManager.getParam().getCouponSn())) {
            ToastUtil.showXToast(R.string.add_coupoun, Toast.LENGTH_SHORT);
        } else {
            if (dataManager.getParam().getShippingAddress() != 0) {
                int allowReceipt = 0;
                // allowReceipt becomes 1 when a coupon is applied (the coupon text holds 省) or
                // when either switch is on. Example: no coupon, beans on with 200 credits and
                // vouchers off give allowReceipt 1, isUsedCredit 200 and creditAmount "0".
                if (couponTipText.getText().toString().contains("省")) {
                    allowReceipt = 1;
                }
                int isUsedCredit = 0;
                if (beanSwitch.isChecked()) {
                    isUsedCredit = dataManager.getParam().getUserCredit();
                    allowReceipt = 1;
                }
                String creditAmount = "0";
                if (voucherSwitch.isChecked()) {
                    // The voucher amount is sent as the float's string form, for example 10.0.
                    creditAmount = dataManager.getParam().getVoucher() + "";
                    allowReceipt = 1;
                }

                showLoading();
                String extra = "";
                // A failure to serialise is only printed, and the order then goes out with an
                // empty extra string.
                if (keziParam != null && keziParam.extra != null) {
                    try {
                        extra = AppContext.getGson().toJson(keziParam.extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The subsidy submit needs both a subsidy intent and bindSubsidy having marked the
                // subsidy applicable. Failing that, a non-empty recycleId chooses the recycle
                // submit and an empty one the plain submit.
                if (!TextUtils.isEmpty(isSubsidy) && subsidyApplicable) {
                    SaleService.INSTANCE.commitOrderGuobu(orderCallback, allowReceipt, isUsedCredit, creditAmount, Account.INSTANCE.getTokenId(),
                            cartFlag + "", extra, subsidyApplicable ? 1 : 0, subCode);
                } else if (TextUtils.isEmpty(recycleId)) {
                    SaleService.INSTANCE.commitOrder(orderCallback, allowReceipt, isUsedCredit, creditAmount, Account.INSTANCE.getTokenId(),
                            cartFlag + "", extra);
                } else {
                    SaleService.INSTANCE.commitOrderRecycle(orderCallback, allowReceipt, isUsedCredit, creditAmount, Account.INSTANCE.getTokenId(),
                            cartFlag + "", extra,recycleId,recycleTime,recyclePhone,recycleUserName);
                }

            } else {
                ToastUtil.showXToast(R.string.no_address, Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Looks up the views and connects the five section layouts and the submit button to onClick,
     * and both switches to checkedListener. It must run before any checkout, because showLoading
     * and hideLoading use loadingView.
     */
    private void findViews() {
        RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        setTitle(R.string.submit_order);

        //总价
        totalMoneyText = (TextView) findViewById(R.id.total_money);
        //优惠
        costsText = (TextView) findViewById(R.id.tv_costs);
        //提交
        submitButton = (Button) findViewById(R.id.submit_order);

        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone);
        addressText = (TextView) findViewById(R.id.address);
        addressBottomText = (TextView) findViewById(R.id.tv_address_bottom);
        payText = (TextView) findViewById(R.id.pay_text);
        shippingTimeText = (TextView) findViewById(R.id.shipping_time);
        billMessageText = (TextView) findViewById(R.id.bill_message);
        couponTipText = (TextView) findViewById(R.id.coupon_tip);
        useBeansText = (TextView) findViewById(R.id.use_cowbeans_spec);
        useVouchersText = (TextView) findViewById(R.id.use_vouchers_spec);

        contentLayout = (RelativeLayout) findViewById(R.id.content);

        beanSwitch = (CheckBox) findViewById(R.id.cowbean_switch);
        voucherSwitch = (CheckBox) findViewById(R.id.vouchers_switch);
        beanSwitch.setOnCheckedChangeListener(checkedListener);
        voucherSwitch.setOnCheckedChangeListener(checkedListener);

        couponContainer = (LinearLayout) findViewById(R.id.coupon_fragment_container);
        billTypeLayout = (RelativeLayout) findViewById(R.id.bill_type);
        couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
        RelativeLayout cowbeansLayout = (RelativeLayout) findViewById(R.id.cowbeans_layout);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        goodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        priceShowLayout = (LinearLayout) findViewById(R.id.price_show);
        LinearLayout kezi = (LinearLayout) findViewById(R.id.kezi_ll);
        TextView keziTv = (TextView) findViewById(R.id.tv_kezi);
        TextView fontTv = (TextView) findViewById(R.id.tv_font);
        TextView secretTv = (TextView) findViewById(R.id.tv_secret);

        multiGoodsLayout = (RelativeLayout) findViewById(R.id.rl_duo);
        RelativeLayout singleGoodsLayout1 = (RelativeLayout) findViewById(R.id.rl_one);
        goodsCountText = (TextView) findViewById(R.id.tv_all_num);
        ImageView image1 = (ImageView) findViewById(R.id.phone_image1);
        ImageView image2 = (ImageView) findViewById(R.id.phone_image2);

        singleGoodsLayout = (LinearLayout) findViewById(R.id.ll_one);
        phoneImage = (ImageView) findViewById(R.id.phone_image);
        phoneName = (TextView) findViewById(R.id.phone_name);
        phoneFeature = (TextView) findViewById(R.id.phone_feature);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        phonePrice = (TextView) findViewById(R.id.phone_price);

        taoLayout = (RelativeLayout) findViewById(R.id.ll_tao);
        splitView = findViewById(R.id.view_splite);
        childRecycler = (RecyclerView) findViewById(R.id.rv_child);

        zengLayout = (LinearLayout) findViewById(R.id.zeng_ll);
        taoArrow = (ImageView) findViewById(R.id.iv_tao);
        taoText = (TextView) findViewById(R.id.tv_tao);
        zengRecycler = (RecyclerView) findViewById(R.id.rv_child1);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_img);

        guobuLayout = (LinearLayout) findViewById(R.id.guobu_ll);
        guobuRecycler = (RecyclerView) findViewById(R.id.guobu_rv);
        guobuSplitView = findViewById(R.id.guobu_view);

        billTypeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);
    }

    /**
     * The three checkout methods share one shape. Without a login they open the login screen;
     * otherwise they show loading and send buyFrom, cartParam and the token, and the reply arrives
     * through orderCallback.
     */
    private void checkout() {
        if (!Account.INSTANCE.getLoginStatus()) {
            goLogin();
        } else {
            showLoading();
            LogUtils.warnWithTag(TAG, "mCartParam:" + cartParam);
            LogUtils.warnWithTag(TAG, "mBuyFrom:" + buyFrom);
            SaleService.INSTANCE.checkoutOut(orderCallback, buyFrom, cartParam, Account.INSTANCE.getTokenId());
        }
    }

    /**
     * Adds the subsidy flag, an address id and the category code. The address id is empty until an
     * address has been chosen.
     */
    private void checkoutGuobu(String issubsidy, String address_id, String subCode) {
        if (!Account.INSTANCE.getLoginStatus()) {
            goLogin();
        } else {
            showLoading();
            LogUtils.warnWithTag(TAG, "mCartParam:" + cartParam);
            LogUtils.warnWithTag(TAG, "mBuyFrom:" + buyFrom);
            SaleService.INSTANCE.checkGuobuoutOut(orderCallback, buyFrom, cartParam, Account.INSTANCE.getTokenId(), issubsidy, address_id, subCode);
        }
    }

    /**
     * Adds the recycle booking fields that onCreate read from the intent.
     */
    private void checkoutRecycle(String recycleId, String recycleTime, String recyclePhone, String recycleUserName) {
        if (!Account.INSTANCE.getLoginStatus()) {
            goLogin();
        } else {
            showLoading();
            LogUtils.warnWithTag(TAG, "mCartParam:" + cartParam);
            LogUtils.warnWithTag(TAG, "mBuyFrom:" + buyFrom);
            SaleService.INSTANCE.checkRecycle(orderCallback, buyFrom, cartParam, Account.INSTANCE.getTokenId(), recycleId, recycleTime, recyclePhone, recycleUserName);
        }
    }

    private void setCouponText(String text, int color) {
        couponTipText.setText(text);
        couponTipText.setTextColor(color);
    }

    /**
     * Collects one image URL per product, in list order. Tapping an image or the strip itself
     * opens the same product detail dialog.
     */
    private void setupImageList(List<CheckoutOrder.CheckoutProductInfo> productInfos) {
        ArrayList<String> imgs = new ArrayList<>();
        for (CheckoutOrder.CheckoutProductInfo info : productInfos) {
            imgs.add(info.getImage());
        }
        OrderImageAdapter adapter = new OrderImageAdapter(this);
        adapter.setOnImageClickListener(new OrderImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                showOrderDetailDialog(productInfos);
            }
        });
        adapter.setImages(imgs);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(manager);
        imageRecycler.setAdapter(adapter);
        imageRecycler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderDetailDialog(productInfos);
            }
        });
    }

    /**
     * First checks that SaleService still holds order data. If coupons are available but none is
     * applied, it shows a bottom dialog instead of submitting at once.
     */
    private void onSubmitClick() {
        if (SaleService.INSTANCE.getDataManager() == null) {
            ToastUtil.showXToast(R.string.server_data_error, Toast.LENGTH_SHORT);
            return;
        }
        int couponCount = 0;
        if (dataManager.getResult().getApkInfo().getCoupons() != null) {
            couponCount = dataManager.getResult().getApkInfo().getCoupons().size();
        }
        // Example: five coupons with the text 5张可用 bring up the dialog; 省￥20 goes straight to
        // commitOrder. In the dialog, cancle submits anyway and confirm opens the coupon list.
        if (couponCount > 0 && !couponTipText.getText().toString().contains("省")) {
            View tipContent = LayoutInflater.from(SubmitOrderActivity.this).inflate(R.layout.tip_coupon_layout, null);
            ((TextView) (tipContent.findViewById(R.id.message))).setText(String.format(getResources().getString(R.string.coupon_message), couponCount));
            DialogPlus.newDialog(SubmitOrderActivity.this)
                    .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(tipContent))
                    .setCancelable(true)
                    .setGravity(android.view.Gravity.BOTTOM)
                    .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.cancle:
                                    dialog.dismiss();
                                    commitOrder();
                                    break;
                                case R.id.confirm:
                                    dialog.dismiss();
                                    openCouponList();
                                    break;
                            }
                        }
                    })
                    .setFooter(R.layout.tip_coupon_footer)
                    .create()
                    .show();
        } else {
            commitOrder();
        }
    }

    /**
     * The coupon list opens under REQUEST_COUPON_LIST.
     */
    private void openCouponList() {
        LogUtils.debug("useCouponResponse");
        Intent intent = new Intent(SubmitOrderActivity.this, UseCouponActivity.class);
        startActivityForResult(intent, REQUEST_COUPON_LIST);
    }

    /**
     * Sends the apk sign, the fixed "1", the current coupon serial, and each switch state as "1"
     * or "0"; the recycle variant adds recycleId. Example: beans on and vouchers off send "1" and
     * "0". A successful reply arrives as onPriceShowChange and rebinds prices; a failure shows a
     * toast.
     */
    private void changeOrderAmount() {
        showLoading();
        int useCredit = beanSwitch.isChecked() ? 1 : 0;
        int useCreditAmount = voucherSwitch.isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(recycleId)) {
            SaleService.INSTANCE.changeOrderAmount(orderCallback, dataManager.getParam().getApkSign(), "1", dataManager.getParam().getCouponSn(), useCredit + "", useCreditAmount + "");

        } else {
            SaleService.INSTANCE.changeOrderAmountAndRecyId(orderCallback, dataManager.getParam().getApkSign(), "1", dataManager.getParam().getCouponSn(), useCredit + "", useCreditAmount + "", recycleId);

        }
    }

    /**
     * Enables and checks each switch exactly when its balance is positive, and mirrors that state
     * into the param. Example: userCredit 0 disables and unchecks the bean switch and sets
     * useBeans to false.
     */
    private void syncSwitchStates() {
        if (dataManager.getParam().getUserCredit() <= 0) {
            beanSwitch.setEnabled(false);
            beanSwitch.setChecked(false);
            dataManager.getParam().setUseBeans(false);
        } else {
            beanSwitch.setEnabled(true);
            beanSwitch.setChecked(true);
            dataManager.getParam().setUseBeans(true);
        }

        if (dataManager.getParam().getVoucher() <= 0) {
            voucherSwitch.setEnabled(false);
            voucherSwitch.setChecked(false);
            dataManager.getParam().setIsUseVoucher(false);
        } else {
            voucherSwitch.setEnabled(true);
            voucherSwitch.setChecked(true);
            dataManager.getParam().setIsUseVoucher(true);
        }
    }

    /**
     * Every state change, whether from the user or from setChecked in syncSwitchStates, stores the
     * new state in the param and reprices. Nothing happens until dataManager has been set.
     */
    private final CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.cowbean_switch:
                    if (dataManager == null || dataManager.getParam() == null) {
                        return;
                    }
                    dataManager.getParam().setUseBeans(isChecked);
                    LogUtils.debug("cowbean_switch");
                    changeOrderAmount();
                    break;

                case R.id.vouchers_switch:
                    if (dataManager == null || dataManager.getParam() == null) {
                        return;
                    }
                    dataManager.getParam().setIsUseVoucher(isChecked);
                    LogUtils.debug("vouchers_switch");
                    changeOrderAmount();
                    break;

            }
        }
    };

    /**
     * Clears the subsidy section first, then recomputes both flags only in the subsidy flow when
     * the checkout result is marked is_subsidy; otherwise both flags become false and the section
     * stays hidden.
     */
    public void bindSubsidy() {
        hideSubsidyViews();
        if (TextUtils.isEmpty(isSubsidy) || dataManager == null || dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null || !dataManager.getResult().getApkInfo().isIs_subsidy()) {
            canSubsidy = false;
            subsidyApplicable = false;
            hideSubsidyViews();
            return;
        }
        canSubsidy = dataManager.getResult().getApkInfo().isCan_subsidy();
        subsidyApplicable = dataManager.getResult().getApkInfo().isIs_subsidy();
        // When canSubsidy is true and subsidy_tip has items, that list is shown. When canSubsidy
        // is false and not_subsidy_tip has items, that list is shown. Every other combination
        // leaves the section hidden. Example: canSubsidy true with only not_subsidy_tip items
        // hides it.
        if (!hasSubsidyTip() && !hasNotSubsidyTip()) {
            hideSubsidyViews();
        } else if (canSubsidy && hasSubsidyTip()) {
            showSubsidyList(this, dataManager.getResult().getApkInfo().getSubsidy_tip().subsidy_tip, guobuRecycler);
            showSubsidyViews();
        } else {
            hideSubsidyViews();
            if (!canSubsidy && hasNotSubsidyTip()) {
                showSubsidyList(this, dataManager.getResult().getApkInfo().getSubsidy_tip().not_subsidy_tip, guobuRecycler);
                showSubsidyViews();
            } else {
                hideSubsidyViews();
            }
        }
    }

    /**
     * None of these methods touches views; each turns its result into a Message, so all view work
     * runs on the main looper and stops once the activity is gone or finishing.
     */
    private final ICreateOrderCallback orderCallback = new ICreateOrderCallback() {

        @Override
        public void onError(CreateOrderOperationType type, String errorDesc, int errorCode) {
            LogUtils.warnWithTag(TAG, "onError->errorCode:" + errorCode + " errorDesc:" + errorDesc + " type:" + type);
            // A checkout failure queues two messages in order: first the error toast, with a rerun
            // for 10007 or a jump to the main screen for 30000 and 30004, then MSG_CHECKOUT_FAIL,
            // which finishes this screen.
            if (type == CreateOrderOperationType.CHECKOUT_ORDER) {
                Message msg = handler.obtainMessage(MSG_REQDATA_ERROR);
                msg.arg1 = errorCode;
                msg.obj = errorDesc;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(MSG_CHECKOUT_FAIL);
            } else if (type == CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
                Message msg = handler.obtainMessage(MSG_CHANGEORDERAMOUNT_ERROR);
                msg.obj = errorDesc;
                handler.sendMessage(msg);
            } else if (type == CreateOrderOperationType.SUBMIT_ORDER) {
                Message msg = handler.obtainMessage(MSG_SUBMITORDER_ERROR);
                msg.arg1 = errorCode;
                msg.obj = errorDesc;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(MSG_REQDATA_ERROR);
                msg.obj = errorDesc;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCheckoutSuccess() {
            LogUtils.warnWithTag(TAG, "onCheckoutSuccess");
            handler.sendEmptyMessage(MSG_REQDATA_SUCCESS);
        }

        @Override
        public void onSubmitSuccess(OrderResult orderResult) {
            Message msg = handler.obtainMessage(MSG_SUBMITORDER_SUCCESS);
            LogUtils.warnWithTag(TAG, "onSubmitSuccess msg:" + msg);
            msg.obj = orderResult;
            handler.sendMessage(msg);
        }

        @Override
        public void onPriceShowChange() {
            handler.sendEmptyMessage(MSG_GETORDERCOUPON_SUCCESS);
        }
    };

    /**
     * Keeps the first coupon with the strictly largest positive value. Null items and values of 0
     * or below are skipped, and null is returned when nothing qualifies. Example: values 5, 20, 20
     * and 0 return the first coupon worth 20.
     */
    public CheckoutOrder.CouponsInfo pickBestCoupon(List<CheckoutOrder.CouponsInfo> coupons) {
        CheckoutOrder.CouponsInfo best = null;
        double bestValue = 0.0d;
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }
        for (CheckoutOrder.CouponsInfo item : coupons) {
            if (item != null) {
                double value = item.getCouponValue();
                if (value > 0) {
                    if (value > bestValue) {
                        bestValue = value;
                        best = item;
                    }
                }
            }
        }
        if (best == null) {
            LogUtils.debug("No valid coupon found with positive value");
        }
        return best;
    }

    /**
     * True only in the subsidy flow when the checkout result holds a non-empty not_subsidy_tip
     * list; a null at any step of the chain gives false.
     */
    public boolean hasNotSubsidyTip() {
        SubsidyTip tip;
        ArrayList<SubsidyModel> tips;
        if (TextUtils.isEmpty(isSubsidy) || dataManager == null || dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null) {
            return false;
        }
        CheckoutOrder.CheckoutInfo apkInfo = dataManager.getResult().getApkInfo();
        if (apkInfo.getSubsidy_tip() == null) {
            return false;
        }
        tip = apkInfo.getSubsidy_tip();
        if (tip == null) {
            return false;
        }
        tips = tip.not_subsidy_tip;
        if (tips != null && tips.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same chain as hasNotSubsidyTip, checking the subsidy_tip list instead.
     */
    public boolean hasSubsidyTip() {
        if (TextUtils.isEmpty(isSubsidy) || dataManager == null || dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null) {
            return false;
        }
        CheckoutOrder.CheckoutInfo apkInfo = dataManager.getResult().getApkInfo();
        if (apkInfo.getSubsidy_tip() == null) {
            return false;
        }
        SubsidyTip tip = apkInfo.getSubsidy_tip();
        if (tip == null) {
            return false;
        }
        ArrayList<SubsidyModel> tips = tip.subsidy_tip;
        if (tips == null || tips.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The three subsidy views are always hidden or shown together, here and in showSubsidyViews.
     */
    public void hideSubsidyViews() {
        guobuLayout.setVisibility(View.GONE);
        guobuRecycler.setVisibility(View.GONE);
        guobuSplitView.setVisibility(View.GONE);
    }

    /**
     * Builds a new GuobuAdapter on every call. Clicking a link in it only sets needsRefresh, so
     * the subsidy checkout reruns when this screen resumes.
     */
    public void showSubsidyList(Context context, List<SubsidyModel> tips, RecyclerView recyclerView) {

        guobuAdapter = new GuobuAdapter(context, tips);
        guobuAdapter.setListener(new GuobuAdapter.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                needsRefresh = true;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(guobuAdapter);
        guobuAdapter.notifyDataSetChanged();
    }

    public void showSubsidyViews() {
        guobuLayout.setVisibility(View.VISIBLE);
        guobuRecycler.setVisibility(View.VISIBLE);
        guobuSplitView.setVisibility(View.VISIBLE);
    }

    /**
     * Static with a WeakReference, so queued messages do not keep the activity alive. Each message
     * is dropped when the activity is gone or finishing; otherwise it first hides the loading
     * view, whatever its type.
     */
    private static class OrderHandler extends Handler {

        WeakReference<SubmitOrderActivity> activityRef;

        public OrderHandler(Looper mainLooper, SubmitOrderActivity submitOrderActivity) {
            super(mainLooper);
            activityRef = new WeakReference<SubmitOrderActivity>(submitOrderActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().hideLoading();
            LogUtils.warnWithTag(TAG, " what:" + msg.what);
            switch (msg.what) {
                case MSG_REQDATA_SUCCESS:
                    // A false result from initCreateOrderParam counts as bad server data: a toast
                    // is shown and the screen finishes. A true result reveals the content and
                    // binds every section.
                    activityRef.get().dataManager = SaleService.INSTANCE.getDataManager();
                    if (activityRef.get().dataManager.initCreateOrderParam()) {
                        activityRef.get().contentLayout.setVisibility(View.VISIBLE);
                        activityRef.get().refreshAll();
                        break;
                    }

                    LogUtils.warnWithTag(TAG, "the server data fail");
                    ToastUtil.showXToast(R.string.server_data_error, Toast.LENGTH_SHORT);

                    activityRef.get().finish();
                    break;
                case MSG_REQDATA_ERROR:
                    String error = (String) msg.obj;
                    ToastUtil.showXToast(error, Toast.LENGTH_SHORT);
                    LogUtils.warnWithTag(TAG, " MSG_REQDATA_ERROR error:" + error);

                    // Code 10007 reruns the plain checkout; 30000 and 30004 open MainActivity with
                    // the continue_buy action; any other code only shows the toast.
                    if (msg.arg1 == 10007) {
                        activityRef.get().checkout();
                    } else if (msg.arg1 == 30000 || msg.arg1 == 30004) {
                        Intent intent = new Intent(activityRef.get(), MainActivity.class);
                        intent.setAction("continue_buy");
                        activityRef.get().startActivity(intent);
                    }

                    break;
                case MSG_CHECKOUT_FAIL:
                    activityRef.get().finish();
                    break;
                case MSG_SUBMITORDER_ERROR:
                    String errorSub = (String) msg.obj;
                    ToastUtil.showXToast(errorSub, Toast.LENGTH_SHORT);
                    activityRef.get().finish();
                    break;
                case MSG_SUBMITORDER_SUCCESS:
                    // After a successful submit, a broadcast tells the cart list to refresh and
                    // event 4 is posted, before the next screen is chosen from the payment.
                    activityRef.get().sendBroadcast(new Intent("action_refresh_cart_list"));
                    EventBusUtils.post(4, true);
                    final OrderResult orderResult = (OrderResult) msg.obj;
                    Intent intent = new Intent();
                    // Payment alipay leads to SelectPayActivity with order_type 0. Otherwise a
                    // payment code of cod leads to OnlinePaymentActivity with the delivery details
                    // and the first product's name. Every intent then gets the order serial, id
                    // and total.
                    if ("alipay".equals(activityRef.get().dataManager.getParam().getPayment())) {
                        intent.setClass(activityRef.get(), SelectPayActivity.class);
                        intent.putExtra("order_type", 0);
                    } else {
                        if ("cod".equals(activityRef.get().dataManager.getPaymentCode())) {
                            intent.setClass(activityRef.get(), OnlinePaymentActivity.class);
                            intent.putExtra("Consignee", activityRef.get().dataManager.getParam().getAddressName());
                            intent.putExtra("Time", activityRef.get().dataManager.getParam().getShippingTime());
                            intent.putExtra("phone", activityRef.get().dataManager.getParam().getAddressPhone());
                            intent.putExtra("address", activityRef.get().dataManager.getParam().getAddressDetail());
                            intent.putExtra("PayTypeCode", activityRef.get().dataManager.getParam().getPayment());
                            intent.putExtra("Bill", activityRef.get().dataManager.getParam().getReceiptName());
                            intent.putExtra("source", "submit");
                            intent.putExtra("PayType", activityRef.get().dataManager.getPayName());
                            if (activityRef.get().dataManager.getResult().getApkInfo().getApkProductInfo().size() > 0) {
                                intent.putExtra("productName", activityRef.get().dataManager.getResult().getApkInfo().getApkProductInfo().get(0).getProductName());
                            }
                        }
                    }
                    intent.putExtra("order_sn", orderResult.getOrderSn());
                    intent.putExtra("order_id", orderResult.getOrderId());
                    float price = activityRef.get().dataManager.getParam().getOrderAmount();
                    intent.putExtra("price", price);

                    // A total of 0 or less replaces the intent with a bare PaySuccessActivity one,
                    // dropping the order extras added above.
                    if (price <= 0) {
                        intent = new Intent();
                        intent.setClass(activityRef.get(), PaySuccessActivity.class);
                    }
                    activityRef.get().startActivity(intent);
                    // The same attribute map is sent with all three usage events; afterwards it
                    // gains the order fields for the status-change event.
                    Map<String, String> attrs = new HashMap<String, String>();
                    if (activityRef.get().beanSwitch.isChecked()) {
                        attrs.put("use_cowbean", activityRef.get().dataManager.getParam().getCreditAmount() + "");
                    } else {
                        attrs.put("use_cowbean", "0");
                    }
                    if (activityRef.get().voucherSwitch.isChecked()) {
                        attrs.put("use_voucher", activityRef.get().dataManager.getParam().getVoucher() + "");
                    } else {
                        attrs.put("use_voucher", "0");
                    }
                    attrs.put("use_coupon", activityRef.get().dataManager.getParam().getCouponSn());
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "use_cowbean", attrs);
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "use_coupon", attrs);
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "use_voucher", attrs);
                    attrs.put("attr_order_sn", orderResult.getOrderSn());
                    attrs.put("attr_order_id", orderResult.getOrderId());
                    attrs.put("attr_order_status", "120");
                    attrs.put("attr_payment_status", "130");
                    attrs.put("attr_view", AnalyticsHelper.getCurrentPageName());
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "evt_order_status_change", attrs);
                    // Clears the coupon, credit and voucher in the shared param before finishing,
                    // so they do not carry over into the next order.
                    activityRef.get().dataManager.getParam().setCouponSn("");
                    activityRef.get().dataManager.getParam().setUserCredit(0);
                    activityRef.get().dataManager.getParam().setVoucher(0);
                    activityRef.get().finish();
                    break;
                case MSG_GETORDERCOUPON_SUCCESS:
                    // Reprice reply: type 5 redraws prices without touching the coupon text.
                    activityRef.get().bindPriceInfo(MSG_GETORDERCOUPON_SUCCESS);
                    break;
                case MSG_GETORDERCOUPON_ERROR:
                    String errorCoupon = (String) msg.obj;
                    LogUtils.warnWithTag(TAG, "MSG_GETORDERCOUPON_ERROR:" + errorCoupon);
                    break;
                case MSG_CHANGEORDEREMPTY:
                    // Type 11 redraws prices and the coupon summary.
                    activityRef.get().bindPriceInfo(MSG_CHANGEORDEREMPTY);
                    break;
                case MSG_CHANGEORDERAMOUNT_ERROR:
                    String errorOrderChange = (String) msg.obj;
                    ToastUtil.showXToast(errorOrderChange, Toast.LENGTH_SHORT);
                    break;
            }

        }
    }

    public synchronized void hideLoading() {
        loadingView.hide();
    }

    public void showLoading() {
        loadingView.showLoading();
    }

    public Dialog orderDialog;

    /**
     * Builds a translucent bottom sheet stretched to full width, with no decor padding, listing
     * every product through XiaOrderDetailAdapter1; the delete icon dismisses it. Each call
     * creates a new dialog and stores it in orderDialog.
     */
    public void showOrderDetailDialog(List<CheckoutOrder.CheckoutProductInfo> productInfos) {
        orderDialog = new Dialog(this, R.style.translucent);
        orderDialog.setCancelable(true);
        View localView = LayoutInflater.from(this).inflate(
                R.layout.pop_order, null);

        TextView textView = (TextView) localView.findViewById(R.id.tv_all_num);
        ImageView imageView = (ImageView) localView.findViewById(R.id.iv_del);
        // Example: four products give (共4件).
        textView.setText("(共" + productInfos.size() + "件)");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDialog != null) {
                    orderDialog.dismiss();
                }
            }
        });
        RecyclerView goodsRecyclerView = (RecyclerView) localView.findViewById(R.id.rv_all);
        XiaOrderDetailAdapter1 adapter = new XiaOrderDetailAdapter1(this);
        adapter.setItems(productInfos);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsRecyclerView.setAdapter(adapter);

        orderDialog.setContentView(localView);
        orderDialog.getWindow().setGravity(Gravity.BOTTOM);
        Window win = orderDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);
        orderDialog.show();
    }

    @Override
    public String getPageName() {
        return "buy";
    }

    /**
     * Handles returns whatever the resultCode is. After login it reruns the checkout that onCreate
     * chose, or finishes if still logged out. Payment and invoice returns rebind their rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose("Submit Order Activity onActivityResult");
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (!Account.INSTANCE.getLoginStatus()) {
                    ToastUtil.showXToast(R.string.now_system_account_login_invalid, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    if (TextUtils.isEmpty(isSubsidy)) {
                        if (TextUtils.isEmpty(recycleId)) {
                            checkout();
                        } else {
                            checkoutRecycle(recycleId, recycleTime, recyclePhone, recycleUserName);
                        }
                    } else {
                        checkoutGuobu(isSubsidy, "", subCode);
                    }
                    LogUtils.warnWithTag(TAG, "REQUEST_LOGIN start...:" + cartParam);
                    showLoading();
                    LogUtils.warnWithTag(TAG, "mCartParam:" + cartParam);
                    LogUtils.warnWithTag(TAG, "mBuyFrom:" + buyFrom);
                }
                break;
            case REQUEST_PAYMETHOD:
                bindPayInfo();
                break;
            case REQUEST_BILLINFO:
                bindBillInfo();
                break;
            case REQUEST_ADDRESS://重新选择了收件人
                bindReceiptAddress();
                bindPayInfo();
                if (!TextUtils.isEmpty(isSubsidy)) {
                    // In the subsidy flow the checkout depends on the address, so the chosen id is
                    // stored and sent. onResume follows this return and, because needsRefresh was
                    // set when the address list opened, sends the subsidy checkout again with the
                    // same id.
                    if (dataManager.getParam().getShippingAddress() != 0) {
                        shippingAddressId = dataManager.getParam().getShippingAddress();
                        checkoutGuobu(isSubsidy, dataManager.getParam().getShippingAddress() + "", subCode);
                    }
                }
                LogUtils.verbose("Submit Order Activity onActivityResult bindViewReceiptAddress");
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built for each click; only the branches that open a screen use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bill_type:
                // In the subsidy flow, when a subsidy is both possible and applicable, the invoice
                // screen is blocked with a toast.
                if (!TextUtils.isEmpty(isSubsidy)) {
                    if (canSubsidy && subsidyApplicable) {
                        ToastUtil.showXToast(R.string.tx_guobu_ticket, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                intent.putExtra("diff_interface", 2);
                intent.setClass(this, BillInfoActivity.class);
                startActivityForResult(intent, REQUEST_BILLINFO);
                break;
            case R.id.coupon_layout:
                openCouponList();
                break;
            case R.id.cowbeans_layout:
                beanSwitch.toggle();
                break;
            case R.id.vouchers_layout:
                voucherSwitch.toggle();
                break;
            case R.id.address_layout:
                intent.setClass(this, AddressListActivity.class);
                intent.putExtra("choose_address", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                // needsRefresh makes onResume rerun the subsidy checkout after the address list
                // closes; outside the subsidy flow onResume only clears it.
                needsRefresh = true;
                break;
            case R.id.pay_layout:
                intent.setClass(this, SelectPayMethodActivity.class);
                startActivityForResult(intent, REQUEST_PAYMETHOD);
                break;
            case R.id.submit_order:
                onSubmitClick();
                break;
        }
    }

    /**
     * While true, bindProductInfo hides the package item list; each tap on its header flips it.
     */
    boolean taoExpanded = true;

    /**
     * Order matters here: the handler and the views must exist before the first checkout, because
     * its callback posts to handler and showLoading uses loadingView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        LogUtils.verboseWithTag(TAG,"SubmitOrderActivity  onCreatet.......");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.submitorder_layout);
        cartParam = getIntent().getStringExtra("cartParam");
        // If the extras are absent, buyFrom defaults to 1 and cartFlag to 0. The cart sends
        // buyFrom as a number, the web pages as text.
        buyFrom = getIntent().getIntExtra("buyFrom", 1);
        // Example: a String extra "3" sets buyFrom to 3. With "abc" a warning is logged and
        // buyFrom keeps the value from getIntExtra, which is the default 1 because the stored
        // value is not an int.
        Object buyFromExtra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("buyFrom");
        if (buyFromExtra instanceof String) {
            try {
                buyFrom = Integer.parseInt((String) buyFromExtra);
            } catch (NumberFormatException e) {
                LogUtils.warnWithTag(TAG, "buyFrom:" + buyFromExtra);
            }
        }
        cartFlag = getIntent().getIntExtra("is_cart", 0);
        isSubsidy = getIntent().getStringExtra("isSubsidy");
        subCode = getIntent().getStringExtra("subsidy_cate_code");
        recycleId = getIntent().getStringExtra("recycleId");
        recycleTime = getIntent().getStringExtra("recycleTime");
        recyclePhone = getIntent().getStringExtra("recyclePhone");
        recycleUserName = getIntent().getStringExtra("recycleUserName");
        LogUtils.verboseWithTag(TAG,"recycleId is："+recycleId);
        LogUtils.verboseWithTag(TAG,"recycleTime is："+recycleTime);
        LogUtils.verboseWithTag(TAG,"recyclePhone is："+recyclePhone);
        LogUtils.verboseWithTag(TAG,"recycleUserName is："+recycleUserName);
        LogUtils.verboseWithTag(TAG,"subCode is："+subCode);
        handler = new OrderHandler(getMainLooper(), this);
        // Only read when present, so keziParam stays null for ordinary orders.
        if (getIntent().getSerializableExtra("kezi_item") != null) {
            keziParam = (KeziSubmitParam) getIntent().getSerializableExtra("kezi_item");
        }
        findViews();
        // Any isSubsidy value leads to the subsidy checkout with no address yet; otherwise
        // recycleId picks the recycle checkout or the plain one.
        if (TextUtils.isEmpty(isSubsidy)) {
            if (TextUtils.isEmpty(recycleId)) {
                checkout();
            } else {
                checkoutRecycle(recycleId, recycleTime, recyclePhone, recycleUserName);
            }
        } else {
            checkoutGuobu(isSubsidy, "", subCode);
        }
        LogUtils.verboseWithTag(TAG,"SubmitOrderActivity  onCreatet.......1");

    }

    /**
     * Only when a checkout has loaded does it reset coupon, beans, voucher, credit and tax number
     * in the shared param and clear SaleService's data. Queued handler messages are removed so
     * that none reaches the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (dataManager != null && dataManager.getParam() != null) {
            dataManager.getParam().setCouponSn("");
            dataManager.getParam().setUseBeans(false);
            dataManager.getParam().setIsUseVoucher(false);
            dataManager.getParam().setUserCredit(0);
            dataManager.getParam().setTaxNumber("");
            SaleService.INSTANCE.clearDate();

        }
        handler.removeCallbacksAndMessages(null);
        isSubsidy = "";
        needsRefresh = false;
    }

    /**
     * Receives EventInfo events for this registered subscriber on the main thread. Type 10 rebinds
     * the coupon summary through MSG_CHANGEORDEREMPTY; other types are ignored.
     */
    public void onEventMainThread(EventInfo info) {
        if (info.getType() == 10) {
            handler.sendEmptyMessage(MSG_CHANGEORDEREMPTY);
        }
    }

    /**
     * Set when the address list opens or a subsidy tip link is clicked; read and cleared in
     * onResume and cleared again in onDestroy.
     */
    public boolean needsRefresh;

    /**
     * Reruns the subsidy checkout once per trigger, sending the saved address id or an empty
     * string. The flag is cleared on every resume, so a second resume without a new trigger sends
     * nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(isSubsidy) && needsRefresh) {
            checkoutGuobu(isSubsidy, shippingAddressId == 0 ? "" : shippingAddressId + "", subCode);
        }
        needsRefresh = false;
    }
}
