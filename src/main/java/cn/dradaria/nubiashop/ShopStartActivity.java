/*
 * Runs the launch flow: it first shows a one-time privacy agreement dialog, then checks the
 * runtime permission, then prepares the app and either shows a splash image with a skip countdown
 * or moves on at once. A stored flag decides whether the agreement is shown; accepting stores it
 * and calls checkPermissions, while cancelling exits the app. checkPermissions requests only
 * missing permissions and reaches enterApp either directly or through the permission result
 * callback. enterApp restores the account, starts splash and image cache work, copies the region
 * database and clears cookies once. The next screen is WelcomeActivity on first launch and
 * MainActivity afterwards, reached through a click, the countdown's end or enterApp itself.
 */
package cn.dradaria.nubiashop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import database.RegionDatabase;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.StatusBarUtils;
import cn.dradaria.nubiashop.welcome.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import settings.ServerHost;

public class ShopStartActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Decoded splash image, kept so onDestroy can recycle it.
     */
    private Bitmap splashBitmap;
    /**
     * Read from the "firstapp" preference with a default of true, so a missing value sends the
     * user to WelcomeActivity.
     */
    private boolean firstLaunch;
    private ImageView splashView;
    private TextView skipButton;
    private SkipCountDownTimer skipTimer;
    private static final String TAG = ShopStartActivity.class.getSimpleName();
    /**
     * Countdown length in milliseconds, ticking once a second.
     */
    private long splashDuration = 3000;
    /**
     * Value written to "permissions_check1" when the agreement is accepted; any non-zero stored
     * value skips the dialog on later launches.
     */
    private int permissionsCheckValue = 1;
    /**
     * Read once in onCreate and never updated afterwards, so it stays 0 for the rest of a session
     * in which the agreement was just accepted.
     */
    private int permissionsCheckState;
    public Dialog agreementDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity result re-runs the permission check, whatever the request or
        // result code.
        checkPermissions();
    }

    @Override
    public void onClick(View view) {
        // Tapping the splash image may carry the splash link to MainActivity, while any other
        // click (the skip button) goes to the plain next screen.
        if (view.getId() == R.id.splash) {
            startMainWithSplashUrl();
        } else {
            startNextActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLaunch = PrefEditor.readPublicBoolean(getApplicationContext(),
                "firstapp",
                true);
        LogUtils.warnWithTag(TAG, TAG + " onCreate fist:" + firstLaunch);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.shop_start);
        splashView = (ImageView) findViewById(R.id.splash);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);

        splashView.setOnClickListener(this);

        // 0 (also the default when unset) means the agreement has not been accepted yet.
        permissionsCheckState = PrefEditor.readPublicInt(this, "permissions_check1", 0);
        if (permissionsCheckState == 0) {
            showAgreementDelayed();
        } else {
            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        if (splashBitmap != null) {
            splashBitmap.recycle();
        }
    }

    @SuppressLint("Override") @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.warnWithTag(TAG, "onRequestPermissionsResult start");
        // The app is entered for request code 18 whether or not the permission was granted; the
        // grant results are not read.
        if (permissions != null && requestCode == 18) {
            LogUtils.warnWithTag(TAG, "onRequestPermissionsResult false");
            LogUtils.warnWithTag(TAG, "flag:" + String.valueOf(false));
            enterApp();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the agreement again only if this session never created a dialog; once one exists,
        // even dismissed, it is not rebuilt.
        if (permissionsCheckState == 0) {
            if (agreementDialog == null) {
                showAgreementDelayed();
            }
        }
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.setStatusBarTranslucent(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * On first launch the data URI of the launching intent is forwarded to WelcomeActivity. The
     * isFinishing check stops a second launch, for example when the countdown ends after a click
     * has already finished the activity.
     */
    private void startNextActivity() {
        Intent intent = null;
        if (firstLaunch) {
            intent = new Intent(this, WelcomeActivity.class);
            Intent start = getIntent();
            if (start != null && start.getData() != null) {
                intent.setData(start.getData());
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        if (!isFinishing()) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only the MainActivity path gets the "splash_url" extra, and only when SplashManager has a
     * non-empty link; a first launch goes to WelcomeActivity without the extra or the intent's
     * data.
     */
    private void startMainWithSplashUrl() {
        Intent intent = null;
        if (firstLaunch) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            if (!TextUtils.isEmpty(SplashManager.getSplashLink())) {
                intent.putExtra("splash_url", SplashManager.getSplashLink());
            }
        }
        if (!isFinishing()) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * The skip button appears only together with the splash, and the timer is kept in a field so
     * onDestroy can cancel it.
     */
    private void startSkipCountdown() {
        skipButton.setVisibility(View.VISIBLE);
        skipTimer = new SkipCountDownTimer(splashDuration, 1000);
        skipTimer.start();
    }

    private void showAgreementDelayed() {
        // Posting to the splash view delays building the dialog until a later pass of the main
        // thread's message queue, after onCreate has returned.
        splashView.post(new Runnable() {
            @Override
            public void run() {
                showAgreementDialog(ShopStartActivity.this);
            }
        });
    }

    /**
     * Builds a non-cancelable bottom dialog; only the accept or cancel buttons close it.
     */
    private void showAgreementDialog(Context mContext) {
        agreementDialog = new Dialog(mContext, R.style.translucent);
        agreementDialog.setCancelable(false);
        View root = LayoutInflater.from(mContext).inflate(R.layout.pop_cta, null);
        TextView cat1 = (TextView) root.findViewById(R.id.agreement1);
        TextView cat2 = (TextView) root.findViewById(R.id.agreement2);
        TextView cat3 = (TextView) root.findViewById(R.id.agreement3);
        TextView cat4 = (TextView) root.findViewById(R.id.agreement4);
        TextView cat5 = (TextView) root.findViewById(R.id.agreement5);
        TextView cat6 = (TextView) root.findViewById(R.id.agreement6);
        TextView textView = (TextView) root.findViewById(R.id.agreement7);
        TextView cat8 = (TextView) root.findViewById(R.id.agreement8);
        View cancel = root.findViewById(R.id.tx_cancel);
        // Cancel dismisses the dialog, exits the app through AppManager and finishes this activity
        // without storing anything, so the dialog returns on the next launch.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreementDialog != null) {
                    agreementDialog.dismiss();
                }
                AppManager.getInstance().exitApp(AppContext.getContext());
                finish();
            }
        });
        View accept = root.findViewById(R.id.tx_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view with id outmost_container is removed from the activity's content before
                // moving on.
                ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                View outmost = content.findViewById(R.id.outmost_container);
                if (outmost != null) {
                    content.removeView(outmost);
                }
                if (agreementDialog != null) {
                    agreementDialog.dismiss();
                }
                // Stores acceptance before the permission check so later launches skip the dialog.
                PrefEditor.writePublicInt(ShopStartActivity.this,
                        "permissions_check1", permissionsCheckValue);
                checkPermissions();
            }
        });

        cat1.setText("1.\"示例购物\"是示例企业旗下自营电商平台，主要功能为网上购物。");
        cat2.setText("2.本应用需联网并获取如下权限：电话、通讯录、位置、文件、相机、存储。");
        cat3.setText("3.使用此应用会耗费流量，具体流量费用请咨询当地运营商。");
        cat4.setText("4.在使用过程中，此应用会收集和处理如下数据：");
        cat5.setText("设备信息、网络信息、帐号、IMEI、MAC地址及使用信息，根据《常见类型移动互联网应用程序必要个人信息范围规定》，网上购物类功能必要信息为注册用户移动电话号码、收货人姓名、地址、联系电话、支付时间、支付金额、支付渠道等支付信息。");
        cat6.setText("您可以通过“设置”>“应用”>“示例购物”停止或卸载此应用，以终止数据的收集和上传，同时将无法享受应用所提供的服务。");
        // A link movement method is needed for the ClickableSpan taps below to reach their onClick
        // handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spanCat1 = new SpannableString(
                "点按“接受”即表示您已知晓并同意上述内容，更多的服务内容、隐私政策、信息收集和权限调用说明，请阅读");
        SpannableString spanCat2 = new SpannableString(getResources().getString(
                R.string.tx_cat4));
        // Each clickable span opens WebActivity with a "load_url" resolved through ServerHost, and
        // is drawn underlined in the agreement link color.
        spanCat2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(ShopStartActivity.this, WebActivity.class);
                webIntent.putExtra("load_url", ServerHost.resolve("https://m.shop.example/active/agreementpolicy.html?isinapk=1#faq02"));
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = getResources().getColor(
                        R.color.color_user_agreement1);
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, spanCat2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanCat3 = new SpannableString("、");
        SpannableString spanCat4 = new SpannableString(getResources().getString(
                R.string.tx_cat5));
        spanCat4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(ShopStartActivity.this, WebActivity.class);
                webIntent.putExtra("load_url", ServerHost.resolve("https://m.shop.example/active/agreementpolicy.html?isinapk=1#faq03"));
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = getResources().getColor(
                        R.color.color_user_agreement1);
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, spanCat4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanCat5 = new SpannableString("、");
        SpannableString spanCat6 = new SpannableString(getResources().getString(
                R.string.tx_cat6));
        SpannableString spanCat7 = new SpannableString(getResources().getString(
                R.string.tx_cat7));
        spanCat7.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(ShopStartActivity.this, WebActivity.class);
                webIntent.putExtra("load_url", ServerHost.resolve("https://m.shop.example/active/agreementpolicy.html?isinapk=1#faq01"));
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = getResources().getColor(
                        R.color.color_user_agreement1);
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, spanCat7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanCat8 = new SpannableString("。");
        // Appended order is intro text, then the tx_cat7 link, a separator, the tx_cat4 link, a
        // separator, the tx_cat5 link and a closing mark.
        textView.append(spanCat1);
        textView.append(spanCat7);
        textView.append(spanCat5);
        textView.append(spanCat2);
        textView.append(spanCat3);
        textView.append(spanCat4);
        textView.append(spanCat8);

        agreementDialog.setContentView(root);
        // Zero decor padding plus match-parent width stretches the dialog across the full screen
        // width along the bottom edge.
        agreementDialog.getWindow().setGravity(Gravity.BOTTOM);
        Window dialogWindow = agreementDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        agreementDialog.show();

    }

    private void enterApp() {
        // Account restore and splash request run before any screen is chosen, on every launch that
        // gets this far.
        Account.INSTANCE.reStoreAccountInfo(AppContext.getContext());
        SplashManager.requestSplash();
        // Reads "splash_exist" with a default of false, so the splash is shown only when that flag
        // is set.
        boolean enable = PrefEditor.readPrivateBoolean(AppContext.getContext(), "splash_exist",
                "splash_exist", false);
        LogUtils.infoWithTag(TAG, "splash_exist--->:  " + enable);

        // 图片缓存初始化
        ImageCacheManager.initImageLoaderAsync(ShopStartActivity.this);
        RegionDatabase.copyRegionDb(AppContext.getContext());

        // Defaults to true, and clearCookies writes false, so cookies are cleared only on the
        // first run after install or data wipe.
        final boolean cookieClear = PrefEditor.readPublicBoolean(getApplicationContext(), "clear_cookie", true);
        if (cookieClear) {
            clearCookies();
        }

        // 从设置读取接口
        String value = Settings.System.getString(getContentResolver(), "cn_dradaria_app_welcome_page_switch");
        String message;
        // A system setting of "off" skips the splash even when one exists; any other value,
        // including unset, allows it.
        if (value != null && value.equals("off")) {
            message = "enableState--->:  ";
        } else {
            if (enable) {
                LogUtils.infoWithTag(TAG, "chooseSplash--->splash_exist:  " + enable);
                chooseSplash(splashView);
                startSkipCountdown();
                // Returning here leaves navigation to a click or to the countdown's onFinish.
                return;
            }
            message = "dumpToActivity";
        }
        LogUtils.infoWithTag(TAG, message);
        startNextActivity();
    }

    private void checkPermissions() {
        // READ_PHONE_STATE is the only permission checked; granted entries are removed, so the
        // request covers only what is missing.
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

            {
                add(Manifest.permission.READ_PHONE_STATE);
            }
        };
        Iterator<String> iter = permissions.iterator();
        while (iter.hasNext()) {
            String permission = iter.next();
            if (PermissionChecker.checkSelfPermission(ShopStartActivity.this, permission)
                    == PermissionChecker.PERMISSION_GRANTED) {
                iter.remove();
            }
        }
        int size = permissions.size();
        String[] permissionArray = new String[size];
        permissions.toArray(permissionArray);
        // Request code 18 matches the check in onRequestPermissionsResult; with nothing missing
        // the app is entered at once.
        if (size > 0) {
            ActivityCompat.requestPermissions(ShopStartActivity.this,
                    permissionArray, 18);
        } else {
            enterApp();
        }
    }

    private void chooseSplash(ImageView splashView) {
        boolean splashValid = SplashManager.isSplashValid();
        if (splashValid) {
            chooseSelfSplash(splashView);
        } else {
            chooseDefaultSplash(splashView);
        }
    }

    private void chooseSelfSplash(ImageView splashView) {
        String splashImagePath = getFilesDir().getAbsoluteFile()
                + File.separator
                + "splash.jpg";
        LogUtils.warnWithTag(TAG, "slash image path:" + splashImagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, so it returns no bitmap and splashBitmap
        // stays null until the second decode.
        options.inJustDecodeBounds = true;
        splashBitmap = BitmapFactory.decodeFile(splashImagePath, options);
        int w = options.outWidth;
        int h = options.outHeight;

        Display display = getWindowManager().getDefaultDisplay();
        int dpiWidth = display.getWidth();
        int dpiHeight = display.getHeight();
        int widthFactor = 1;
        int heightFactor = 1;
        options.inSampleSize = 1;
        // The longer side is compared against the matching display side, using integer division.
        // For example, a 2160 pixel wide landscape image on a 1080 wide display gives inSampleSize
        // 2, while a 1600 wide image gives 1, so it is not scaled down.
        if (w > h) {
            if (w > dpiWidth) {
                widthFactor = w / dpiWidth;
                options.inSampleSize = widthFactor;
            }
        } else {
            if (h > dpiHeight) {
                heightFactor = h / dpiHeight;
                options.inSampleSize = heightFactor;
            }
        }
        options.inJustDecodeBounds = false;
        splashBitmap = BitmapFactory.decodeFile(splashImagePath, options);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), splashBitmap);
        // Below Jelly Bean the image is set as the view background; later versions use the image
        // drawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            splashView.setBackgroundDrawable(drawable);
        } else {
            splashView.setImageDrawable(drawable);
        }
    }

    private void chooseDefaultSplash(ImageView splashView) {
        LogUtils.warnWithTag(TAG, "set default Slash Image ns_start_pic");
    }

    /**
     * Removes all WebView cookies, syncs through CookieSyncManager and clears the flag so later
     * launches skip this.
     */
    private void clearCookies() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppContext.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        PrefEditor.writePublicBoolean(getApplicationContext(), "clear_cookie", false);
    }

    class SkipCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown runs out the button shows the skipping text and the next screen
         * opens, unless a click already finished the activity.
         */
        @Override
        public void onFinish() {
            skipButton.setText(getString(R.string.skiping));
            startNextActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division; for example 2500 ms remaining shows
            // the skip text followed by 2.
            skipButton.setText(getString(R.string.skip) + millisUntilFinished / 1000);
        }
    }

    /**
     * Returns false, so this launch screen reports that it does not track sessions.
     */
    @Override protected boolean isTrackingSession() {
        return false;
    }
}
