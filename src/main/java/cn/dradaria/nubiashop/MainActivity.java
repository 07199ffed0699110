/*
 * Hosts the shop's main screen: a pager of fragments driven by a bottom tab bar. It builds four
 * tabs when AppUtils.isEnabled() is true and five tabs otherwise. onCreate picks the home
 * fragment, then setupFourTabs or initData wires the pager, adapter, tab bar and the shared
 * page-change listener. selectedTab is the shared index that tab clicks, page changes, the "pos"
 * intent extra, the back key and event-bus messages all keep in step with the pager and the bar.
 * Event type 9 starts a phone call gated on the CALL_PHONE permission, and
 * onRequestPermissionsResult finishes it.
 */
package cn.dradaria.nubiashop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import app.endpoint.ShopEndpoints;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.homepage.RMagicHomeFragment;
import cn.dradaria.nubiashop.ui.homepage.RMagicHomeFragment1;
import cn.dradaria.nubiashop.ui.service.CateHomeFragment;
import cn.dradaria.nubiashop.ui.service.DiscoverActivity;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;
import cn.dradaria.nubiashop.ui.service.DiscoverHomeFragment;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.NoScrollViewPager;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.TabView;

import com.tencent.tauth.Tencent;

public class MainActivity extends BaseMainActivity {
    /**
     * Log tag for every LogUtils call in this activity.
     */
    private static String TAG2 = "cn.dradaria.nubiashop.MainActivity";


    /**
     * Index-aligned with FiveTabAdapter positions 0..4 and with the texts in
     * R.array.main_tab_texts.
     */
    private static final int FIVE_TAB_ICONS[] = new int[]{R.drawable.tab_home, R.drawable.tab_serve,
            R.drawable.ns_service_tab_bg, R.drawable.ns_cart_tab_bg, R.drawable.ns_account_tab_bg};

    /**
     * Index-aligned with FourTabAdapter positions 0..3 and with the texts in
     * R.array.main_tab_texts1.
     */
    private static final int FOUR_TAB_ICONS[] = new int[]{R.drawable.tab_home1, R.drawable.tab_cate,
            R.drawable.tab_find, R.drawable.tab_my};
    private TabView tabView;

    private FiveTabAdapter fiveTabAdapter;
    private FourTabAdapter fourTabAdapter;
    private NoScrollViewPager viewPager;
    /**
     * Starts at 0, the home page. TabConfig reads it as the current index whenever the bar is
     * rebuilt, so the highlighted tab survives a rebuild.
     */
    private int selectedTab = 0;
    /**
     * Public and static; updateOrientation writes it as "PORTRAIT" or "LANDSCAPE".
     */
    public static String SCREEN_ORIENTATION = "PORTRAIT";
    boolean isLandscape = false;

    /**
     * Assigned by initHomeFragment in onCreate before either adapter is attached. Both adapters
     * return this same instance at position 0.
     */
    Fragment homeFragment = null;
    /**
     * One shared instance, returned by FiveTabAdapter at position 3; cateFragment below is
     * likewise returned by FourTabAdapter at position 1.
     */
    CartFragment cartFragment = CartFragment.newInstance();
    CateHomeFragment cateFragment = new CateHomeFragment();

    /**
     * Uses the same switch that chooses the tab count, so the four-tab layout gets
     * RMagicHomeFragment1 and the five-tab layout gets RMagicHomeFragment.
     */
    public void initHomeFragment() {
        if (AppUtils.isEnabled()) {
            homeFragment = new RMagicHomeFragment1();
        } else {
            homeFragment = new RMagicHomeFragment();
        }

    }

    /**
     * -1 is the default of getIntExtra("pos", -1), so an intent without "pos" leaves the current
     * tab unchanged. In five-tab mode the call goes through fiveTabClickListener, so pos 2 opens
     * DiscoverActivity instead of switching page, and the click's broadcast and analytics also
     * run.
     */
    public void selectTab(int pos) {
        if (pos == -1)
            return;
        if (AppUtils.isEnabled()) {
            if (viewPager!=null){
                viewPager.setCurrentItem(pos);
            }
            selectedTab = pos;
            if (tabView!=null){
                tabView.setCurrentTab(selectedTab);
            }
        } else {
            fiveTabClickListener.onTabClick(pos);
        }

    }

    /**
     * Only on tablets, this rebuilds the tab bar and pager for the current mode and then reselects
     * selectedTab. For example, if tab 3 was selected before rotation, TabConfig starts at 3 and
     * selectTab(3) moves the pager back there.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        new StringBuilder().append("NubiaLoginActivity onConfigurationChanged: start.... newConfig.orientation is:")
                .append(newConfig.orientation);
        if(DisplayUtils.isTablet(this)){
            boolean enabled;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enabled = AppUtils.isEnabled();
            } else {
                enabled = AppUtils.isEnabled();
            }
            if (enabled) {
                this.setupFourTabs();
            } else {
                this.initData();
            }
            selectTab(selectedTab);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_magic_main);
        EventBusUtils.register(this);
        //开关开启时四个tab,否则五个tab
        initHomeFragment();
        if (AppUtils.isEnabled()) {
            setupFourTabs();
        } else {
            initData();
            // At creation only the five-tab path honours the "pos" extra; onNewIntent handles it
            // in both modes.
            selectTab(getIntent().getIntExtra("pos",-1));
        }
        Tencent.setIsPermissionGranted(true);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        EventBusUtils.unregister(this);
    }

    /**
     * Handles EventInfo messages delivered after the EventBusUtils registration in onCreate. The
     * type code picks the action, and types other than 6, 8 and 9 are ignored.
     */
    public void onEventMainThread(EventInfo eventInfo) {
        switch (eventInfo.getType()) {
            case 6:
                // Type 6 carries an order number. It is re-posted as type 7 and the view jumps to
                // tab 1.
                String orderNo =(String) eventInfo.getObject();
                EventBusUtils.post(7,orderNo);
                new StringBuilder().append("ACTION_UPDATE_TAB onEventMainThread: start...... id：").append(orderNo);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                selectedTab = 1;
                if (tabView != null) {
                    tabView.setCurrentTab(1);
                }
                break;
            // Type 8 carries no payload and returns to the home tab.
            case 8:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                selectedTab = 0;
                if (tabView != null) {
                    tabView.setCurrentTab(0);
                }
                break;
            case 9:
                String number = (String) eventInfo.getObject();
                new StringBuilder().append("phone is:").append(number);
                // An empty or null number does nothing. The number is stored in phoneNumber so
                // onRequestPermissionsResult can dial after a grant. Request code 1 matches the
                // case handled there, and callPhone dials now only if the permission is already
                // held.
                if (!TextUtils.isEmpty(number)) {
                    phoneNumber = number;
                    int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                    callPhone(number);

                }
                break;
        }
    }

    /**
     * Positions 0..4 are home, a web service page, discover, cart and account; any other position
     * throws. The page at 2 exists, but the five-tab click handler opens DiscoverActivity instead
     * of showing it.
     */
    private class FiveTabAdapter extends FragmentPagerAdapter {
        private FiveTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return homeFragment;
                case 1:

                    // Each call builds a new page that loads the mobile base URL followed by the
                    // service path.
                    DiscoverFragment discoverFragment = new DiscoverFragment();
                    discoverFragment.setUrl(ShopEndpoints.getMobileBaseUrl()+ShopEndpoints.getServiceUrl());
                    discoverFragment.reload();
                    return discoverFragment;
                case 2:

                    return new DiscoverHomeFragment();
                case 3:
                    // The shared cart fragment hides its back button when it is shown as a root
                    // tab.
                    cartFragment.setShowBackButton(false);
                    return cartFragment;
                case 4:
                    return AccountFragment.newInstance();
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Positions 0..3 are home, category, discover and account, with no cart tab; any other
     * position throws.
     */
    private class FourTabAdapter extends FragmentPagerAdapter {
        private FourTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return homeFragment;
                case 1:
                    return cateFragment;
                case 2:
                    return new DiscoverHomeFragment();
                case 3:
                    return AccountFragment.newInstance();
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Position 2 never moves the pager. It launches DiscoverActivity unless
     * CommonUtils.isMonkeyRunning() is true, and selectedTab keeps its previous value. Position 3
     * also broadcasts "action_refresh_cart_list". Every position from 0 to 4 then logs one
     * analytics event.
     */
    private TabView.OnTabClickListener fiveTabClickListener = new TabView.OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            LogUtils.warnWithTag(TAG2, "onPageSelected->" + position);
            if (position == 2) {
                if (!CommonUtils.isMonkeyRunning()) {
                    Intent intent = new Intent(MainActivity.this, DiscoverActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            } else {
                // Needs viewPager and tabView already assigned; in five-tab mode initData sets
                // them in onCreate before selectTab can call this.
                viewPager.setCurrentItem(position);
                selectedTab = position;
                tabView.setCurrentTab(position);
            }

            if (position==3){
                LogUtils.warnWithTag(TAG2, "sendBroadcast ACTION_REFRESH_CART_LIST");
                sendBroadcast(new Intent("action_refresh_cart_list"));
            }

            if (position == 0) {
                AnalyticsHelper.trackEvent(AppContext.getContext(), "click_home", null);
            } else if (position == 1) {
                AnalyticsHelper.trackEvent(AppContext.getContext(), "click_classification", null);
            } else if (position == 2) {
                AnalyticsHelper.trackEvent(AppContext.getContext(), "home_discover", null);
            } else if (position == 3) {
                AnalyticsHelper.trackEvent(AppContext.getContext(), "click_cart", null);
            } else if (position == 4) {
                AnalyticsHelper.trackEvent(AppContext.getContext(), "click_account", null);
            }
        }
    };



    /**
     * Same switching as the five-tab handler, including DiscoverActivity at position 2, but with
     * no cart broadcast and no analytics.
     */
    private TabView.OnTabClickListener fourTabClickListener = new TabView.OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            LogUtils.warnWithTag(TAG2, "onPageSelected->" + position);
            if (position == 2) {
                if (!CommonUtils.isMonkeyRunning()) {
                    Intent intent = new Intent(MainActivity.this, DiscoverActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            } else {
                viewPager.setCurrentItem(position);
                selectedTab = position;
                tabView.setCurrentTab(position);
            }
        }
    };



    /**
     * Shared by both layouts, so selectedTab and the bar follow whichever page the pager reports
     * as selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectedTab = position;
            tabView.setCurrentTab(position);
            LogUtils.warnWithTag(TAG2, "onPageSelected->" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Builds the five-tab layout. It reads the red-dot flag "isRedPotVisiable" from private prefs,
     * defaulting to false, and attaches the adapter before the page-change listener.
     */
    private void initData() {
        updateOrientation();
        LogUtils.warnWithTag(TAG2, "getScreen getRequestedOrientation is： ->" + getRequestedOrientation());
        LogUtils.warnWithTag(TAG2, "getScreen firstScreeIsHeng ->" + isLandscape);
        LoadingView loading = (LoadingView) findViewById(R.id.loading);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        viewPager.setScanScroll(false);
        tabView = (TabView) findViewById(R.id.tabView);
        fiveTabAdapter = new FiveTabAdapter(getSupportFragmentManager());
        // A limit of 4 with five pages means every page within 4 of the current one is kept, so
        // all five stay alive once created.
        viewPager.setOffscreenPageLimit(4);
        TabView.TabConfig tabConfig = new TabView.TabConfig(this).setPageCount(5).setCurrentIndex(selectedTab)
                .setTabIcons(FIVE_TAB_ICONS).setTabTexts(getResources().getStringArray(R.array.main_tab_texts));
        boolean isRedPotVisiable = PrefEditor.readPrivateBoolean(getApplicationContext(),
                "isRedPotVisiable",false);
        tabView.setup(tabConfig,isRedPotVisiable);
        tabView.setOnTabClickListener(fiveTabClickListener);
        viewPager.setAdapter(fiveTabAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Last number received with event type 9, kept for the retry in onRequestPermissionsResult.
     */
    public String phoneNumber;

    /**
     * 拨打电话
     *
     * @param phoneNum 电话号码
     */
    private void callPhone(String phoneNum) {
        // Dials only when CALL_PHONE is already granted; otherwise it returns silently. A
        // SecurityException is caught and printed rather than crashing the activity.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse(phoneNum);
            intent.setData(data);
            int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the call-permission request from event type 9. On a grant it dials the
     * stored number and shows no toast. A denial or an empty grantResults array (a cancelled
     * request) shows a short toast saying the phone permission was denied. Any other code shows a
     * long "wait" toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String str = "wait";
        int duration = Toast.LENGTH_LONG;
        new StringBuilder().append(requestCode).append("").toString();
        switch (requestCode) {
            case 1: {
                duration = Toast.LENGTH_SHORT;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        callPhone(phoneNumber);
                    }
                    return;
                }
                str = "电话权限被拒绝";
            }
        }
        Toast.makeText(this, str, duration).show();
    }

    /**
     * Back on any tab except 0 returns to the home tab. On the home tab it opens the launcher home
     * screen instead of finishing, so the activity stays alive. The back key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new StringBuilder().append("onKeyDown: start..... mSelectedTab is：").append(selectedTab);
            if (selectedTab != 0) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                selectedTab = 0;
                if (tabView != null) {
                    tabView.setCurrentTab(0);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    public void updateOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            SCREEN_ORIENTATION = "PORTRAIT";
        } else {
            isLandscape = true;
            SCREEN_ORIENTATION = "LANDSCAPE";
        }
    }


    /**
     * Four-tab counterpart of initData. An offscreen limit of 3 with four pages keeps all of them
     * alive once created.
     */
    private void setupFourTabs() {
        updateOrientation();
        LogUtils.warnWithTag(TAG2, "getScreen getRequestedOrientation is： ->" + getRequestedOrientation());
        LogUtils.warnWithTag(TAG2, "getScreen firstScreeIsHeng ->" + isLandscape);
        LoadingView loading = (LoadingView) findViewById(R.id.loading);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        viewPager.setScanScroll(false);
        tabView = (TabView) findViewById(R.id.tabView);
        fourTabAdapter = new FourTabAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(3);
        TabView.TabConfig tabConfig = new TabView.TabConfig(this).setPageCount(4).setCurrentIndex(selectedTab)
                .setTabIcons(FOUR_TAB_ICONS).setTabTexts(getResources().getStringArray(R.array.main_tab_texts1));
        boolean isRedPotVisiable = PrefEditor.readPrivateBoolean(getApplicationContext(),
                "isRedPotVisiable", false);
        tabView.setup(tabConfig, isRedPotVisiable);
        tabView.setOnTabClickListener(fourTabClickListener);
        viewPager.setAdapter(fourTabAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * When an existing instance gets a new intent, its "pos" extra reselects the tab; a missing
     * extra (-1) changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getIntExtra("pos",-1));
    }
}
