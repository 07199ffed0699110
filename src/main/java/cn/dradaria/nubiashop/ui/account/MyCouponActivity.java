/*
 * Shows the user's coupons on three swipeable tabs, each a CouponFragment, with header labels that
 * carry per-state counts and a field for binding a new coupon code. Network replies arrive on
 * callbacks and are posted as messages to UiHandler on the main looper, which updates the views:
 * what 3 fills the counts, 0 reports a successful bind and 1 shows an error text. A successful
 * bind clears the input, reloads the counts and calls each registered IUpdateCouponCallback.
 * Tapping a header or swiping moves the pager, and the page listener marks the selected header in
 * red with its underline.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.gson.GetCouponNum;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener  {

    private ViewPager mViewPager;

    private TextView unused_tv;

    private TextView used_tv;

    private TextView invalid_tv;

    private View unused_line;

    private View used_line;

    private View invalid_line;

    private CouponPagerAdapter mCouponPagerAdapter;

    private EditText couponInput;
    private Button bind;

    private LoadingView loadingView;

    /**
     * Listeners added through addUpdateCallback and told after a successful bind; created on the
     * first add and set back to null once the last one is removed.
     */
    private ArrayList<IUpdateCouponCallback> callbacks;

    /**
     * Holds the activity only weakly, so a message handled after the activity is gone returns
     * early instead of touching its views.
     */
    private static class UiHandler extends Handler {
        WeakReference<MyCouponActivity> refs;

        public UiHandler(android.os.Looper looper, MyCouponActivity activity) {
            super(looper);
            this.refs = new WeakReference<MyCouponActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCouponActivity activity = this.refs.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Bind succeeded: hide loading, confirm with a toast, tell listeners, refresh the
                // counts and empty the input for the next code.
                case 0:
                    activity.loadingView.hide();
                    ToastUtil.showXToast(R.string.bind_suc, Toast.LENGTH_SHORT);
                    activity.notifyUpdateCallbacks();
                    activity.loadCouponNum();
                    activity.couponInput.setText("");
                    break;
                // An error from the count request or from the bind; a null description only hides
                // the loading view.
                case 1:
                    activity.loadingView.hide();
                    Object obj = msg.obj;
                    if (obj != null) {
                        ToastUtil.showXToast(obj.toString(), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    // Each header text is a string resource used as a format template and filled
                    // with one count: getUse for the unused header, getUsed for used, getExpire
                    // for expired.
                    activity.couponNum = (GetCouponNum) msg.obj;
                    activity.mMessage = activity.getResources().getString(
                            R.string.coupon_unused);
                    activity.mText = String.format(activity.mMessage,
                            activity.couponNum.getUse());
                    activity.unused_tv.setText(activity.mText);
                    activity.mMessage = activity.getResources().getString(
                            R.string.coupon_used);
                    activity.mText = String.format(activity.mMessage,
                            activity.couponNum.getUsed());
                    activity.used_tv.setText(activity.mText);
                    activity.mMessage = activity.getResources().getString(
                            R.string.coupon_expired);
                    activity.mText = String.format(activity.mMessage,
                            activity.couponNum.getExpire());
                    activity.invalid_tv.setText(activity.mText);
                    break;
            }
        }
    }

    /**
     * Last counts received; set only in the what 3 branch.
     */
    private GetCouponNum couponNum;

    private UiHandler uiHandler;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Position 0 marks the unused header, 1 the used header, and any other position, which
            // with three pages is 2, the expired header; the other two go back to black with
            // hidden underlines.
            switch (position) {
                case 0:
                    unused_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            R.color.red));
                    unused_line.setVisibility(View.VISIBLE);
                    used_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    used_line.setVisibility(View.INVISIBLE);
                    invalid_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    invalid_line.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    used_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            R.color.red));
                    used_line.setVisibility(View.VISIBLE);
                    unused_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    unused_line.setVisibility(View.INVISIBLE);
                    invalid_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    invalid_line.setVisibility(View.INVISIBLE);
                    break;
                default:
                    invalid_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            R.color.red));
                    invalid_line.setVisibility(View.VISIBLE);
                    used_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    used_line.setVisibility(View.INVISIBLE);
                    unused_tv.setTextColor(ResourceUtil.getColor(MyCouponActivity.this,
                            android.R.color.black));
                    unused_line.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Builds the pages in tab order: positions 0, 1 and 2 create CouponFragment with arguments 2,
     * 1 and 3, and any other position throws because getCount is 3.
     */
    private class CouponPagerAdapter extends FragmentPagerAdapter {

        private CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CouponFragment.newInstance(2);
                case 1:
                    return CouponFragment.newInstance(1);
                case 2:
                    return CouponFragment.newInstance(3);
                default:
                    break;
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Scratch strings reused by the what 3 branch while formatting each header.
     */
    private String mMessage = "";
    private String mText = "";

    /**
     * Calls onUpdate on each registered listener in order, and does nothing when none are
     * registered.
     */
    private void notifyUpdateCallbacks() {
        if (callbacks != null) {
            for (IUpdateCouponCallback callback : callbacks) {
                callback.onUpdate();
            }
        }

    }

    private void loadCouponNum() {
        // Replies are moved to the main thread as messages: what 1 with the error description, or
        // what 3 with the counts.
        DataSourceProxy.getInstance().getCouponNum(new cn.dradaria.nubiashop.controler.ResponseCallback() {

            @Override
            public void onError(AppException error, String tag) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                msg.obj = error.getDescription();
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object result, String tag) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 3;
                msg.obj = (GetCouponNum) result;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setTitle(R.string.my_coupon);
        // The handler is created here, before onCreate calls loadCouponNum, because the count
        // callbacks post through it.
        uiHandler = new UiHandler(getMainLooper(), this);
        mViewPager = (ViewPager) findViewById(R.id.content);
        // A limit of 3 keeps all three pages alive, so swiping does not recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        unused_tv = (TextView) findViewById(R.id.unused);
        used_tv = (TextView) findViewById(R.id.used);
        invalid_tv = (TextView) findViewById(R.id.invalid);
        unused_line = findViewById(R.id.unused_line);
        used_line = findViewById(R.id.used_line);
        invalid_line = findViewById(R.id.invalid_line);
        couponInput = (EditText) findViewById(R.id.input_coupon);
        // Caps the code at 50 characters, with a toast when input is cut.
        couponInput.setFilters(new InputFilter[]{new MaxLengthFilter(50)});
        bind = (Button) findViewById(R.id.bind_coupon);
        bind.setOnClickListener(this);
        findViewById(R.id.rel_unused).setOnClickListener(this);
        findViewById(R.id.rel_used).setOnClickListener(this);
        findViewById(R.id.rel_invalid).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoupon_layout);
        initViews();
        loadCouponNum();
        mCouponPagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mCouponPagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Creates the list on first use; adding the same listener twice makes it run twice per update.
     */
    public void addUpdateCallback(IUpdateCouponCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<IUpdateCouponCallback>();
        }
        callbacks.add(callback);
    }

    /**
     * Removes one occurrence of the listener and drops the list once it is empty, so
     * notifyUpdateCallbacks sees null and skips the loop.
     */
    public void removeUpdateCallback(IUpdateCouponCallback callback) {
        if (callbacks != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
        if (callbacks != null && callbacks.size() < 1) {
            callbacks = null;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.rel_unused:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rel_used:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rel_invalid:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.bind_coupon:
                // An empty code or no network stops with a toast before any request; otherwise the
                // code is bound with the current token and the reply comes back through
                // couponCallback.
                if (TextUtils.isEmpty(couponInput.getText().toString())) {
                    ToastUtil.showXToast(R.string.input_coupon, Toast.LENGTH_SHORT);
                    return;
                }
                if (!CommonUtils.isNetworkConnected(AppContext.getContext())) {
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                BrowseService.INSTANCE.bindCoupon(couponCallback,
                        couponInput.getText().toString(),
                        Account.INSTANCE.getTokenId());
                break;
            default:

                break;

        }

    }

    /**
     * Turns bind replies into handler messages: a bind_coupon success sends what 0, and any error
     * sends what 1 with its description.
     */
    private ICouponCallback couponCallback = new ICouponCallback() {

        @Override
        public void onComplete(Object result, String tag) {
            if (tag.equals("bind_coupon")) {
                uiHandler.sendEmptyMessage(0);
            }
            if (tag.equals("get_coupon")) {
                Message msg = uiHandler.obtainMessage(2);
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }


        }

        @Override
        public void onError(AppException error, String tag) {
            Message msg = uiHandler.obtainMessage(1);
            msg.obj = error.getDescription();
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Limits the text length and shows a toast whenever an edit is cut short or refused.
     */
    private class MaxLengthFilter implements InputFilter {
        private int maxLength;

        public MaxLengthFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed, maxLength minus the
            // characters of dest that stay; e.g. with 48 characters, no selection and 5 pasted,
            // keep = 50 - 48 = 2.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // Toasts whenever the incoming text will not fit whole, including when keep is 0 or
            // less.
            if (keep < end - start) {

                ToastUtil.showXToast(R.string.maxLengthLimited, Toast.LENGTH_SHORT);
            }
            // Returning an empty string refuses the input, null accepts it unchanged, and a
            // subsequence keeps only the first keep characters; in the example above, 2 of the 5
            // pasted characters are inserted.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }

    }
}
