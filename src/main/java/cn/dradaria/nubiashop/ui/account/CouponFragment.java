/*
 * One coupon tab, created through newInstance with a type argument; it loads coupons of that type
 * page by page from BrowseService and shows them through CouponAdapter. Requests start from
 * onCreateView, from a pull-up at the end of the list, and from updateCallback, which the host
 * MyCouponActivity can trigger. Replies go through couponCallback to FragmentHandler, which calls
 * showCoupons or showLoadFailure and then ends any pull-up still running. Rows of types 1 and 3
 * are greyed out with a used or expired label. Rows of other types get a button that opens
 * CanUseCouponActivity with that coupon's ids and name.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CouponFragment extends Fragment {

    private int pageSize = 10;

    private int pageIndex = 1;

    private CouponAdapter couponAdapter;

    private PullToRefreshListView listView;

    private Context context;

    private FragmentHandler handler;

    /**
     * Read from the "type" argument in onCreateView, defaulting to 0. It selects the data
     * requested and the row style in getView.
     */
    private int couponType;

    /**
     * Shared by showCoupons and CouponAdapter. A fresh load adopts the reply's list object, and
     * later pages are added into that same object.
     */
    private ArrayList<Coupon> coupons;

    private LoadingView loadingView;

    /**
     * Registered with the host activity. It reloads from page 1. Because no
     * pull is in progress, that reply replaces the list.
     */
    private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {

        @Override
        public void onUpdate() {
            loadingView.showLoading();
            pageIndex = 1;
            BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, pageIndex);
        }
    };

    /**
     * Success is forwarded only for the tag "get_coupon", and errors only for
     * "rest.user.user.getCoupon". A reply with any other tag posts nothing, so the loading view
     * stays as it was.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onComplete(Object result, String tag) {
            if (tag.equals("get_coupon")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = result;
                handler.sendMessage(msg);

            }

        }

        @Override
        public void onError(AppException exception, String tag) {
            if (tag.equals("rest.user.user.getCoupon")) {
                Message msg = handler.obtainMessage(1);
                msg.obj = exception.getDescription();
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * The empty pull-up case completes the refresh itself and returns. In every other case
     * FragmentHandler completes it after this method, so isRefreshing is still true during the
     * append-or-replace choice.
     */
    private void showCoupons(ArrayList<Coupon> couponlist) {
        if (listView.isRefreshing() && (couponlist == null || couponlist.size() < 1)) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            listView.onRefreshComplete();
            return;
        }
        if (couponlist != null && couponlist.size() > 0) {
            if (listView.isRefreshing())
                coupons.addAll(couponlist);
            else {
                coupons = couponlist;
            }
        }
        if (coupons != null && coupons.size() > 0) {
            loadingView.hide();
        } else {
            // Only shown when no coupon has ever loaded: an empty fresh reply keeps earlier rows
            // because coupons is not replaced.
            loadingView.showFailedMessageRes(R.string.no_coupon_type);
        }
        couponAdapter.notifyDataSetChanged();
    }

    /**
     * coupons is created only if still null, so a view rebuilt for the same fragment instance
     * keeps the rows it already had.
     */
    private void initViews(View v, LayoutInflater inflater) {
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
        }
        listView = (PullToRefreshListView) v.findViewById(R.id.couponlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pulling from the end is enabled.
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Checking before the increment keeps pageIndex unchanged when offline.
                if (!CommonUtils.isNetworkConnected(context)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                pageIndex++;
                BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, pageIndex);
            }
        });
        couponAdapter = new CouponAdapter(inflater);
        listView.setAdapter(couponAdapter);
        loadingView = (LoadingView) v.findViewById(R.id.loading);
    }

    /**
     * A failed pull-up steps pageIndex back, so a failure on page 2 leaves it at 1 and the next
     * pull asks for 2 again. The refresh itself is completed afterwards by FragmentHandler.
     */
    private void showLoadFailure() {
        if (listView.isRefreshing()) {
            pageIndex--;
        }
        loadingView.showFailedWithText(context.getString(R.string.load_fail));
    }

    public static Fragment newInstance(int type) {
        Fragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so handler and context are ready before the first
        // request or the cast to MyCouponActivity.
        handler = new FragmentHandler(getActivity().getMainLooper(), this);
        context = getActivity();
    }

    /**
     * Bound to the main looper passed from onAttach. It holds the fragment weakly and ignores
     * messages once it has been collected.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<CouponFragment> fragmentRef;

        public FragmentHandler(Looper lo, CouponFragment fragment) {
            super(lo);
            fragmentRef = new WeakReference<CouponFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CouponFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.showCoupons((ArrayList<Coupon>) msg.obj);
                    break;
                case 1:
                    fragment.showLoadFailure();
                default:
                    break;
            }
            // Placed after the switch so that it covers both the success path and the failure
            // path. In the empty-page case showCoupons has already ended the refresh, and the
            // check skips it.
            if (fragment.listView.isRefreshing()) {
                fragment.listView.onRefreshComplete();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.couponfragment_layout, container, false);
        initViews(v, inflater);
        ((MyCouponActivity) context).addUpdateCallback(updateCallback);
        couponType = getArguments().getInt("type", 0);
        loadingView.showLoading();
        // The first request uses pageIndex as it currently stands, which is 1 for a new fragment.
        BrowseService.INSTANCE.getCoupon(couponCallback, couponType, pageSize, pageIndex);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyCouponActivity) context).removeUpdateCallback(updateCallback);
    }

    private class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CouponAdapter(LayoutInflater inflater) {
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
            if (coupons != null)
                return coupons.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CouponViewHolder couponViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coupon_fragment_item, null);
                couponViewHolder = new CouponViewHolder();
                couponViewHolder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.coupon_item);
                couponViewHolder.explainText = (TextView) convertView
                        .findViewById(R.id.coupon_explain);
                couponViewHolder.priceText = (TextView) convertView.findViewById(R.id.price_txt);
                couponViewHolder.minUseText = (TextView) convertView
                        .findViewById(R.id.min_use_money);
                couponViewHolder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
                couponViewHolder.numberText = (TextView) convertView
                        .findViewById(R.id.coupon_number);
                couponViewHolder.useButton = (Button) convertView.findViewById(R.id.coupon_to_use);
                couponViewHolder.buttonLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rel_btn);
                convertView.setTag(couponViewHolder);
            } else {
                couponViewHolder = (CouponViewHolder) convertView.getTag();
            }
            // With no coupons, the row is returned without being bound.
            if (coupons == null || coupons.size() < 1) return null;
            // Type 1 shows a grey "used" label and type 3 a white "expired" label, both on grey
            // backgrounds and with no click listener set. All other types get the light
            // background, the "use now" button and a launch listener.
            if (couponType == 1) {
                couponViewHolder.useButton.setText("已使用");
                couponViewHolder.useButton.setTextColor(Color.GRAY);
                couponViewHolder.itemLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_r10));
                couponViewHolder.buttonLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_r10));
            } else if (couponType == 3) {
                couponViewHolder.useButton.setText("已失效");
                couponViewHolder.useButton.setTextColor(Color.WHITE);
                couponViewHolder.itemLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_r10));
                couponViewHolder.buttonLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_r10));
            } else {
                couponViewHolder.itemLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_f8f8f8_r10));
                couponViewHolder.buttonLayout.setBackground(
                        getResources().getDrawable(R.drawable.rect_gray_f8f8f8_r10));
                couponViewHolder.useButton.setText("立即使用");
                couponViewHolder.useButton.setTextColor(Color.WHITE);
                // position is final so the listener can use it. The coupon is read from coupons
                // when the click happens, not when the row is bound.
                couponViewHolder.useButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CanUseCouponActivity.class);
                        intent.putExtra("package_item_ids",
                                coupons.get(position).getPackageItemIds());
                        intent.putExtra("product_spec_ids",
                                coupons.get(position).getProductSpecIds());
                        intent.putExtra("coupon_name",
                                coupons.get(position).getCouponDisplayName());
                        startActivity(intent);
                    }
                });
            }
            couponViewHolder.priceText.setText(
                    CommonUtils.trimZeroSuffix(coupons.get(position).getCouponValue()));
            couponViewHolder.explainText.setText(coupons.get(position).getCouponDisplayName());
            String minUseMoney = String
                    .format(context.getResources().getString(R.string.min_use_money),
                            CommonUtils.trimZeroSuffix(coupons.get(position).getMinAmount()));
            couponViewHolder.minUseText.setText(minUseMoney);
            // Start and end times are strings holding epoch numbers. A value that is not a decimal
            // long makes Long.parseLong throw NumberFormatException while the row is being bound.
            String dateValue = String
                    .format(context.getResources().getString(R.string.term_of_validity),
                            CommonUtils.formatDate(
                                    Long.parseLong(coupons.get(position).getStartTime())),
                            CommonUtils.formatDate(
                                    Long.parseLong(coupons.get(position).getEndTime())));
            couponViewHolder.dateText.setText(dateValue);
            String sn = String.format(context.getResources().getString(R.string.number_coupon),
                    coupons.get(position).getCouponSn());
            couponViewHolder.numberText.setText(sn);

            return convertView;
        }

        private class CouponViewHolder {
            public RelativeLayout itemLayout;

            public TextView explainText;

            public TextView priceText;

            public TextView minUseText;

            public TextView dateText;

            public TextView numberText;

            public Button useButton;

            public RelativeLayout buttonLayout;
        }

    }

}
