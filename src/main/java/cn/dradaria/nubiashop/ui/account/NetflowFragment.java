/*
 * Shows a paged list of netflow coupons of one type, fetched from BrowseService ten at a time from
 * a moving offset. loadCoupons sends each request, and couponCallback receives the result. It
 * posts message 0 (a list) or 1 (an error text) to CouponHandler on the main looper, which then
 * calls showCoupons or showLoadFailed. The list, offset and adapter are shared by the pull-up
 * listener, the retry button, onResume and the host activity's update callback. Each of these
 * resets or advances offset before loading. The host activity must be a MyNetflowActivity, since
 * the fragment registers its update callback there.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NetflowFragment extends Fragment {
    private LoadingView loadingView;
    private PullToRefreshListView refreshListView;
    private Context mContext;
    /**
     * Index of the first coupon to request. A fresh load resets it to 0, each pull-up advances it
     * by pageSize, and a pull-up that returns nothing steps it back one page.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Read from the "type" argument in onCreateView and sent to the service as a string.
     */
    private int type;
    /**
     * Backing list read directly by the adapter. initViews creates it empty; showCoupons then
     * replaces it with a first page or appends a pull-up page to it.
     */
    private ArrayList<Coupon> mList;
    private CouponAdapter adapter;
    /**
     * Created in onAttach, so couponCallback depends on the fragment having been attached before
     * any result arrives.
     */
    private CouponHandler handler;

    /**
     * Registered with the host activity in onCreateView and removed in onDestroyView. When the
     * activity calls onUpdate, the list reloads from the first page with the loading view shown.
     */
    private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {

        @Override
        public void onUpdate() {
            loadingView.showLoading();
            offset = 0;
            loadCoupons();
        }
    };

    /**
     * Results are not applied to views here. They are forwarded as messages so that views change
     * only on the main looper.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onComplete(Object object, String apiName) {
            // A result is forwarded only when its API name is "get_netflow"; results for any other
            // name are dropped.
            if (apiName.equals("get_netflow")) {
                Message msg = handler.obtainMessage(0);
                msg.obj = object;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(AppException error, String apiName) {
            if (apiName.equals("rest.user.user.getNetflow")) {
                Message msg = handler.obtainMessage(1);
                // Only the description string travels with the message; case 1 in CouponHandler
                // does not read it.
                msg.obj = error.getDescription();
                handler.sendMessage(msg);
            }
        }
    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The handler holds the fragment only weakly, so messages that arrive after the fragment
        // is collected are ignored.
        this.handler = new CouponHandler(getActivity().getMainLooper(), this);
        mContext = getActivity();
    }

    /**
     * Stores the type in the argument bundle, where onCreateView reads it back with 0 as the
     * default.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new NetflowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the current type, pageSize and offset together with the account token. The result
     * comes back asynchronously through couponCallback.
     */
    private void loadCoupons() {
        BrowseService.INSTANCE.getNetflow(couponCallback, String.valueOf(type), pageSize, offset,
                Account.INSTANCE.getTokenId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netflowfragment_layout, container, false);
        initViews(v, inflater);
        ((MyNetflowActivity) mContext).addCallback(updateCallback);
        // The type is read before the first loadCoupons call below, so that request carries the
        // right type.
        type = getArguments().getInt("type", 0);
        loadingView.showLoading();
        loadCoupons();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyNetflowActivity) mContext).removeCallback(updateCallback);
    }

    @Override
    public void onResume() {
        // onResume also runs after onCreateView, so on first display a second first-page request
        // follows the one made there. On every later return, the list is emptied and the first
        // page is fetched again.
        super.onResume();
        if (mList != null) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        offset = 0;
        loadCoupons();
    }

    private void initViews(View v, final LayoutInflater inflater) {
        if (mList == null) {
            mList = new ArrayList<Coupon>();
        }
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.netflowlist);
        // Only a pull from the list end triggers a refresh, which is why onPullDownToRefresh is
        // empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, the pull ends at once and offset stays unchanged.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    refreshListView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                // With pageSize 10, successive pulls request offsets 10, 20, 30 and so on.
                offset += pageSize;
                loadCoupons();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        adapter = new CouponAdapter(inflater);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Coupon item = (Coupon) parent.getItemAtPosition(position);
                Intent intent;
                if (item == null) {
                    return;
                }
                // A tap opens UseNetflowActivity only for a coupon whose canUse is not "0" and
                // whose isExpired is 0. This is the same rule getView uses to show the use label.
                if (!item.getCanUse().equals("0") && item.getIsExpired() == 0) {
                    intent = new Intent(getActivity(), UseNetflowActivity.class);
                    intent.putExtra("netflow_name", item.getNetflowDisplayName());
                    intent.putExtra("netflow_sn", item.getNetflowSn());
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            }

        });
        loadingView = (LoadingView) v.findViewById(R.id.loading);
        // The retry control on the loading view starts again from offset 0.
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry reloads from the first page.
                offset = 0;
                loadCoupons();
            }
        });
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class CouponViewHolder {
        public TextView numberText;
        public TextView priceText;
        public TextView dateText;
        public ImageView expiredIcon;
        public TextView useText;
    }

    /**
     * Reads the fragment's mList on every call, so a list replaced in showCoupons shows up after
     * the next notifyDataSetChanged.
     */
    private class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private CouponAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mList != null) {
                count = mList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder = null;
            // A new row is inflated and tagged with a fresh holder; a recycled row reuses the
            // holder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.netflow_fragment_item, null);
                holder = new CouponViewHolder();
                holder.numberText = (TextView) convertView.findViewById(R.id.number_txt);
                holder.priceText = (TextView) convertView.findViewById(R.id.price_txt);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
                holder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired);
                holder.useText = (TextView) convertView.findViewById(R.id.use_netflow);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            if (mList == null || mList.size() < 1) {
                return null;
            }
            // 优惠卷编号
            String couponeNumber = String.format(
                    AppContext.getContext().getResources().getString(R.string.coupon_number),
                    mList.get(position).getNetflowDisplayName(), mList.get(position).getNetflowSn()
            );
            holder.numberText.setText(couponeNumber);
            // 画面价格
            String price = String.format(mContext.getResources().getString(R.string.netflow_price),
                    mList.get(position).getNetflowValue());
            holder.priceText.setText(price);
            // 画面时间
            String date = String.format(mContext.getResources().getString(R.string.valid_time),
                    CommonUtils.formatDateTime(Long.parseLong(mList.get(position).getEndTime())));

            // The end time was parsed with Long.parseLong above, so endTime must be a numeric
            // string.
            holder.dateText.setText(date);
            // Both branches set all three colours and the icon visibility, because a recycled row
            // may still carry the other state.
            if (mList.get(position).getIsExpired() != 0) {// 过期
                holder.dateText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.color_red_light_transparent_26));
                holder.priceText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.color_red_light_transparent_26));
                holder.numberText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.color_black_transparent_26));
                holder.expiredIcon.setVisibility(View.VISIBLE);
            } else {// 没有过期
                holder.dateText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.color_black_transparent_54));
                holder.priceText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.ark_color_red_light));
                holder.numberText.setTextColor(ResourceUtil.getColor(mContext,
                        R.color.color_black_87));
                holder.expiredIcon.setVisibility(View.GONE);
            }
            // 如果不可用，那么没有use按钮
            if (mList.get(position).getCanUse().equals("0") || mList.get(position)
                    .getIsExpired() != 0) {
                holder.useText.setVisibility(View.GONE);
            } else {
                holder.useText.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Applies one page of results on the main thread. A non-empty page is appended during a
     * pull-up and otherwise replaces mList. A null or empty page on a normal load leaves mList as
     * it was, and the empty message shows only if mList then has no items.
     */
    private void showCoupons(ArrayList<Coupon> mCoupons) {
        // An empty page during a pull-up rolls offset back by one page. For example, 20 becomes
        // 10 and 10 becomes 0.
        if (refreshListView.isRefreshing() && (null == mCoupons || mCoupons.size() < 1)) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);

            refreshListView.onRefreshComplete();

            // The guard keeps offset from going below 0.
            if (offset >= pageSize) {
                offset = offset - pageSize;
            }
            return;
        }
        if (mCoupons != null && mCoupons.size() > 0) {
            // isRefreshing is what tells a pull-up page apart from a first or reload page.
            if (refreshListView.isRefreshing()) {
                mList.addAll(mCoupons);
            } else {
                // From here on, mList is the list object the service passed in.
                mList = mCoupons;
            }
        }
        if (mList != null && mList.size() > 0) {
            loadingView.hide();
        } else {
            loadingView.showFailedMessageRes(R.string.no_netflow);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Any load error replaces the list area with the load_fail text and stops a running pull-up.
     */
    private void showLoadFailed() {
        loadingView.showFailedWithText(mContext.getString(R.string.load_fail));
        refreshListView.onRefreshComplete();
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive.
     */
    private static class CouponHandler extends Handler {
        WeakReference<NetflowFragment> fragmentRef;

        public CouponHandler(Looper looper, NetflowFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<NetflowFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetflowFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // msg.obj is whatever object the service passed to onComplete, cast without a
                    // check.
                    ArrayList<Coupon> mCoupons = (ArrayList<Coupon>) msg.obj;
                    fragment.showCoupons(mCoupons);
                    break;
                case 1:
                    fragment.showLoadFailed();
                    break;
                default:
                    break;
            }
            // Stops a pull-up spinner still running after either case, including the non-empty
            // pull-up path in showCoupons, which does not stop it itself.
            if (fragment.refreshListView.isRefreshing()) {
                fragment.refreshListView.onRefreshComplete();
            }
        }
    }

}
