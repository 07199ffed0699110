/*
 * Shows the first-run guide pages and opens the main screen when the user taps the start button.
 * The overridden setContentView picks the adapter: offline it uses the one-page local adapter at
 * once, otherwise it registers a SplashManager callback that installs network images or falls back
 * to the local page. initViewPager attaches whichever adapter was chosen, and the page listener
 * keeps the start button visible only on the last page.
 */
package cn.dradaria.nubiashop.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SplashManager;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.GuideImage;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.List;

import net.NetUtils;

/**
 * 用户第一次启动App时显示欢迎页面
 */
public class WelcomeActivity extends FragmentActivity {

    /**
     * Assigned only in setContentView or its callback, and stays null until one of those paths
     * runs.
     */
    PagerAdapter adapter;

    private ViewPager viewPager;

    private Button startButton;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // The button is hidden first and shown again only when the new page is the last one.
            // With three pages, position 2 gives 2 + 1 == 3.
            startButton.setVisibility(View.GONE);
            new StringBuilder().append("onPageSelected: position is:").append(position);
            int pageCount = adapter.getCount();
            if (position + 1 == pageCount) {
                startButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * This method will be invoked when the current page is scrolled.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Called when the scroll state changes.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void initViewPager() {
        viewPager = (ViewPager)findViewById(R.id.shop_welcome_viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_welcome);
        startButton = (Button)findViewById(R.id.start);
        startButton.setOnClickListener((v) -> startMainActivity(v));

        // setContentView has already run at this point. Offline, the adapter is the one-page local
        // adapter and the button shows. Online, if the callback has not yet set the adapter it is
        // still null, and the button stays hidden until the callback runs.
        if (!NetUtils.isNetworkAvailable(this) && adapter != null && adapter.getCount() == 1) {
            startButton.setVisibility(View.VISIBLE);
        }else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        LogUtils.verboseWithTag("WelcomeActivity", "NetUtils.isNetworkAvailable(WelcomeActivity.this) is:" + NetUtils.isNetworkAvailable(this));
        // Runs from onCreate before startButton is looked up, so the offline branch sets up the
        // pager but leaves the button to onCreate.
        if (!NetUtils.isNetworkAvailable(this)) {
            adapter = new LocalGuidePagerAdapter();
            initViewPager();
        } else {
            SplashManager.registerCallback(new ResponseCallback() {
                @Override
                public void onError(AppException e, String errorMsg) {
                    adapter = new LocalGuidePagerAdapter();
                    initViewPager();
                    // With one page there is nothing to swipe to, so the button is shown here
                    // rather than through the page listener.
                    if (adapter.getCount() == 1) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                    LogUtils.verboseWithTag("WelcomeActivity", "onError " + NetUtils.isNetworkAvailable(WelcomeActivity.this));
                }

                @Override
                public void onComplete(Object data, String rsp) {
                    LogUtils.verboseWithTag("WelcomeActivity", "onComplete " + NetUtils.isNetworkAvailable(WelcomeActivity.this));
                    List<GuideImage> images = (List<GuideImage>)data;
                    // A null or empty image list falls back to the local page, so this callback
                    // never installs a zero-page adapter.
                    if (images == null || images.isEmpty()) {
                        adapter = new LocalGuidePagerAdapter();
                    } else {
                        adapter = new NetGuidePagerAdapter(images);
                    }
                    if (adapter.getCount() == 1) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                    initViewPager();
                }
            });
        }
        // Hides the navigation and status bars in immersive mode and sets the fullscreen window
        // flag for any layout set through this method.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 用户引导图片用完后，启动main页面
     *
     * @param v View
     */
    private void startMainActivity(View v) {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        Intent launchIntent = getIntent();
        // Forwards the launch Intent's data URI, if any, as an ACTION_VIEW intent so MainActivity
        // receives it.
        if (launchIntent != null && launchIntent.getData() != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(launchIntent.getData());
        }
        startActivity(intent);
        // The flag is written only after MainActivity has been started, and finish then removes
        // the welcome screen from the back stack.
        PrefEditor.writePublicBoolean(getApplicationContext(), "firstapp", false);
        finish();

    }
}
