/*
 * Draws the shop's top bar, which has a search box, menu, logo and cart icons, and keeps the red
 * cart badge of every live bar in step with the cart. Each constructor runs init. Init records the
 * hosting Activity, puts this view in the class's own static list of weak references and, the
 * first time only, registers one static receiver with the Application. An
 * "action_refresh_cart_count" broadcast makes that receiver call setCartTab on every view still
 * reachable. onClick sends taps on the search box or menu to the search screen, the logo to the
 * home screen and the cart to a web page.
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
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import helper.CsLinkHelper;

public class RmHeadView1 extends RelativeLayout implements View.OnClickListener {
    private TextView redPointView;
    private RelativeLayout headLayout;
    private Activity activity;
    private static String logTag = "weakReferenceSet";
    /**
     * Views are held weakly, so a bar kept in this static list does not pin a closed screen in
     * memory. Collected entries remain as slots that are skipped by the receiver and overwritten
     * by later views.
     */
    private static ArrayList<WeakReference<RmHeadView1>> instances = new ArrayList<>();
    /**
     * A single receiver object for the whole class. The first init registers this same object with
     * the application.
     */
    private static boolean receiverRegistered = false;
    /**
     * Registered on the Application context and held statically, this receiver lives beyond any
     * one screen, and nothing in this class unregisters it.
     */
    private static BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh_cart_count".equals(action)) {
                // A missing "count" extra counts as 0, which hides the badge on every bar.
                int tCount = intent.getIntExtra("count", 0);
                LogUtils.verboseWithTag(logTag, "onReceive:" + instances.size());
                Iterator<WeakReference<RmHeadView1>> iterator = instances.iterator();
                while (iterator.hasNext()) {
                    WeakReference<RmHeadView1> next = iterator.next();
                    RmHeadView1 h = next.get();
                    // Cleared references are only logged, not removed, so the logged size includes
                    // dead slots.
                    if (h == null) {
                        LogUtils.verboseWithTag(logTag, "onReceive: null");
                    } else {
                        // setCartTab ignores bars whose Activity is finishing.
                        h.setCartTab(tCount);
                        LogUtils.verboseWithTag(logTag, "onReceive: count_" + tCount);
                    }
                }

            }
        }
    };

    public RmHeadView1(Context context) {
        super(context);
        init(context);
    }

    public RmHeadView1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RmHeadView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** Reuses the slots of dead or finishing views, otherwise appends this view. */
    private void addInstance() {
        // Every stale slot is replaced, not just the first. With slots [live, dead, dead] this
        // view takes slots 1 and 2 and the list stays at 3. The view is appended only when nothing
        // was stale.
        boolean isReuse = false;
        for (int i = 0; i < instances.size(); i++) {
            RmHeadView1 existing = instances.get(i).get();
            if (existing == null || existing.activity == null
                    || existing.activity.isFinishing()) {
                instances.set(i, new WeakReference<RmHeadView1>(this));
                isReuse = true;
            }
        }
        StringBuilder sb = new StringBuilder("addInstance: ");
        sb.append(isReuse);
        if (!isReuse) {
            instances.add(new WeakReference<RmHeadView1>(this));
        }
    }

    private void init(Context context) {

        // The cast throws ClassCastException for a non-Activity context. The activity field has to
        // be set before the registration below, which reaches the Application through it.
        Activity act = (Activity) context;
        activity = act;
        addInstance();
        LogUtils.verboseWithTag(logTag, "add:" + instances.size());
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        // Guarded by the static flag, registration happens only on the first init of this class.
        if (!receiverRegistered) {
            activity.getApplication().registerReceiver(cartCountReceiver, filter);
            receiverRegistered = true;
        }
        // The layout is inflated without a parent and then added as the single child. All
        // clickable views and the badge are found in this inflated tree.
        View titleView = LayoutInflater.from(context).inflate(R.layout.rm_main_head1, null);
        addView(titleView);
        ImageView menuIcon = (ImageView) (titleView.findViewById(R.id.head_menu));
        menuIcon.setOnClickListener(this);
        RelativeLayout rlSearch = (RelativeLayout) (titleView.findViewById(R.id.rl_search));
        // The whole search box area is clickable, so a tap anywhere on it opens search just as the
        // menu icon does.
        rlSearch.setOnClickListener(this);
        ImageView logoIcon = (ImageView) (titleView.findViewById(R.id.head_logo));
        logoIcon.setOnClickListener(this);
        ImageView cartIcon = (ImageView) (titleView.findViewById(R.id.head_cart));
        cartIcon.setOnClickListener(this);
        headLayout = (RelativeLayout) titleView.findViewById(R.id.head);
        redPointView = (TextView) titleView.findViewById(R.id.text_red_point);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same branch, so the search box and the menu icon behave
            // the same.
            case R.id.rl_search:
            case R.id.head_menu:
                Intent intent = new Intent();
                intent.setClass(activity, SearchActivity.class);
                activity.startActivity(intent);
                return;
            case R.id.head_logo:
                Intent homeIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(homeIntent);
                AnalyticsHelper.trackEvent(activity, "click_home", new HashMap<String, String>());
                return;
            case R.id.head_cart:
                // The cart opens a WebActivity on the link from CsLinkHelper and records
                // "click_cart" with an empty parameter map.
                WebActivity.start(activity, CsLinkHelper.getCsLink());
                AnalyticsHelper.trackEvent(activity, "click_cart", new HashMap<String, String>());
                return;
            default:
                break;
        }
    }

    /**
     * Sets a colour value, not a resource id, on the inner head layout from the inflated tree.
     */
    public void setBackground(int color) {
        headLayout.setBackgroundColor(color);
    }

    public void setCartTab(int count) {
        if (activity.isFinishing()) {
            return;
        }
        // A positive count is written as text, so 5 shows "5". Zero or a negative count hides the
        // badge with GONE.
        if (count > 0 && redPointView != null) {
            redPointView.setText("" + count);
            redPointView.setVisibility(View.VISIBLE);
        } else {
            if (redPointView == null) {
                return;
            }
            redPointView.setVisibility(View.GONE);
        }
    }

}
