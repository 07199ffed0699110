/*
 * Lets the user bind an NB code and browse codes on two pager pages. onCreate builds the views and
 * calls loadNbCodes. Both loading and binding report through couponCallback, which tells them
 * apart by the tag "get_nbcode" or "bind_nb_code" and forwards messages 1 to 4 to NbCodeHandler. A
 * successful bind toasts the returned message, notifies every IUpdateCouponCallback added through
 * addUpdateCallback and clears the input. The pager adapter is created the first time content is
 * shown.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BindNBCode;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyNbCodeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText codeInput;
    private Button bindButton;
    private TextView unusedTab;
    private TextView usedTab;
    private ViewPager viewPager;
    private NbCodePagerAdapter pagerAdapter;
    private BindNBCode bindResult;
    private LinearLayout contentLayout;
    private LoadingView loadingView;
    /**
     * Created on the first add and set back to null when the last callback is removed, so null
     * means no listeners.
     */
    private ArrayList<IUpdateCouponCallback> updateCallbacks;

    /**
     * Message codes: 1 means loading failed (obj is the description), 2 carries the load result, 3
     * means the bind succeeded and 4 means it failed. Messages that arrive after the activity is
     * collected are dropped.
     */
    private static class NbCodeHandler extends Handler {
        WeakReference<MyNbCodeActivity> activityRef;

        public NbCodeHandler(Looper looper, MyNbCodeActivity activity) {
            super(looper);
            activityRef = new WeakReference<MyNbCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyNbCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.loadingView.showFailedView();
                    // A null description only shows the failed state, without a toast.
                    if (msg.obj == null) {
                        break;
                    }
                    ToastUtil.showXToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    // A null load result shows the "no NB code" text in the loading view,
                    // otherwise the loading view is hidden. In both cases the content and pager
                    // are shown.
                    if (msg.obj == null) {
                        activity.loadingView.showFailedMessageRes(R.string.no_nbcode);
                    } else {
                        activity.loadingView.hide();
                    }
                    activity.showContent(1);
                    break;
                case 3:
                    // bindResult was set by the callback before this message was sent.
                    ToastUtil.showXToast(activity.bindResult.getMessage(), Toast.LENGTH_SHORT);
                    activity.notifyUpdateCallbacks();
                    // showContent(1) also clears the code input after a successful bind.
                    activity.showContent(1);
                    break;
                case 4:
                    // On failure the input is kept, so the user can edit the code and try again.
                    ToastUtil.showXToast(activity.bindResult.getMessage(), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private NbCodeHandler handler;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 turns the unused tab red and the used tab black; any other page does the
            // reverse.
            if (position == 0) {
                unusedTab.setTextColor(ResourceUtil.getColor(MyNbCodeActivity.this,
                        R.color.ark_color_red_light));
                usedTab.setTextColor(ResourceUtil.getColor(MyNbCodeActivity.this,
                        android.R.color.black));
            } else {
                usedTab.setTextColor(ResourceUtil.getColor(MyNbCodeActivity.this,
                        R.color.ark_color_red_light));
                unusedTab.setTextColor(ResourceUtil.getColor(MyNbCodeActivity.this,
                        android.R.color.black));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class NbCodePagerAdapter extends FragmentPagerAdapter {

        private NbCodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always two pages; getItem throws for any other position.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return NBcodeFragment.newInstance(0);
                case 1:
                    return NBcodeFragment.newInstance(1);
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Sends the input text as typed, even when it is empty. The outcome returns through
     * couponCallback tagged "bind_nb_code".
     */
    private void bindNbCode() {
        BrowseService.INSTANCE.bindNBcode(
                couponCallback, codeInput.getText().toString());
    }

    private ICouponCallback couponCallback = new ICouponCallback() {
        @Override
        public void onComplete(Object object, String tag) {
            // The two tag checks are independent; a tag matching neither is ignored.
            if (tag.equals("get_nbcode")) {
                Message msg = handler.obtainMessage(2);
                msg.obj = object;
                handler.sendMessage(msg);
            }
            if (tag.equals("bind_nb_code")) {
                Message msg = handler.obtainMessage(3);
                // The field replaces the BindNBCode from initViews and is written before the
                // message is sent, so the handler reads the new result.
                bindResult = (BindNBCode)object;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onError(AppException error, String tag) {
            if (tag.equals("get_nbcode")) {
                Message msg = handler.obtainMessage(1);
                msg.obj = error.getDescription();
                handler.sendMessage(msg);
            }
            if (tag.equals("bind_nb_code")) {
                Message msg = handler.obtainMessage(4);
                // The error text is written into the existing bindResult, so message 4 toasts it.
                bindResult.setMessage(error.getDescription());
                handler.sendMessage(msg);
            }

        }
    };

    private void notifyUpdateCallbacks() {

        if (updateCallbacks != null) {
            for (IUpdateCouponCallback callback : updateCallbacks) {
                callback.onUpdate();
            }
        }
    }

    private void initViews() {
        setTitle(R.string.my_nbcode);
        handler = new NbCodeHandler(getMainLooper(), this);
        viewPager = (ViewPager)findViewById(R.id.content);
        unusedTab = (TextView)findViewById(R.id.unused);
        usedTab = (TextView)findViewById(R.id.used);
        codeInput = (EditText) findViewById(R.id.input_nb_code);
        bindButton = (Button) findViewById(R.id.bind_nb_code);
        // Gives the bind error path an object to write into even before any bind has succeeded.
        bindResult = new BindNBCode();
        bindButton.setOnClickListener(this);
        unusedTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        contentLayout = (LinearLayout)findViewById(R.id.nbcode_content);
        loadingView = (LoadingView)findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNbCodes();
            }
        });
    }

    private void loadNbCodes() {
        loadingView.showLoading();
        // The result returns to couponCallback tagged "get_nbcode".
        BrowseService.INSTANCE.getNBcode(couponCallback, "0",
                20, 0, Account.INSTANCE.getTokenId());
    }

    private void showContent(int status) {
        // Status 0 hides the content and any other value shows it. Only status 1 builds the
        // adapter and clears the input.
        contentLayout.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        if (status == 1) {
            // The adapter and listener are set once, so later loads and binds reuse the same
            // pages.
            if (pagerAdapter == null) {
                pagerAdapter = new NbCodePagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(pageListener);
            }
            codeInput.setText("");
        }
    }

    /**
     * Duplicates are not checked, so a callback added twice is notified twice.
     */
    public void addUpdateCallback(IUpdateCouponCallback callback) {
        if (updateCallbacks == null) {
            updateCallbacks = new ArrayList<IUpdateCouponCallback>();
        }
        updateCallbacks.add(callback);
    }

    public void removeUpdateCallback(IUpdateCouponCallback callback) {
        // Removes one occurrence of the callback.
        if (updateCallbacks != null && updateCallbacks.contains(callback)) {
            updateCallbacks.remove(callback);
        }

        // An emptied list is reset to null, matching the lazy creation in addUpdateCallback.
        if (updateCallbacks != null && updateCallbacks.size() < 1) {
            updateCallbacks = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_nb_code:
                bindNbCode();
                break;
            case R.id.unused:
                // No recolouring is done here; pageListener recolours the tabs when the selected
                // page changes.
                viewPager.setCurrentItem(0);
                break;
            case R.id.used:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynocode_layout);
        initViews();
        // The codes load as soon as the views are ready.
        loadNbCodes();
    }
}
