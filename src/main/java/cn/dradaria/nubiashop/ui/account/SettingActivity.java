/*
 * Runs the settings screen: account entry, notification time window, cache size and clearing,
 * feedback, about, privacy page and logout. initViews wires the rows to onClick, which dispatches
 * on view id to dialogs or other activities. The time window is kept as two indices into the
 * time_select array, stored in Settings.INSTANCE, chosen in a two-wheel DialogPlus and shown by
 * updateTimeText. Cache sizing and clearing run as AsyncTasks on the thread pool, and clearing
 * triggers a new size task. Logout posts LOGOUT_SUC to LogoutHandler, which hides the loading view
 * and finishes; a broadcast receiver registered in onResume keeps the logout button in step with
 * login state.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Settings;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import app.ui2.ToastUtil;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import wheel.WheelAdapter;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View accountManageView;
    private View selectTimeLayout;
    private View clearCacheView;
    private View feedbackView;
    private Button logoutButton;
    private View aboutView;
    private TextView cacheSizeView;
    private TextView selectedTimeView;
    private CheckBox messageSwitch;

    /**
     * Created while the activity is constructed, so this Handler binds to that thread's looper and
     * handleMessage runs there.
     */
    private LogoutHandler logoutHandler = new LogoutHandler();

    private WheelView startWheel;
    private WheelView endWheel;
    private TimeWheelAdapter startAdapter;
    private TimeWheelAdapter endAdapter;

    /**
     * startTime and endTime are positions in timeItems, not clock values; both wheels and
     * updateTimeText index the array with them.
     */
    private int startTime;
    private int endTime;
    private String[] timeItems;

    private Context activityContext;
    private ProgressDialog progressDialog;
    private LoadingView loadingView;

    /**
     * Reacts only to the login-state action and only toggles the logout button.
     */
    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.dradaria.loginstate.change".equals(action)) {
                refreshLogoutVisibility();
            }
        }
    };

    /**
     * Both outcomes send LOGOUT_SUC, so the screen closes either way; only onSuccess also sets
     * result 1.
     */
    private INormalCallback logoutCallback = new INormalCallback() {
        @Override
        public void onSuccess() {
            logoutHandler.sendEmptyMessage(LogoutHandler.LOGOUT_SUC);
            setResult(1);
        }

        @Override
        public void onError(String msg) {
            logoutHandler.sendEmptyMessage(LogoutHandler.LOGOUT_SUC);
        }
    };

    private void refreshLogoutVisibility() {
        // Returns when logoutButton has not yet been assigned by initViews.
        if (logoutButton == null) {
            return;
        }

        boolean loginState = Account.INSTANCE.getLoginStatus();
        if (loginState) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before initViews, because initViews may call updateTimeText, which indexes
     * timeItems with these values.
     */
    private void loadTimeSettings() {
        timeItems = getResources().getStringArray(R.array.time_select);
        startTime = Settings.INSTANCE.getStartTime();
        endTime = Settings.INSTANCE.getEndTime();
    }

    private void initViews() {
        accountManageView = findViewById(R.id.account_manage);
        accountManageView.setOnClickListener(this);
        selectTimeLayout = findViewById(R.id.select_time_ll);
        selectTimeLayout.setOnClickListener(this);
        clearCacheView = findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);
        feedbackView = findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);
        aboutView = findViewById(R.id.about);
        aboutView.setOnClickListener(this);
        selectedTimeView = (TextView) findViewById(R.id.selected_time);

        // The time-window row is shown only while notifications are on, and its text is filled
        // only in that case.
        if (Settings.INSTANCE.getMessageNotificationState()) {
            selectTimeLayout.setVisibility(View.VISIBLE);
            updateTimeText();
        } else {
            selectTimeLayout.setVisibility(View.GONE);
        }

        messageSwitch = (CheckBox) findViewById(R.id.set_message_switch);
        // Removing the listener first keeps the initial setChecked from firing it and rewriting
        // the preference and Settings.
        messageSwitch.setOnCheckedChangeListener(null);
        messageSwitch.setChecked(Settings.INSTANCE.getMessageNotificationState());
        messageSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            selectTimeLayout.setVisibility(View.VISIBLE);
                            updateTimeText();
                            // Stores 1 for on and -1 for off in private preferences, next to the
                            // boolean kept in Settings.INSTANCE.
                            PrefEditor.writePrivateInt(AppContext.getContext(),
                                    "message_switch_status", 1);
                        } else {
                            selectTimeLayout.setVisibility(View.GONE);
                            PrefEditor.writePrivateInt(AppContext.getContext(),
                                    "message_switch_status", -1);
                        }
                        Settings.INSTANCE.setMessageNotificationState(isChecked);
                    }
                });
        cacheSizeView = (TextView) findViewById(R.id.cache_size);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        // Opens WebActivity with a fixed page address and a title as the "load_url" and "title"
        // extras.
        findViewById(R.id.privacy_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra("load_url",
                        "https://m.shop.example/active/agreementpolicy.html?isinapk=1 ");
                intent.putExtra("title", "协议与政策");
                startActivity(intent);
            }
        });

        // Called after logoutButton is assigned, so the null guard passes and the button starts in
        // the right state.
        refreshLogoutVisibility();
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    private void showTimePicker() {
        View parentView = getLayoutInflater().inflate(R.layout.choose_time_layout, null);
        startWheel = (WheelView) parentView.findViewById(R.id.startTime);
        // Both wheels wrap around and open at the stored indices; each gets its own adapter over
        // the same timeItems array.
        startWheel.setCyclic(true);
        endWheel = (WheelView) parentView.findViewById(R.id.endTime);
        endWheel.setCyclic(true);

        startAdapter = new TimeWheelAdapter();
        startWheel.setAdapter(startAdapter);
        startWheel.setCurrentItem(startTime);

        endAdapter = new TimeWheelAdapter();
        endWheel.setAdapter(endAdapter);
        endWheel.setCurrentItem(endTime);

        DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(parentView))
                .setHeader(R.layout.choose_time_head)
                .setCancelable(true)
                .setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        int id = view.getId();
                        switch (id) {
                            case R.id.footer_confirm_button:
                                // Only the confirm button saves; cancelling or closing keeps the
                                // previous indices. Clicks on other footer views leave the dialog
                                // open.
                                startTime = startWheel.getCurrentItem();
                                endTime = endWheel.getCurrentItem();
                                Settings.INSTANCE.setStartTime(startTime);
                                Settings.INSTANCE.setEndTime(endTime);
                                updateTimeText();
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setFooter(R.layout.choose_area_footer).create().show();

    }

    private void updateTimeText() {
        // A start at or after the end is shown as running into the next day. Example: start 20 and
        // end 8 give timeItems[20] + "-" + the nextday string + timeItems[8]. Equal indices also
        // get the next-day label.
        if (startTime >= endTime) {
            selectedTimeView.setText(
                    timeItems[startTime] + "-" + getResources().getString(R.string.nextday)
                            + timeItems[endTime]);
        } else {
            selectedTimeView
                    .setText(timeItems[startTime] + "-" + timeItems[endTime]);
        }
    }

    private void showClearCacheDialog() {

        // The dialog body is inflated with the application context, while the dialog itself is
        // attached to this activity.
        Context context = getApplicationContext();
        View parentView = LayoutInflater.from(context).inflate(
                R.layout.setting_dialog_layout, null);
        String msg = context.getString(R.string.sure_to_clear_cache);
        TextView messageView = (TextView) parentView.findViewById(R.id.message);
        messageView.setText(msg);

        DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(parentView)).setCancelable(true)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.footer_confirm_button:
                                dialog.dismiss();
                                // The clear task starts after the dialog is dismissed. The
                                // analytics event is sent at once and does not wait for the task
                                // to finish.
                                new ClearCacheTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("key_clear_cache", "clear_cache");
                                AnalyticsHelper.trackEvent(AppContext.getContext(), "clear_cash", map);

                                break;
                            case R.id.footer_close_button:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setFooter(R.layout.footer).create().show();
    }

    private void showLogoutDialog() {
        Context context = getApplicationContext();
        View parentView = LayoutInflater.from(context).inflate(
                R.layout.setting_dialog_layout, null);
        String msg = context.getString(R.string.sure_to_logout);
        ((TextView) parentView.findViewById(R.id.message)).setText(msg);

        DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(parentView))
                .setCancelable(true)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        switch (view.getId()) {
                            case R.id.footer_confirm_button:
                                dialog.dismiss();
                                // The loading view stays up until LogoutHandler calls hideLoading.
                                loadingView.showLoading();
                                Account.INSTANCE.logoutNubiaShop(logoutCallback);
                                break;
                            case R.id.footer_close_button:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setFooter(R.layout.footer).create().show();
    }

    @Override
    protected void onCreate(Bundle apSavedInstanceState) {
        super.onCreate(apSavedInstanceState);
        setContentView(R.layout.setting_layout);

        // Kept so the anonymous listeners and onClick can start activities with this activity as
        // the Context.
        activityContext = this;
        setTitle(getText(R.string.settings));

        loadTimeSettings();

        initViews();

        // The cache size shows the calculating text until the task returns.
        new CacheSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog left by a clear task that had not finished.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume on the same application context; each pause must
        // follow a resume or unregistering fails.
        AppContext.getContext().unregisterReceiver(loginStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register login state change receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dradaria.loginstate.change");
        AppContext.getContext().registerReceiver(loginStateReceiver, filter);
    }

    public synchronized void hideLoading() {
        loadingView.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child result of 2, for example from the user center opened with request code 4, is
        // passed up as result 2 and this screen closes.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    /**
     * Shared by both wheels; it reads timeItems live and reports zero items or a null item while
     * the array is unset.
     */
    private class TimeWheelAdapter implements WheelAdapter {
        @Override
        public int getItemsCount() {
            return timeItems == null ? 0 : timeItems.length;
        }

        @Override
        public String getItem(int index) {
            return timeItems == null ? null : timeItems[index];
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }
    }

    /**
     * Only LOGOUT_SUC is handled; other what values are ignored.
     */
    private class LogoutHandler extends Handler {
        static final int LOGOUT_SUC = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT_SUC:
                    hideLoading();
                    ToastUtil.showXToast(R.string.logout_suc, Toast.LENGTH_SHORT);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused, and each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.account_manage: {
                // A logged-out user goes to InitActivity with a plain start; a logged-in user
                // opens the user center for a result, handled in onActivityResult.
                if (!Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(activityContext, InitActivity.class);
                    activityContext.startActivity(intent);
                } else {
                    intent.setClass(activityContext, AccountUserCenterActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            }
            case R.id.select_time_ll: {
                showTimePicker();
                break;
            }
            case R.id.clear_cache: {
                showClearCacheDialog();
                break;
            }
            case R.id.btn_logout: {
                showLogoutDialog();
                break;
            }
            case R.id.feedback: {
                intent.setClass(activityContext, FeedbackActivity.class);
                activityContext.startActivity(intent);

                Map<String, String> map = new HashMap<String, String>();
                map.put("key_feedback", "access_feedback");
                AnalyticsHelper.trackEvent(AppContext.getContext(), "feedback", map);
                break;
            }
            case R.id.about: {
                intent.setClass(activityContext, AboutActivity.class);
                activityContext.startActivity(intent);
                break;
            }
        }
    }

    /**
     * onPreExecute shows the calculating text; the size string from getDirSize replaces it in
     * onPostExecute on the UI thread.
     */
    class CacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return AppInstallChecker.getDirSize(
                    ImageCacheManager.getCachePath());
        }

        @Override
        protected void onPostExecute(String size) {
            super.onPostExecute(size);
            cacheSizeView.setText(size);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cacheSizeView.setText(R.string.str_calc);
        }
    }

    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Clears the image loader's disk cache and then deletes the cache directory itself; it
            // returns true whatever happened.
            ImageCacheManager.getInstance().clearDiskCache();
            AppInstallChecker
                    .deleteDir(ImageCacheManager.getCachePath());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Closes and forgets the dialog opened in onPreExecute, so the next clear can create a
            // new one.
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Measures the size again so the row shows the new value.
            new CacheSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ToastUtil.showXToast(R.string.clear_cache_succ, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates a dialog only if none exists, so overlapping clears share one dialog.
            if (null == progressDialog) {
                progressDialog = ProgressDialog.show(SettingActivity.this, null,
                        getResources().getString(R.string.clear_cache));
            }
        }
    }
}
