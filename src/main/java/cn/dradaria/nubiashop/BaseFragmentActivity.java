/*
 * Base activity for the shop's screens. On create it locks phones to portrait, registers with
 * AppManager and sets up an action bar whose home item finishes the activity; on destroy it
 * dismisses a showing progress dialog and unregisters. Each resume/pause pair sends page-visit
 * start and end events to AnalyticsHelper with the time between them, plus ReYunSDK session calls
 * when isTrackingSession allows. setContentView styles the status bar and then checks the APK
 * signature, so subclasses get both by inflating a layout through it. The shared progressDialog is
 * built lazily by showProgress and cleared by dismissProgress or onDestroy.
 */
package cn.dradaria.nubiashop;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.Md5Utils;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;

public class BaseFragmentActivity extends FragmentActivity {
	
	protected ProgressDialog progressDialog = null;
	/**
	 * Wall-clock milliseconds stamped in onPause and onResume; their difference is the reported
	 * retention time.
	 */
	private long pauseTime;
	private long resumeTime;
	/**
	 * Static so any Activity can use it. On Android 6.0 (M) and later it ORs in the
	 * light-status-bar flag (dark icons) and keeps the other visibility flags; on older versions
	 * it does nothing.
	 */
	public static void setLightStatusBar(Activity activity){
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
	        View decorView = activity.getWindow().getDecorView();
	        if(decorView != null)
	          decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	     }
	}

	// finishes the activity when the APK signature does not match the expected one
	private void verifySignature() {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signs = pi.signatures;

            // Logs the same digest that the next line compares.
            LogUtils.verboseWithTag("verify", Md5Utils.md5(signs[0].toCharsString(), null));

            // Compares the MD5 of the first signing certificate's char string, from Md5Utils with
            // a null second argument, against a fixed digest. A mismatch calls finish(), so the
            // activity closes right after its content is set.
            if (!"a7aa9b39c96bfaf0875253a44e3288aa".equals(Md5Utils.md5(signs[0].toCharsString(), null))) { finish(); }

        } catch (Exception e) {
            // Any exception, such as a failed package lookup, is only printed and the activity
            // stays open.
            e.printStackTrace();
        }
    }

	@Override
	public Resources getResources() {

		// Every lookup resets the configuration to defaults and applies it, so setToDefaults' font
		// scale of 1.0 replaces the user's font-size setting for this activity's text.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );

		return res;
	}
	
	/**
	 * Subclasses override this to set the attr_link analytics value; the default is normal.
	 */
	public String getAttrLink(){
		return "normal";
	}
	
	public String getPageName(){
		// If toUnderlineCase turns ShopMainActivity into shop_main_activity, removing the suffix
		// gives shop_main.
		return CommonUtils.toUnderlineCase(this.getClass().getSimpleName()).replace("_activity", "");
	}
	
	protected void dismissProgress() {
		// Leaves the dialog alone while finishing; onDestroy then dismisses it if it is still
		// showing.
		if (isFinishing()) return;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}		
	}
	
	protected boolean isTrackingSession(){
		// Subclasses return false to skip the ReYunSDK session calls; page-visit events are sent
		// either way.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only non-tablets are locked to portrait; DisplayUtils decides what counts as a tablet.
		if (!DisplayUtils.isTablet(BaseFragmentActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Added here and removed in onDestroy, so AppManager's list holds only activities that
		// have not been destroyed.
		AppManager.getInstance().addActivity(this);

		ActionBar actionBar = getActionBar();
		// The framework action bar can be null, for example under a theme without one; its home
		// button is handled in onOptionsItemSelected.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setIcon(R.drawable.ic_null_icon);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AppManager.getInstance().removeActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow enabled in onCreate only finishes this activity and does not start
				// a parent.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("attr_link", getAttrLink());
		// Example: resume at 10000 ms and pause at 14500 ms report attr_retention_time "4500".
		attributes.put("attr_retention_time", String.valueOf(pauseTime-resumeTime));
		attributes.put("attr_view", getPageName());
		
		AnalyticsHelper.trackEvent(getApplicationContext(), "evt_end_view_page_visit", attributes);
		if(isTrackingSession())
			ReYunSDK.getInstance().trackSessionEnd(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
		
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("attr_link", getAttrLink());
		attributes.put("attr_view", getPageName());
		
		AnalyticsHelper.trackEvent(getApplicationContext(), "evt_view_page_visit", attributes);
		if(isTrackingSession())
			ReYunSDK.getInstance().trackSessionStart(this.getClass().getSimpleName());
	}
	
	protected void setupStatusBar() {
        Window window = getWindow();
        // Turns off translucent status and lets the window draw a white status-bar background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.color_white_100));

        // Clears every system UI flag before setLightStatusBar adds the light flag back; reversing
        // these two steps would drop the dark icons.
        window.getDecorView().setSystemUiVisibility(0);

        ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        // The first child of the content frame is the inflated layout root. It is told not to fit
        // system windows and insets are re-requested so the change applies; an empty frame is
        // skipped.
        View mChildView = contentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }

        //黑色字体
        setLightStatusBar(this);
    }
	
	// shows a progress dialog, creating it on first use
	@SuppressWarnings("deprecation")
	protected void showProgress(CharSequence message) {
		// Message, cancelable flag and the empty cancel listener are set only when the dialog is
		// first built. A later call shows the existing dialog with its first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		progressDialog.show();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// ShopMainActivity and CartActivity keep their window flags and only get dark status-bar
		// icons; every other screen gets the white status-bar setup.
		if (this instanceof ShopMainActivity || this instanceof CartActivity) {
			//黑色字体
	        setLightStatusBar(this);
		} else {
			setupStatusBar();
		}
		
		// Runs on every setContentView(int) call, after the layout is in place.
		verifySignature();
	}
	
}
