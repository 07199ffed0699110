/*
 * Lets the user choose coupons for the current checkout and bind new coupons by serial number.
 * Coupons are read from the checkout result held by SaleService's OrderDataManager and deep-copied
 * into a local list that the adapter shows. Taps toggle selection only in that copy. Confirming
 * sends the selected serials to changeOrderAmount. On success the serials and coupons are written
 * back to the shared order data and the screen closes. Results of both network calls come back as
 * Messages to one Handler, which updates the UI and always hides the loading view first.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.CheckoutOrder.CouponsInfo;
import cn.dradaria.nubiashop.model.CreateOrderParam;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ObjectCopyUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用详情里面优惠券界面
 */

public class UseCouponActivity extends BaseFragmentActivity implements OnClickListener {
    private ListView couponList;
    private TextView noCouponView;
    private EditText couponInput;
    private Button couponButton;
    /**
     * Local copy that backs the list. It is replaced by binding results and written back to the
     * order data on confirm.
     */
    private List<CouponsInfo> coupons = new ArrayList<CouponsInfo>();
    private CouponAdapter adapter;
    private LayoutInflater inflater;
    private LoadingView loadingView;
    /**
     * Serials of the coupons selected at confirm time, rebuilt from scratch on each confirm.
     */
    private ArrayList<String> selectedCouponSns = new ArrayList<String>();

    /**
     * The Handler is created with the activity, so messages run on that thread, whichever thread
     * the callbacks fire on. what 0 means the price was updated, 1 is an order error, 2 is a bound
     * coupon list, and 3 is a binding error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideLoading();
            String createOrderBean;
            switch (message.what) {
                case 0:
                    // Rejoins the serials gathered by the last confirm and stores them in the
                    // shared create-order parameters before posting event 10 and closing.
                    String couponSns = joinCouponSns(selectedCouponSns);
                    SaleService saleService = SaleService.INSTANCE;
                    OrderDataManager dataManager = saleService.getDataManager();
                    CreateOrderParam createParam = dataManager.getParam();
                    createParam.setCouponSn(couponSns);
                    EventBusUtils.post(10, "");
                    // Saves the local list, with the user's toggles, into the shared checkout
                    // result so the selection shows the next time this screen opens.
                    if (coupons != null && coupons.size() > 0) {
                        CheckoutOrder orderResult = saleService.getDataManager().getResult();
                        orderResult.getApkInfo().setCoupons(coupons);
                    }
                    finish();
                    break;
                case 1:
                    createOrderBean = (String) message.obj;
                    ToastUtil.showCenterToast(createOrderBean, Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    createOrderBean = (String) message.obj;
                    // An empty message shows no toast.
                    if (!TextUtils.isEmpty(createOrderBean)) {
                        ToastUtil.showCenterToast(createOrderBean, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    coupons.clear();
                    // The bind response is taken as the complete new coupon list and replaces the
                    // current one.
                    coupons.addAll((List<CouponsInfo>) message.obj);
                    if (coupons != null && coupons.size() > 0) {
                        SaleService service = SaleService.INSTANCE;
                        OrderDataManager dataManager1 = service.getDataManager();
                        CheckoutOrder orderResult = dataManager1.getResult();
                        // A deep copy goes into the shared result, so later taps on the local list
                        // do not change it until confirm.
                        orderResult.getApkInfo().setCoupons(new ArrayList<CouponsInfo>(
                                ObjectCopyUtils.deepCopyList(new ArrayList<CouponsInfo>(coupons))));
                    }
                    couponInput.setText("");
                    ToastUtil.showXToast(R.string.bind_suc, Toast.LENGTH_SHORT);
                    couponList.setVisibility(View.VISIBLE);
                    noCouponView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("use_coupon", "bind_coupon");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "use_coupon", map);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_coupon);
        setContentView(R.layout.usecoupon_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        couponList = (ListView) findViewById(R.id.couponlist);
        noCouponView = (TextView) findViewById(R.id.no_coupon);
        couponInput = (EditText) findViewById(R.id.coupon_input);
        couponButton = (Button) findViewById(R.id.btn_coupon);
        couponButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        adapter = new CouponAdapter(inflater);
        couponList.setAdapter(adapter);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        initCoupons();
    }

    /**
     * When the list is empty, the amount is requested with an empty serial string, which means no
     * coupon. Otherwise selected coupons are joined in list order and null entries are skipped.
     */
    private void updateSelectedCoupons() {
        selectedCouponSns.clear();
        if (coupons == null || coupons.size() == 0) {
            requestOrderAmount("");
            return;
        }
        for (CouponsInfo couponInfo : coupons) {
            if (couponInfo == null) {
                continue;
            }
            String couponSn = couponInfo.getCouponSn();
            if (couponInfo.isSelect()) {
                selectedCouponSns.add(couponSn);
            } else {
                selectedCouponSns.remove(couponSn);
            }
        }
        String couponSns = joinCouponSns(selectedCouponSns);
        requestOrderAmount(couponSns);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages so none reach the views after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    private void hideLoading() {
        loadingView.hide();
    }

    /**
     * Leaves the screen untouched if the checkout result, its apk info or its receipt is missing.
     * In that case the input's text watcher is not attached either. If nothing is preselected, the
     * highest-value coupon is selected in the shared list before it is copied.
     */
    private void initCoupons() {
        SaleService saleService = SaleService.INSTANCE;
        OrderDataManager dataManager = saleService.getDataManager();
        if (dataManager.getResult() == null || dataManager.getResult().getApkInfo() == null
                || dataManager.getResult().getApkInfo().getReceipt() == null) {
            return;
        }
        ArrayList<CouponsInfo> couponsInfos = (ArrayList<CouponsInfo>) dataManager.getResult()
                .getApkInfo().getCoupons();
        if (hasNoSelectedCoupon(couponsInfos)) {
            selectBestCoupon(couponsInfos);
        }
        if (couponsInfos != null && couponsInfos.size() > 0) {
            couponList.setVisibility(View.VISIBLE);
            noCouponView.setVisibility(View.GONE);
            coupons.clear();
            coupons.addAll(ObjectCopyUtils.deepCopyList(couponsInfos));
            adapter.notifyDataSetChanged();
        } else {
            couponList.setVisibility(View.GONE);
            noCouponView.setVisibility(View.VISIBLE);
        }
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Marks the bind button as selected only when the input holds non-blank text, so
                // whitespace alone leaves it unselected.
                boolean hasInput = (s.toString().trim().length() > 0);
                couponButton.setSelected(hasInput);
            }
        });
    }

    private class CouponViewHolder {
        public ImageView selectIcon;
        public TextView nameText;
        public TextView illustrateText;
        public TextView priceText;
    }

    /**
     * Reads the activity's coupons list directly, so notifyDataSetChanged must follow any change
     * to it.
     */
    private class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CouponAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            if (coupons != null) {
                return coupons.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (coupons != null) {
                return coupons.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions past the end of the list give id 0.
            if (coupons != null && position < coupons.size()) {
                return Long.valueOf(coupons.get(position).getId());
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and their child views cached in the tag holder for reuse.
                convertView = inflater.inflate(R.layout.use_coupon_item, null);
                holder = new CouponViewHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                holder.nameText = (TextView) convertView.findViewById(R.id.coupon_name);
                holder.illustrateText = (TextView) convertView.findViewById(R.id.coupon_illustrate);
                holder.priceText = (TextView) convertView.findViewById(R.id.price_info);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            if (coupons == null || coupons.size() < 1) {
                return convertView;
            }
            CouponsInfo couponInfo = coupons.get(position);
            if (couponInfo == null) {
                return convertView;
            }
            final CouponsInfo selCouponInfo = couponInfo;
            // Tapping a row flips that coupon's selection in the local list and redraws. Nothing
            // is sent until confirm.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selCouponInfo.setSelect(!selCouponInfo.isSelect());
                    notifyDataSetChanged();
                }
            });
            holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_normal));
            if (selCouponInfo.isSelect()) {
                holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_select));
            } else {
                holder.selectIcon.setImageDrawable(getDrawable(R.drawable.ns_address_normal));
            }
            String couponDetailInfo = String.format(AppContext.getContext().getResources()
                    .getString(R.string.coupon_number), couponInfo.getCouponDisplayName(),
                    couponInfo.getCouponSn());
            // With a display name the row reads "name:serial". Otherwise it falls back to the
            // coupon_number format string built above.
            if (!TextUtils.isEmpty(couponInfo.getCouponDisplayName())) {
                holder.nameText.setText(couponInfo.getCouponDisplayName() + ":"
                        + couponInfo.getCouponSn());
            } else {
                holder.nameText.setText(couponDetailInfo);
            }
            float couponPrice = couponInfo.getCouponValue();
            String endTime = couponInfo.getEndTime();
            if (!TextUtils.isEmpty(endTime)) {
                holder.illustrateText.setText(getString(R.string.tx_valid_time_until, endTime));
            } else {
                holder.illustrateText.setText("");
            }
            // Whole values drop the fraction and others keep it. For example, 5.0 shows as "5" and
            // 5.5 as "5.5".
            int couponInt = (int) Math.floor(couponPrice);
            if ((couponPrice - couponInt) > 0) {
                holder.priceText.setText("" + couponPrice);
            } else {
                holder.priceText.setText("" + couponInt);
            }
            return convertView;
        }
    }

    /**
     * Appends each serial followed by a comma, then trims the last comma. ["A","B"] becomes "A,B",
     * and a null or empty list gives "".
     */
    private String joinCouponSns(ArrayList<String> couponSns) {
        String
                ret = "";

        StringBuilder builder = new StringBuilder("");
        if (couponSns != null && couponSns.size() > 0) {
            for (int ii = 0; ii < couponSns.size(); ii++) {
                builder.append(couponSns.get(ii));
                builder.append(",");
            }

            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
                ret = builder.toString();
            }
        }

        return ret;
    }

    /**
     * Shows the loading view, which the handler hides when the callback answers. The bean and
     * voucher flags are sent as "1" or "0".
     */
    private void requestOrderAmount(String couponSns) {
        showLoading();

        SaleService saleService = SaleService.INSTANCE;
        CreateOrderParam createParam = saleService.getDataManager().getParam();
        int useBeans = createParam.isUseBeans() ? 1 : 0;
        int useVoucher = createParam.isUseVoucher() ? 1 : 0;
        String apkSign = createParam.getApkSign();
        saleService.changeOrderAmount(this.orderCallback, apkSign, "1", couponSns,
                useBeans + "", useVoucher + "");
    }

    /**
     * Only price changes and errors are acted on, as handler messages 0 and 1. The other callbacks
     * do nothing here.
     */
    private ICreateOrderCallback orderCallback = new ICreateOrderCallback() {
        @Override
        public void onSubmitSuccess(OrderResult jsonOder) {

        }

        @Override
        public void onError(CreateOrderOperationType createOrderType, String error, int errcode) {
            Message message = handler.obtainMessage(1);
            message.obj = error;
            handler.sendMessage(message);
        }

        @Override
        public void onCheckoutSuccess() {

        }

        @Override
        public void onPriceShowChange() {
            Message message = handler.obtainMessage(0);
            handler.sendMessage(message);
        }
    };

    /**
     * Returns true for a null or empty list, and when no non-null entry is selected.
     */
    public boolean hasNoSelectedCoupon(List<CouponsInfo> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            return true;
        } else {
            for (CouponsInfo couponsInfo : coupons) {
                if (couponsInfo != null && couponsInfo.isSelect()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Picks the value strictly greater than all earlier ones, so on a tie the first wins. For
     * example, values 10, 20, 20 select the first 20. If no value is above 0, maxCoupon stays null
     * and every coupon ends up deselected.
     */
    public void selectBestCoupon(List<CouponsInfo> couponses) {
        if (couponses == null || couponses.size() == 0) {
            return;
        }

        double maxValue = 0;
        CouponsInfo maxCoupon = null;

        for (CouponsInfo couponInfo : couponses) {
            if (couponInfo == null) {
                continue;
            }
            double couponValue = couponInfo.getCouponValue();
            if (couponValue > maxValue) {
                maxValue = couponValue;
                maxCoupon = couponInfo;
            }
        }

        for (CouponsInfo couponInfo : couponses) {
            if (couponInfo == null) {
                continue;
            }
            couponInfo.setSelect(couponInfo == maxCoupon);
        }
    }

    private ResponseCallback queryCallback = new ResponseCallback() {

        @Override
        public void onError(AppException exception, String tag) {
            // Falls back to the bind_error string when the exception has no description.
            String errorMsg = exception.getDescription();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = AppContext.getContext().getResources().getString(R.string.bind_error);
            }
            Message message = handler.obtainMessage(3);
            message.obj = errorMsg;
            handler.sendMessage(message);
        }

        @Override
        public void onComplete(Object result, String tag) {
            Message message = handler.obtainMessage(2);
            message.obj = result;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                updateSelectedCoupons();
                break;
            case R.id.btn_coupon:
                String couponNumber = couponInput.getText().toString();
                // Only an empty field is rejected. Any other text, including spaces, is sent to
                // bindVoucher.
                if (!TextUtils.isEmpty(couponNumber)) {
                    showLoading();
                    DataSourceProxy.getInstance().bindVoucher(queryCallback, 1,
                            couponNumber);
                } else {
                    ToastUtil.showXToast("优惠券序号不能为空", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }
}
