/*
 * Top bar with menu, logo and cart icons plus a cart count badge. Each instance records itself in
 * a static list of weak references. One static BroadcastReceiver is registered on the Application
 * the first time any HeadView is built. It updates the badge of every live instance when an
 * "action_refresh_cart_count" broadcast carries a new count. The constructors need an Activity
 * context, because initView casts it and uses it for the dialog, launches and the finishing check.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.MainHeadDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HeadView extends RelativeLayout implements View.OnClickListener {

    private static String TAG = "weakReferenceSet";

    private Activity activity;
    /**
     * Static and shared by every screen. Weak references let a finished screen's view be
     * collected, and stale slots are reused by addInstance rather than removed.
     */
    private static ArrayList<WeakReference<HeadView>> instances = new ArrayList<>();
    /**
     * Makes the first HeadView register the receiver once, and later instances skip registration.
     */
    private static boolean receiverRegistered;
    private RelativeLayout headLayout;
    private TextView cartBadge;

    public HeadView(Context context) {
        super(context);
        initView(context);
    }

    public HeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Overwrites each slot whose view was collected, or whose activity is null or finishing, with
     * this view. A new slot is appended only when none is stale. When several slots are stale,
     * this view fills all of them, so a broadcast updates it once per slot.
     */
    private void addInstance() {
        boolean isInsert = false;
        for (int i = 0; i < instances.size(); i++) {
            HeadView existing = instances.get(i).get();
            if (existing == null || existing.activity == null || existing.activity.isFinishing()) {
                instances.set(i, new WeakReference<>(this));
                isInsert = true;
            }
        }
        "addInstance: ".concat(String.valueOf(isInsert));
        if (!isInsert) {
            instances.add(new WeakReference<>(this));
        }
    }

    private void initView(Context context) {
        // Throws ClassCastException for a non-Activity context.
        activity = (Activity) context;
        addInstance();
        LogUtils.verboseWithTag(TAG, "add:" + instances.size());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart_count");
        if (!receiverRegistered) {
            // Registered on the Application, so the receiver outlives the activity that created
            // this view and serves the views of later screens.
            activity.getApplication().registerReceiver(cartCountReceiver, intentFilter);
            receiverRegistered = true;
        }
        View inflate = LayoutInflater.from(context).inflate(R.layout.main_head, null);
        addView(inflate);

        ImageView menu = inflate.findViewById(R.id.head_menu);
        menu.setOnClickListener(this);
        ImageView log = inflate.findViewById(R.id.head_logo);
        log.setOnClickListener(this);
        ImageView cart = inflate.findViewById(R.id.head_cart);
        cart.setOnClickListener(this);
        headLayout = inflate.findViewById(R.id.head);
        cartBadge = inflate.findViewById(R.id.text_red_point);
        // Shows the account's current count at once, so the badge is right before any broadcast
        // arrives.
        int cartNum = Account.INSTANCE.getCartNum();
        setCartTab(cartNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_menu:{
                MainHeadDialog fullDialog= MainHeadDialog.getInstance();
                fullDialog.show(activity.getFragmentManager(),"FullDialogFragment");
                return;
            }
            case R.id.head_cart: {
                // AppUtils.isEnabled chooses between two cart screens, both started from the host
                // activity. The click is tracked after the launch.
                if (AppUtils.isEnabled()) {
                    NewCartActivity.start(activity);
                } else {
                    Intent intent = new Intent(activity, CartActivity.class);
                    activity.startActivity(intent);
                }
                AnalyticsHelper.trackEvent(activity, "click_cart", new HashMap<String,String>());
                break;
            }
            case R.id.head_logo: {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                AnalyticsHelper.trackEvent(activity, "click_home", new HashMap<String,String>());
                break;
            }
            default:
                break;
        }
    }
    public void setBackground(int resId) {
        // The argument goes to setBackgroundColor, so it is used as a color value, not resolved as
        // a resource id.
        headLayout.setBackgroundColor(resId);
    }
    /**
     * A missing "count" extra reads as 0, which hides every badge. Collected references are logged
     * and skipped but stay in the list.
     */
    private static BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh_cart_count".equals(action)) {
                int count = intent.getIntExtra("count", 0);
                LogUtils.verboseWithTag(TAG, "onReceive:" + instances.size());
                for (WeakReference<HeadView> next : instances) {
                    HeadView headView = next.get();
                    if (headView == null) {
                        LogUtils.verboseWithTag(TAG, "onReceive: null");
                    } else {
                        headView.setCartTab(count);
                        LogUtils.verboseWithTag(TAG, "onReceive: count_" + count);
                    }
                }
            }
        }
    };
    /**
     * Does nothing once the host activity is finishing. Zero or negative hides the badge, and a
     * positive count shows as text: 3 shows "3".
     */
    public void setCartTab(int count) {
        if (activity.isFinishing()) {
            return;
        }
        if (count <=0 || cartBadge == null) {
            // hide red point
            if (cartBadge == null) {
                return;
            }
            cartBadge.setVisibility(GONE);
            return;
        }
        cartBadge.setText( count + "");
        cartBadge.setVisibility(VISIBLE);
    }
}
