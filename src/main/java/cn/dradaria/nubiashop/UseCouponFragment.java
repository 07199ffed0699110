/*
 * Shows a list of coupons with radio buttons and a field for binding a new coupon by serial
 * number. The bind button sends the typed number to BrowseService.bindCoupon. Its callback never
 * touches views itself but posts a message to the handler, which hides the loading view and shows
 * a toast. Checked serial numbers are kept in selectedSns, and each change made in the list is
 * reported to a CouponSelectionListener taken from the parent fragment or host activity in
 * onAttach. CouponAdapter renders every row from the coupons field.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import app.ui2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UseCouponFragment extends Fragment implements View.OnClickListener {
    /**
     * Implemented by the parent fragment or host activity. onSelectionChanged receives a copy of
     * all checked serial numbers after an add or remove. onSingleCouponSelected replaces it when
     * unchecking empties the set, and carries the serial number just removed.
     */
    public interface CouponSelectionListener {
        void onSelectionChanged(ArrayList<String> coupons);

        void onSingleCouponSelected(String coupon);
    }

    private CouponAdapter adapter;
    private Button couponButton;
    private EditText couponInput;
    private ArrayList<Coupon> coupons = new ArrayList<>();
    private LoadingView loadingView;
    private ListView listView;
    /**
     * A set, so checking the same serial number twice keeps one entry, and the listener is called
     * only when add or remove actually changes it.
     */
    private HashSet<String> selectedSns = new HashSet<>();
    private CouponSelectionListener selectionListener;

    /**
     * Created during construction, so it runs messages on that thread's looper. Every message
     * first hides the loading view. Messages with what 1 (order error) and 3 (bind error) carry
     * error text in obj, shown only when non-empty. what 2 marks a bind success, which clears the
     * input and logs a use_coupon analytics event.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                case 1:
                case 3:
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtil.showXToast(error, Toast.LENGTH_SHORT);
                    }
                    break;

                case 2:
                    couponInput.setText("");
                    ToastUtil.showXToast(R.string.bind_suc, Toast.LENGTH_SHORT);
                    setBindingEnabled(false);
                    HashMap<String, String> map = new HashMap<String, String>();
                    String key = "use_coupon";
                    map.put(key, "bind_coupon");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "use_coupon", map);
                    break;
            }
        }
    };

    /**
     * Success posts what 2; failure posts what 3 with the exception's description, falling back to
     * the bind_error string when the description is empty.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {
        @Override
        public void onComplete(Object data, String method) {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onError(AppException exception, String method) {
            String error = exception.getDescription();
            if (TextUtils.isEmpty(exception.getDescription())) {
                error = AppContext.getContext().getResources().getString(R.string.bind_error);
            }
            Message msg = handler.obtainMessage(3);
            msg.obj = error;
            handler.sendMessage(msg);
        }
    };

    /**
     * Only onError acts: a non-empty message is posted as what 1, while an empty one posts
     * nothing, so the loading view is not hidden for it.
     */
    private ICreateOrderCallback createOrderCallback = new ICreateOrderCallback() {
        @Override
        public void onCheckoutSuccess() {
        }

        @Override
        public void onError(CreateOrderOperationType operationType, String errorMessage,
                int errorCode) {
            if (!TextUtils.isEmpty(errorMessage)) {
                Message msg = handler.obtainMessage(1);
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPriceShowChange() {
        }

        @Override
        public void onSubmitSuccess(OrderResult orderResult) {
        }
    };

    private void setBindingEnabled(boolean enable) {
    }

    private void hideLoading() {
        this.loadingView.hide();
    }

    private void showLoading() {
        this.loadingView.showLoading();
    }

    /**
     * An empty field shows a fixed warning and sends nothing. Otherwise the loading view appears
     * until couponCallback's message reaches the handler, and the number is bound under the
     * current account's token.
     */
    @Override
    public void onClick(View v) {
        String coupon = this.couponInput.getText().toString();
        if (TextUtils.isEmpty(coupon)) {
            ToastUtil.showXToast("优惠券序号不能为空", Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        BrowseService.INSTANCE.bindCoupon(couponCallback, coupon, Account.INSTANCE.getTokenId());
    }

    /**
     * The parent fragment is checked before the activity, so a nested fragment reports to its
     * parent even if the activity also implements the listener; with neither, selections are only
     * kept in selectedSns.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof CouponSelectionListener) {
            this.selectionListener = (CouponSelectionListener) getParentFragment();
        } else if (activity instanceof CouponSelectionListener) {
            this.selectionListener = (CouponSelectionListener) activity;
        }
    }

    /**
     * Clearing the reference stops row clicks from reaching a departed host, since the click
     * handler checks it for null before each call.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.selectionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        int reqType = bundle.getInt("type", 0);
        String productIds = bundle.getString("productIds", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root;
        // the adapter is built over the coupons field and reads it on every call.
        View v = inflater.inflate(R.layout.usecoupon_layout, null);
        this.listView = (ListView) v.findViewById(R.id.couponlist);
        this.couponInput = (EditText) v.findViewById(R.id.coupon_input);
        this.couponButton = (Button) v.findViewById(R.id.btn_coupon);
        this.couponButton.setOnClickListener(this);
        this.loadingView = (LoadingView) v.findViewById(R.id.loading);
        this.adapter = new CouponAdapter(getLayoutInflater(null));
        this.listView.setAdapter(this.adapter);
        setBindingEnabled(true);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a late bind or order result from reaching the handler
        // after the fragment is destroyed, since the handler uses this fragment's loading view and
        // input.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    private class CouponViewHolder {
        public RadioButton checkBox;
        public TextView couponIllustrateView;
        public TextView couponNameView;
        public TextView priceView;
    }

    /**
     * Each row's radio button carries that row's serial number as its tag, which is how the shared
     * click handler knows which coupon was toggled.
     */
    private class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CouponAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Styles from indent characters before the first occurrence of underline to its end. E.g.
         * str "use 50 now", underline "50", indent 1: indexOf is 4, so the span covers indices 3
         * to 6, the space and 50.
         */
        private SpannableStringBuilder highlightText(String str, String underline, int indent) {
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            TextAppearanceSpan style = new TextAppearanceSpan(AppContext.getContext(),
                    R.style.TextSize12RedTransparent87);

            LogUtils.error(
                    "str,underline:" + str + "," + underline + "," + str.indexOf(underline) + "");
            builder.setSpan(style, str.indexOf(underline) - indent,
                    str.indexOf(underline) + underline.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        @Override
        public int getCount() {
            if (UseCouponFragment.this.coupons != null) {
                return UseCouponFragment.this.coupons.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (UseCouponFragment.this.coupons != null) {
                return UseCouponFragment.this.coupons.get(position);
            }
            return null;
        }

        /**
         * Positions at or past the end give 0; otherwise the coupon's id goes through
         * Long.valueOf.
         */
        @Override
        public long getItemId(int position) {
            if (UseCouponFragment.this.coupons == null
                    || position >= UseCouponFragment.this.coupons.size()) {
                return 0;
            }
            return Long.valueOf(((Coupon) UseCouponFragment.this.coupons.get(position)).getId())
                    .longValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder;
            // A fresh row gets its holder and a single click listener. The listener reads the
            // serial number from the radio button's tag at click time, so it stays correct after
            // the row is recycled for another position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.use_coupon_item, null);
                holder = new CouponViewHolder();
                holder.checkBox = (RadioButton) convertView.findViewById(R.id.select);
                final CouponViewHolder clickHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click anywhere on the row flips the radio button, and its new state
                        // decides whether the serial number is added or removed.
                        clickHolder.checkBox.setChecked(!clickHolder.checkBox.isChecked());
                        boolean selected = clickHolder.checkBox.isChecked();
                        String coupon = (String) clickHolder.checkBox.getTag();
                        boolean changed = false;
                        if (selected) {
                            changed = selectedSns.add(coupon);
                        } else {
                            changed = selectedSns.remove(coupon);
                            // Unchecking the last selected coupon reports it through
                            // onSingleCouponSelected and returns, so onSelectionChanged is not
                            // also sent an empty list. E.g. with set {A}, unchecking A empties the
                            // set and onSingleCouponSelected(A) fires.
                            if (changed && selectedSns.size() == 0 && selectionListener != null) {
                                selectionListener.onSingleCouponSelected(coupon);
                                return;
                            }
                        }
                        // A copy is sent so the set can change later without affecting what the
                        // listener holds.
                        if (changed && selectionListener != null) {
                            selectionListener.onSelectionChanged(new ArrayList<>(selectedSns));
                        }
                    }
                });
                holder.couponNameView = (TextView) convertView.findViewById(R.id.coupon_name);
                holder.couponIllustrateView = (TextView) convertView
                        .findViewById(R.id.coupon_illustrate);
                holder.priceView = (TextView) convertView.findViewById(R.id.price_info);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            if (UseCouponFragment.this.coupons != null
                    && UseCouponFragment.this.coupons.size() >= 1) {
                // Checked state is set from selectedSns on every bind, since a recycled row would
                // otherwise keep the state of the coupon it showed before.
                boolean checked = UseCouponFragment.this.selectedSns
                        .contains(((Coupon) UseCouponFragment.this.coupons.get(position))
                                .getCouponSn());
                holder.checkBox.setChecked(checked);
                holder.checkBox.setTag(
                        ((Coupon) UseCouponFragment.this.coupons.get(position)).getCouponSn());
                // Used only when the display name is empty, filling the coupon_number format with
                // the empty name and the serial number. Otherwise the row reads name, colon,
                // serial, e.g. Gift:1234.
                String displayName = String.format(
                        AppContext.getContext().getResources().getString(R.string.coupon_number),
                        ((Coupon) UseCouponFragment.this.coupons.get(position)).getCouponDisplayName(),
                        ((Coupon) UseCouponFragment.this.coupons.get(position)).getCouponSn());
                if (TextUtils.isEmpty(
                        ((Coupon) UseCouponFragment.this.coupons.get(position)).getCouponDisplayName())) {
                    holder.couponNameView.setText(displayName);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(((Coupon) UseCouponFragment.this.coupons.get(position))
                            .getCouponDisplayName());
                    sb.append(":");
                    sb.append(((Coupon) UseCouponFragment.this.coupons.get(position))
                            .getCouponSn());
                    holder.couponNameView.setText(sb.toString());
                }
                Coupon coupon = (Coupon) UseCouponFragment.this.coupons.get(position);
                // Type "1" fills the use_coupon_this_time and price strings and highlights the
                // value along with one character before it. Type "2" uses use_coupon_discount and
                // discount with no extra character. Other types set neither view.
                if (coupon.getCouponType().equals("1")) {
                    String illustrate = String.format(
                            AppContext.getContext().getResources()
                            .getString(R.string.use_coupon_this_time),
                            coupon.getCouponValue());
                    SpannableStringBuilder spannable = highlightText(illustrate,
                            coupon.getCouponValue(), 1);
                    holder.couponIllustrateView.setText(spannable);
                    String price = String.format(
                            AppContext.getContext().getResources().getString(R.string.price),
                            coupon.getCouponValue());
                    holder.priceView.setText(price);
                } else if (coupon.getCouponType().equals("2")) {
                    String illustrate = String.format(
                            AppContext.getContext().getResources().getString(R.string.use_coupon_discount),
                            coupon.getCouponValue());
                    SpannableStringBuilder spannable = highlightText(illustrate,
                            coupon.getCouponValue(), 0);
                    holder.couponIllustrateView.setText(spannable);
                    String price = String.format(
                            AppContext.getContext().getResources().getString(R.string.discount),
                            coupon.getCouponValue());
                    holder.priceView.setText(price);
                }
            }
            return convertView;
        }
    }
}
