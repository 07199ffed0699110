/*
 * Shows a paged list of the products a chosen coupon applies to, and each row opens a product
 * detail page in WebActivity. onCreate reads the coupon name and two id strings from the launching
 * intent, builds the views and requests page 1 from DataSourceProxy. The request callback does no
 * UI work itself: it posts message 0 (a CanUseCouponList) or message 1 (an error) to
 * ActivityHandler. The handler then calls showCoupons or showLoadFailure, and these use the list
 * view's refreshing state to tell a pull-up page from a fresh load. onDestroy clears queued
 * messages.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CanUseCouponInfo;
import cn.dradaria.nubiashop.gson.CanUseCouponList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

public class CanUseCouponActivity extends BaseFragmentActivity {
    private TextView titleView;
    
    private PullToRefreshListView couponListView;

    private LoadingView loadingView;

    /**
     * Page size sent with every request. pageIndex starts at 1 and is incremented before a pull-up
     * load; a failed pull-up steps it back and a retry starts again at 1.
     */
    private int pageSize = 10;

    private int pageIndex = 1;

    /**
     * Backing data read by ProductAdapter on every call. It stays null until the first non-empty
     * reply, which replaces it; later pull-up pages are appended to its list.
     */
    private CanUseCouponList couponList;

    private ProductAdapter productAdapter;

    private ActivityHandler handler;

    /**
     * These two strings are passed unchanged to getCouponProducts. onCreate overwrites them from
     * intent extras, and getStringExtra gives null when an extra is absent.
     */
    private String packageItemIds = "";

    private String productSpecIds = "";

    private String couponName = "";

    /**
     * The handler must exist before any loadCoupons call, because both callback paths post through
     * it; onCreate calls this before showLoading, which needs loadingView.
     */
    private void initViews() {
        handler = new ActivityHandler(getMainLooper(), this);
        titleView = (TextView) findViewById(R.id.coupon_title);
        titleView.setText(couponName + " 适用的商品");
        couponListView = (PullToRefreshListView) findViewById(R.id.can_use_coupon_list);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes back to page 1. The list view is not refreshing, so showCoupons
                // replaces the list instead of appending to it.
                loadingView.showLoading();
                pageIndex = 1;
                loadCoupons();
            }
        });
        couponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pulling from the end is enabled.
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The network check comes before the increment, so pageIndex is unchanged when no
                // request is sent.
                if (!CommonUtils.isNetworkConnected(CanUseCouponActivity.this)) {
                    couponListView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                // For example, after page 1 has loaded, a pull-up requests page 2 with pageSize
                // 10.
                pageIndex++;
                loadCoupons();
            }
        });
        productAdapter = new ProductAdapter(getLayoutInflater());
        couponListView.setAdapter(productAdapter);
    }

    /**
     * If a pull-up failed, the increment is undone so the next pull asks for the same page: a
     * failed page 3 sets pageIndex back to 2, and the next pull requests 3 again.
     * onRefreshComplete comes after the check because it clears the state being tested.
     */
    private void showLoadFailure() {
        if (couponListView.isRefreshing()) {
            pageIndex--;
        }
        couponListView.onRefreshComplete();
        loadingView.showFailedWithText(getString(R.string.load_fail));
    }

    /**
     * The callback only wraps the result into a handler message. showCoupons and showLoadFailure
     * run later, from handleMessage.
     */
    private void loadCoupons() {
        DataSourceProxy.getInstance().getCouponProducts(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String tag) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = (CanUseCouponList) result;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException exception, String tag) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = exception.getDescription();
                handler.sendMessage(msg);
            }
        }, packageItemIds, productSpecIds, pageIndex, pageSize);
    }

    /**
     * An empty page during a pull-up shows "no more data" and keeps the existing rows; pageIndex
     * is not stepped back. A non-empty reply is appended during a pull-up when a list already
     * exists; otherwise it replaces the list.
     */
    private void showCoupons(CanUseCouponList couponList) {
        if (couponListView.isRefreshing()
                && (couponList.getList() == null || couponList.getList().size() < 1)) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
            couponListView.onRefreshComplete();
            return;
        }
        if (couponList != null && couponList.getList() != null && couponList.getList().size() > 0) {
            if (couponListView.isRefreshing() && this.couponList != null)
                this.couponList.getList().addAll(couponList.getList());
            else {
                this.couponList = couponList;
            }
        }

        // This tests the accumulated list, not the reply, so an empty fresh reply leaves earlier
        // rows visible. The "no products" message appears only when nothing has ever loaded.
        if (this.couponList != null && this.couponList.getList().size() > 0) {
            loadingView.hide();
        } else {
            loadingView.showFailedMessageRes(R.string.no_coupon_product_type);
        }
        // Runs after the isRefreshing checks above, since it ends the refreshing state they depend
        // on.
        couponListView.onRefreshComplete();
        productAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.can_use_coupon_layout);
        setTitle(R.string.can_use_coupon);
        packageItemIds = getIntent().getStringExtra("package_item_ids");
        productSpecIds = getIntent().getStringExtra("product_spec_ids");
        couponName = getIntent().getStringExtra("coupon_name");
        initViews();
        loadingView.showLoading();
        loadCoupons();
    }

    /**
     * Passing a null token removes every queued callback and message, so already-posted replies
     * are not delivered after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Counts and items come from the outer couponList on each call, so notifyDataSetChanged after
     * a replace or an append is enough to refresh the rows.
     */
    private class ProductAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private ProductAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            if (couponList != null) return couponList.getList().size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (couponList != null) return couponList.getList().get(position);
            return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Child views are found once per inflated row and cached in the tag. The click listener is
         * set again on every bind, so a recycled row opens its current product.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder productViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.use_coupon_product_item, null);
                productViewHolder = new ProductViewHolder();
                productViewHolder.productLayout = (RelativeLayout) convertView
                        .findViewById(R.id.product_item);
                productViewHolder.productImage = (ImageView) convertView
                        .findViewById(R.id.product_image);
                productViewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.product_name);
                productViewHolder.featureText = (TextView) convertView
                        .findViewById(R.id.product_feature);
                productViewHolder.priceText = (TextView) convertView
                        .findViewById(R.id.product_price);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            final CanUseCouponInfo info = couponList.getList().get(position);
            productViewHolder.nameText.setText(info.getProductName());
            // With no spec value the feature text is the colour name alone; otherwise it is the
            // spec value, two spaces, then the colour.
            if (TextUtils.isEmpty(info.getSpecValue())) {
                productViewHolder.featureText.setText(info.getColorName());
            } else {
                productViewHolder.featureText.setText(
                        info.getSpecValue() + "  " + info.getColorName());
            }
            productViewHolder.priceText.setText(CommonUtils.trimZeroSuffix(info.getPrice()));
            ImageCacheManager.getInstance().displayImage(info.getImageFile(),
                    productViewHolder.productImage,
                    CommonUtils.getImageOptions(AppContext.getContext()), null);
            productViewHolder.productLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CanUseCouponActivity.this, WebActivity.class);
                    intent.putExtra("title", getString(R.string.product_detail));
                    intent.putExtra("load_url", info.getUrl());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ProductViewHolder {
            public RelativeLayout productLayout;

            public ImageView productImage;

            public TextView nameText;

            public TextView featureText;

            public TextView priceText;
        }
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a finished
     * activity reachable; a message arriving after collection is dropped. The error text carried
     * with message 1 is not used.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<CanUseCouponActivity> activityRef;

        public ActivityHandler(Looper lo, CanUseCouponActivity act) {
            super();
            activityRef = new WeakReference<CanUseCouponActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CanUseCouponActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.showCoupons((CanUseCouponList) msg.obj);
                    break;
                case 1:
                    activity.showLoadFailure();
                default:
                    break;
            }
        }
    }
}
