/*
 * About screen showing the installed version name, a button that opens an external web page, and
 * an update check built on the upgrade library. A click on the update row checks connectivity and
 * whether UpdateService is already running, then requestUpdateVersion asks for the newest version.
 * Library callbacks and download events become numbered messages on UpdateHandler, which runs on
 * the main thread and drives the loading view, the update dialog, installation and listener
 * removal. versionData is shared by the version callback, the dialog and the handler, and it is
 * set before message 5 is sent.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.AppManager;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.update.UpdateService;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import app.ui2.ToastUtil;

public class AboutActivity extends BaseFragmentActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();
    /**
     * Set to this activity in initViews and read by checkNetwork.
     */
    private Context context;
    /**
     * Null until the first update check, which is why onDestroy tests it before removing the
     * listener.
     */
    private NubiaUpgradeManager upgradeManager;
    private NubiaUpdateConfiguration updateConfig;
    /**
     * Written by onGetNewVersion before message 5, then read by the dialog, by the download start
     * and by install in case 2.
     */
    VersionData versionData;
    /**
     * Created in onCreate before any click can lead to messages being sent to it.
     */
    private UpdateHandler handler;
    private LoadingView loadingView;
    private Dialog updateDialog;


    /**
     * Turns download events into handler codes: 1 for start or resume, 3 for progress with the
     * value in arg1, 4 for pause or error, and 2 for completion; the handler does all the UI work.
     */
    private IDownLoadListener downloadListener = new IDownLoadListener() {

        @Override
        public void onStartDownload() {
            LogUtils.infoWithTag(TAG, "onStartDownload");
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }

        @Override
        public void onResumeDownload() {
            LogUtils.infoWithTag(TAG, "onResumeDownload");
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);

        }

        @Override
        public void onDownloadProgress(int progress) {
            LogUtils.infoWithTag(TAG, "onDownloadProgress:" + progress);
            Message message = Message.obtain();
            message.what = 3;
            message.arg1 = progress;
            handler.sendMessage(message);

        }

        @Override
        public void onDownloadPause() {
            LogUtils.infoWithTag(TAG, "onDownloadPause");
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessage(message);

        }

        @Override
        public void onDownloadError(int errorInfo) {
            LogUtils.infoWithTag(TAG, "onDownloadError");
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessage(message);

        }

        @Override
        public void onDownloadComplete(String path) {
            LogUtils.infoWithTag(TAG, "onDownloadComplete");
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);

        }


    };

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * destroyed activity reachable; it is built on the thread running onCreate, so it handles
     * messages on the main thread.
     */
    private static class UpdateHandler extends Handler {

        private WeakReference<AboutActivity> activityRef;

        public UpdateHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected or is finishing are
            // dropped.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // Code 3 does nothing, so progress only reaches the log; codes 2, 4 and 6 detach
            // downloadListener so later download events stop arriving, and code 2 also installs
            // versionData.
            switch (msg.what) {
                case 1:
                    activityRef.get().loadingView.hide();
                    break;
                case 2:
                    activityRef.get().loadingView.hide();
                    activityRef.get().upgradeManager.install(activityRef.get(), activityRef.get().versionData);
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    break;
                case 3:
                    break;
                case 4:
                    activityRef.get().loadingView.hide();
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    break;
                case 5:
                    // Code 5 is sent only from onGetNewVersion with non-null data, so versionData
                    // is set when the dialog reads it.
                    activityRef.get().showUpdateDialog(activityRef.get().versionData.getUpgradeContent());
                    activityRef.get().loadingView.hide();
                    break;
                case 6:
                    activityRef.get().loadingView.hide();
                    activityRef.get().upgradeManager.removeDownloadListener(activityRef.get().downloadListener);
                    // Code 6 stands for no new version, null data and request errors alike, and
                    // each of them shows this same toast.
                    ToastUtil.showXToast(R.string.update_version_alreadyrefresh, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    ;

    /**
     * Shows a toast and returns false when offline, so callers only need to return.
     */
    private boolean checkNetwork() {
        if (CommonUtils.isNetworkConnected(context)) {
            return true;
        } else {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return false;
        }
    }
    /**
     * Gets the manager with the configured API key and secret, shows the loading view and requests
     * version info; every outcome is passed on as a handler message, and the listener itself
     * touches no views.
     */
    private void requestUpdateVersion() {
        upgradeManager = NubiaUpgradeManager.getInstance(
                AppContext.getContext(), ShopSettings.getApiKey(), ShopSettings.getApiSecret());
        // The debug flag is the inverse of FeatureFlags.isAvailable().
        upgradeManager.debug(FeatureFlags.isAvailable() == false);
        loadingView.showLoading();

        upgradeManager.getVersion(
                AppContext.getContext(),
                new IGetVersionListener() {

                    @Override
                    public void onGetNoVersion() {
                        LogUtils.infoWithTag(TAG, "no new version");
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onGetNewVersion(VersionData data) {
                        if (data != null) {
                            LogUtils.infoWithTag(TAG, "onGetNewVersion success");
                            versionData = data;
                            handler.sendEmptyMessage(5);
                        } else {
                            LogUtils.infoWithTag(TAG, "versionData is null");
                            // A null result is treated the same as no new version.
                            handler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        LogUtils.infoWithTag(TAG, "onError:" + errorCode);
                        // Errors also map to code 6, so the user sees the same toast as when the
                        // app is current; only the log keeps errorCode.
                        handler.sendEmptyMessage(6);
                    }
                });
    }

    private void initViews() {
        // context must be set before any click runs checkNetwork.
        context = this;

        setTitle(getText(R.string.about_red));
        PackageInfo packageInfo;
        TextView versionName = (TextView) findViewById(R.id.app_version);

        // A failed package lookup is caught and printed, leaving the version text as the layout
        // has it; on success the version name fills the placeholder in the version_number string.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                versionName.setText(String.format(context.getResources().getString(R.string.version_number), packageInfo.versionName));

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkNetwork()) {
                    return;
                }
                // While UpdateService is running, a second check is refused with a toast.
                if (UpdateService.running) {
                    ToastUtil.showXToast(R.string.update_version_doing, Toast.LENGTH_SHORT);
                    return;
                }

                requestUpdateVersion();
            }
        });

        // Bound after the update listener is set, which works because it is used only once a click
        // has happened.
        loadingView = (LoadingView) findViewById(R.id.loading);

        findViewById(R.id.tx_go_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Failures such as no app being able to handle the link are caught and printed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://beian.miit.gov.cn"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the non-cancelable dialog for a new version: its text is the version number line
     * followed by versionContent, and the update button shows the download size in megabytes.
     */
    private void showUpdateDialog(String versionContent) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_dialog, null);
        Button updateButton = (Button) view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Download path: dismiss the dialog, configure foreground notifications with a
                // non-silent download and install, show loading, attach downloadListener, then
                // start; completion arrives as code 2, which calls install.
                updateDialog.dismiss();
                NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(AppContext.getContext(),
                        ShopSettings.getApiKey(), ShopSettings.getApiSecret());
                upgradeManager.debug(!FeatureFlags.isAvailable());
                NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
                updateConfig = builder.setIcon(R.drawable.ns_icon)
                        .setNotificationUpdateOffset(200)
                        .setShowNotification(true)
                        .setSilentDownload(false)
                        .setSilentInstall(false)
                        .setDownloadRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .setInstallRunMode(new RunMode.ForegroundRunMode(R.drawable.ns_icon, "商城新版本升级"))
                        .build();
                loadingView.showLoading();
                manager.setConfiguration(updateConfig);
                // The listener is attached before startDownload so that early events reach the
                // handler.
                manager.addDownLoadListener(downloadListener);
                manager.startDownload(AppContext.getContext(), versionData);
            }
        });
        Button closeButton = (Button) view.findViewById(R.id.update_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // For a forced version, closing resets the ignore_version_flag preference to 0 and
                // finishes every activity through AppManager.
                if (versionData.isForce()) {
                    PrefEditor.writePublicInt(AboutActivity.this, "ignore_version_flag", 0);
                    AppManager.getInstance().finishAllActivities();
                }
            }
        });
        StringBuilder content = new StringBuilder();
        content.append("新版本号：").append(versionData.getVersion()).append("\n").append(versionContent);

        TextView textView = (TextView) view.findViewById(R.id.update_context);
        textView.setText(content.toString());
        // Divides the size by 1024 twice; with the pattern #.0, 5242880 gives 5.0 and 524288 gives
        // .5, because the integer part is optional.
        double size = (double) versionData.getFileSize() / 1024 / 1024;
        String fileSize = new DecimalFormat("#.0").format(size);
        updateButton.setText("立即更新(" + fileSize + "M)");

        updateDialog = new Dialog(this, R.style.ctaDialog);
        updateDialog.setContentView(view);
        // Back cannot dismiss the dialog, so one of its two buttons must be used.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        // The handler is created before initViews wires up the clicks that lead to its messages.
        handler = new UpdateHandler(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Only a manager created by an update check can have the listener attached, so there is
        // nothing to remove otherwise.
        if (upgradeManager != null) {
            upgradeManager.removeDownloadListener(downloadListener);
        }
        super.onDestroy();
    }
}
