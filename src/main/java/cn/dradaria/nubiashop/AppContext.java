/*
 * Application class that holds process-wide statics: the app context, a shared Gson, the WXAPI
 * instance, the channel and the last push message. onCreate sets the WebView data-directory suffix
 * and the install directory in every process, then returns early unless it runs in the process
 * named after the package. Only that process sets appContext, loads version info, registers with
 * WeChat and restores the saved push message, so the static accessors rely on that path having
 * run. initReYun and registerPush are public statics that read appContext and Account.
 */
package cn.dradaria.nubiashop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import app.endpoint.ShopEndpoints;
import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.SpHelper;

import com.google.gson.Gson;
import com.dradaria.reyun.sdk.ReYunSDK;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import share.WeixinConfig;

import java.io.File;
import java.util.List;

public class AppContext extends Application {

  /**
   * Set only in the UI process; getContext and getAppResources depend on it.
   */
  private static Context appContext;
  private static IWXAPI wxApi;
  private static String TAG = AppContext.class.getName();
  private static Gson gson = null;
  private static String channel = null;

  /**
   * Creates one Gson on first call and returns that same instance afterwards.
   */
  public static Gson getGson() {
    if (gson == null) {
      gson = new Gson();
    }
    return gson;
  }

  public static Context getContext() {
    return appContext;
  }

  /**
   * Copies versionCode and versionName into ShopEndpoints fields; if the package lookup fails,
   * those fields keep their previous values.
   */
  private void loadPackageInfo() {
    Context context = getApplicationContext();
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo;
    try {
      packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      ShopEndpoints.apiLevel = packageInfo.versionCode;
      ShopEndpoints.title = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private static PushMessage pushMessage;

  public static PushMessage getPushMessage() {
    return pushMessage;
  }

  /**
   * Finds the running-process entry whose pid matches this process. It returns an empty string if
   * there is no match or if anything throws, and isUiProcess then treats the process as not the UI
   * one.
   */
  private static String getProcessName(Context cxt) {
    try {
    int pid = android.os.Process.myPid();
    ActivityManager am = (ActivityManager) cxt
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = am
        .getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid) {
        return procInfo.processName;
      }
    } } catch (Throwable ignored) {

    }
    return "";
  }

  public static String getChannel() {
    return channel;
  }

  public static Resources getAppResources() {
    return appContext.getResources();
  }

  /**
   * The environment is set before init. When the feature flag is on, encryption is turned off and
   * self-sending is turned on. The uid is passed as a string.
   */
  public static void initReYun() {
    ReYunSDK.setEnvironment(ShopEndpoints.getEnvironment());
    if (FeatureFlags.isEnabled()) {
      ReYunSDK.getInstance().setSdkIsEncrypt(false);
      ReYunSDK.getInstance().setSendBySelf(true);
    }
    ReYunSDK.getInstance().init(appContext, ShopEndpoints.getAppKey(),
        ShopEndpoints.getAppId(), "nubia",
        Account.INSTANCE.getUid() + "");
  }

  private void initWeChat() {
    wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), WeixinConfig.getAppId(), true);

    wxApi.registerApp(WeixinConfig.getAppId());
  }

  /**
   * The main process of an Android app is named after its package, while processes declared with
   * their own process name differ, so an equality test picks out the UI process.
   */
  private static boolean isUiProcess(Context context) {
    String packageName = context.getPackageName();
    String processName = getProcessName(context);
    LogUtil.i(TAG, "packageName:" + packageName + " proces:" + processName);
    if (processName.equals(packageName)) {
      LogUtil.i(TAG, "UI process");
      return true;
    } else {
      LogUtil.i(TAG, "not UI process");
      return false;
    }
  }

  public static void registerPush() {
    // Uses appContext, so it only works after onCreate has completed in the UI process.
    NeoPushClient.registerPush(appContext, ShopEndpoints.reyunAppId, ShopEndpoints.reyunAppKey, null, Account.INSTANCE.getUid() + "");
  }

  public static void setPushMessage(PushMessage pushMessage) {
    AppContext.pushMessage = pushMessage;
  }

  public static void setChannel(String channel) {
    AppContext.channel = channel;
  }

  @Override
  protected void attachBaseContext(Context base) {
    // attachBaseContext runs before onCreate in every process, so SpHelper gets a context even in
    // processes that return early.
    super.attachBaseContext(base);
    SpHelper.getInstance().setContext(base);
  }

  public IWXAPI getWxApi() {
    return wxApi;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtils.infoWithTag(TAG, "AppContext onCreate start ......");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
      // From Android P, processes may not share one WebView data directory, so each process gets
      // its own suffix by process name.
      WebView.setDataDirectorySuffix(Application.getProcessName());
    }
    File installDir = this.getExternalFilesDir("redMagic");
    if (installDir != null) {
      AppInstallChecker.installDir = installDir.toString();
    }
    // Non-UI processes stop here and skip all initialisation below.
    if (!isUiProcess(this)) {
      return;
    }
    appContext = this;
    loadPackageInfo();
    initWeChat();
    String msg = PrefEditor.readPublicString(appContext, "push_message", "");
    // Restores the last push message from JSON saved in public preferences under "push_message".
    pushMessage = AppContext.getGson().fromJson(msg, PushMessage.class);
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();
    LogUtils.infoWithTag("PushMessageReceiver", "registerPush");
  }

}
