package cn.dradaria.upgrade.api;

import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.ui.account.AboutActivity;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.util.CommonUtils;

import com.redmagic.shop.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.sigpipe.jbsdiff.Diff;

import standin.StandInServer;
import standin.UpgradeStandIn;

/**
 * The upgrade flow of Settings → About (AboutActivity): version check, the update button's
 * download through UpgradeService, and the install once the download is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class NubiaUpgradeManagerTest {

    private Application app;
    private UpgradeStandIn upgrade;
    /**
     * CopyOnWriteArrayList because the callbacks that fill these lists arrive while the test
     * thread is polling and reading them.
     */
    private final List<Object> versionEvents = new CopyOnWriteArrayList<>();
    private final List<String> downloadEvents = new CopyOnWriteArrayList<>();

    /**
     * Records "none", the VersionData itself, or "error N". The tests cast versionEvents.get(0) to
     * VersionData, so any other first answer fails with a ClassCastException.
     */
    private final IGetVersionListener versionListener = new IGetVersionListener() {
        @Override
        public void onGetNoVersion() {
            versionEvents.add("none");
        }

        @Override
        public void onGetNewVersion(VersionData data) {
            versionEvents.add(data);
        }

        @Override
        public void onError(int errorCode) {
            versionEvents.add("error " + errorCode);
        }
    };

    /**
     * Records each download event as a string, with the file path after "complete ". Tests read
     * the last entry and strip that prefix to get the file.
     */
    private final IDownLoadListener downloadListener = new IDownLoadListener() {
        @Override
        public void onStartDownload() {
            downloadEvents.add("start");
        }

        @Override
        public void onResumeDownload() {
            downloadEvents.add("resume");
        }

        // Progress is not recorded, so the list holds only state changes.
        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onDownloadPause() {
            downloadEvents.add("pause");
        }

        @Override
        public void onDownloadError(int errorCode) {
            downloadEvents.add("error " + errorCode);
        }

        @Override
        public void onDownloadComplete(String path) {
            downloadEvents.add("complete " + path);
        }
    };

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        upgrade = new UpgradeStandIn(StandInServer.start(0), ShopSettings.getApiKey(), ShopSettings.getApiSecret());
        // Each test is a fresh app process: no manager from an earlier test.
        Field instance = NubiaUpgradeManager.class.getDeclaredField("sUpgradeManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** AboutActivity.requestUpdateVersion: waits for the check's answer. */
    private NubiaUpgradeManager checkVersion() throws Exception {
        NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(app, ShopSettings.getApiKey(),
                ShopSettings.getApiSecret());
        // Debug is on exactly when FeatureFlags.isAvailable() is false.
        manager.debug(FeatureFlags.isAvailable() == false);
        manager.getVersion(app, versionListener);
        // Waits for any answer; a check that never answers leaves versionEvents empty, and the
        // caller's get(0) then fails.
        settle(() -> !versionEvents.isEmpty(), 15000);
        return manager;
    }

    /** The update button of AboutActivity's dialog; returns the service the manager starts. */
    private ServiceController<UpgradeService> startDownload(NubiaUpgradeManager manager, VersionData versionData) {
        NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
        // Notification shown, nothing silent, and both download and install in foreground run
        // mode.
        NubiaUpdateConfiguration updateConfig = builder.setIcon(android.R.drawable.stat_sys_download)
                .setNotificationUpdateOffset(200)
                .setShowNotification(true)
                .setSilentDownload(false)
                .setSilentInstall(false)
                .setDownloadRunMode(new RunMode.ForegroundRunMode(android.R.drawable.stat_sys_download, "商城新版本升级"))
                .setInstallRunMode(new RunMode.ForegroundRunMode(android.R.drawable.stat_sys_download, "商城新版本升级"))
                .build();
        manager.setConfiguration(updateConfig);
        manager.addDownLoadListener(downloadListener);
        // startDownload only asks for the service. The Intent is collected next and run with flags
        // 0 and start id 1.
        manager.startDownload(app, versionData);
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull("the download is handed to UpgradeService", command);
        return Robolectric.buildService(UpgradeService.class, command).create().startCommand(0, 1);
    }

    @Test
    public void aboutUpdateDownloadsVerifiesAndInstallsTheNewVersion() throws Exception {
        byte[] apk = "new apk, version 2.0".getBytes(StandardCharsets.UTF_8);
        // Offers version code 2, named "2.0", to a client at code 1; the check and report
        // assertions below see those same codes.
        upgrade.offer(1, 2, "2.0", apk);

        AboutActivity about = Screens.open(AboutActivity.class, null);
        about.findViewById(R.id.update).performClick();
        // The new-version dialog appears only after the check's answer, hence the wait.
        settle(() -> ShadowDialog.getLatestDialog() != null, 15000);
        assertEquals("1", upgrade.checks.get(0).get("version_code"));
        // The dialog's update button hands the download to UpgradeService, exactly as
        // startDownload does by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_button).performClick();

        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull("the download is handed to UpgradeService", download);
        ServiceController<UpgradeService> service =
                Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1);
        // On completion the activity asks for the install, which goes to the service again.
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the Intent it found. The install request goes to the same
        // service instance, with start id 2.
        settle(() -> (install[0] = shadowOf(app).getNextStartedService()) != null, 15000);
        service.withIntent(install[0]).startCommand(0, 2);
        Intent[] view = new Intent[1];
        // The install shows up as an ACTION_VIEW of an apk MIME type through a content URI from
        // the FileProvider authority.
        settle(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/vnd.android.package-archive", view[0].getType());
        assertEquals("content", view[0].getData().getScheme());
        assertEquals("com.redmagic.shop.FileProvider", view[0].getData().getAuthority());
        // The file is resolved from the default download path and the URI's last segment. Its
        // bytes must equal the offered apk.
        File file = new File(CommonUtils.getInstance().getDefaultPath(app), view[0].getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // The report whose type is "2" arrives asynchronously after the install; it must name the
        // versions the upgrade went from and to.
        settle(() -> upgrade.reports.stream().anyMatch(r -> "2".equals(r.get("type"))), 15000);
        Map<String, String> done = upgrade.reports.stream().filter(r -> "2".equals(r.get("type"))).findFirst().get();
        assertEquals("1", done.get("from_version_code"));
        assertEquals("2", done.get("to_version_code"));
    }

    @Test
    public void patchIsAppliedToTheInstalledApk() throws Exception {
        byte[] installed = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        // Arrays.copyOf pads with 16 zero bytes, so the new apk is the installed one plus a zero
        // tail. jbsdiff then writes a bsdiff patch from the installed apk to it.
        byte[] newApk = Arrays.copyOf(installed, installed.length + 16);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(installed, newApk, patch);
        // Only the patch is downloaded here, so the complete file can match newApk only if the
        // patch was applied to this app's installed apk.
        upgrade.offerPatch(1, 2, "2.0", newApk, patch.toByteArray());

        NubiaUpgradeManager manager = checkVersion();
        startDownload(manager, (VersionData) versionEvents.get(0));
        settle(() -> downloadEvents.stream().anyMatch(e -> e.startsWith("complete") || e.startsWith("error")), 15000);
        // The last event must be "complete "; the message prints all events when it is not.
        String complete = downloadEvents.get(downloadEvents.size() - 1);
        assertTrue(downloadEvents.toString(), complete.startsWith("complete "));
        assertArrayEquals(newApk, Files.readAllBytes(new File(complete.substring("complete ".length())).toPath()));
    }

    @Test
    public void aboutUpdateWithoutNewerVersionSaysSo() throws Exception {
        // No offer is registered, so the check finds nothing newer. The result is a toast with no
        // dialog and no service start.
        AboutActivity about = Screens.open(AboutActivity.class, null);
        about.findViewById(R.id.update).performClick();
        settle(() -> ShadowToast.getLatestToast() != null, 15000);
        assertEquals(about.getString(R.string.update_version_alreadyrefresh), Screens.toastText());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadWithWrongChecksumReportsError1005() throws Exception {
        UpgradeStandIn.Offer offer = upgrade.offer(1, 2, "2.0", "new apk".getBytes(StandardCharsets.UTF_8));
        offer.served = "damaged apk".getBytes(StandardCharsets.UTF_8);

        NubiaUpgradeManager manager = checkVersion();
        VersionData versionData = (VersionData) versionEvents.get(0);
        startDownload(manager, versionData);
        settle(() -> downloadEvents.stream().anyMatch(e -> e.startsWith("complete") || e.startsWith("error")), 15000);
        assertTrue(downloadEvents.toString(), downloadEvents.contains("error 1005"));
        assertFalse(downloadEvents.toString(), downloadEvents.stream().anyMatch(e -> e.startsWith("complete")));
        // After a failed verification, the manager does not count the apk as present for this
        // version.
        assertFalse(manager.isApkExist(versionData));
    }
}
