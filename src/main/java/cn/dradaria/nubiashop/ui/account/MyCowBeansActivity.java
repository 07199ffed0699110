/*
 * Shows the user's cow-beans count and, once that count arrives, a two-page pager of income and
 * expense detail fragments. onCreate builds the views and asks BrowseService for the count using
 * the account token. The callback turns each result into a message for the Handler: 0 carries the
 * count, 1 carries error text and 2 carries an instructions URL. The pager gets its adapter only
 * after a non-null count arrives. The help icon opens PrivacyStatementActivity with the link from
 * the last count.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

public class MyCowBeansActivity extends BaseFragmentActivity {

    private TextView countText;

    private TextView expenseTab;

    private TextView incomeTab;

    private String[] tabTitles;

    private ViewPager viewPager;

    private ImageView helpButton;

    private CowBeansPagerAdapter pagerAdapter;

    private RelativeLayout contentLayout;

    private LoadingView loadingView;

    private BeanCount beanCount;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the activity. Every message, including errors, first hides the loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            hideLoading();
            switch (msg.what) {
                case 0:
                    // The count is kept so the help button can read its link later. A null count
                    // only hides the loading view and builds no pager.
                    beanCount = (BeanCount)msg.obj;
                    if (beanCount != null) {
                        showBeanCount(beanCount);
                        setupViewPager();
                    }
                    break;

                case 1:
                    ToastUtil.showXToast((String)msg.obj, Toast.LENGTH_SHORT);
                    break;

                case 2:
                    String url = (String)msg.obj;
                    // A null URL is ignored; otherwise the page opens just as the help button
                    // does.
                    if (url != null) {
                        Intent intent = new Intent(MyCowBeansActivity.this,
                                PrivacyStatementActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Each page is a new CowBeansDetailFragment whose "isIncome" argument picks the list: position
     * 0 gets true (income) and position 1 gets false (expense).
     */
    private class CowBeansPagerAdapter extends FragmentPagerAdapter {
        public CowBeansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as removed whenever the data
            // set changes, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    frag = new CowBeansDetailFragment();
                    bundle.putBoolean("isIncome", true);
                    break;
                case 1:
                    frag = new CowBeansDetailFragment();
                    bundle.putBoolean("isIncome", false);
                    break;
                default:
                    return null;
            }
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the title array; with two titles, position 2
            // maps back to "income".
            return tabTitles[position % tabTitles.length];
        }
    }

    /**
     * Each answer from BrowseService is packed into a Handler message, so views are only touched
     * inside handleMessage.
     */
    private final ICowBeansCallback beansCallback = new ICowBeansCallback() {

        @Override
        public void onBeansInstructions(String instructions) {
            android.os.Message msg = handler.obtainMessage(2);
            msg.obj = instructions;
            handler.sendMessage(msg);
        }

        @Override
        public void onBeansCount(BeanCount count) {
            android.os.Message msg = handler.obtainMessage(0);
            msg.obj = count;
            handler.sendMessage(msg);
        }

        @Override
        public void onBeansList(CowBeans beans) {

        }

        @Override
        public void onGetError(CowBeansOperationType type, String message) {
            android.os.Message msg = handler.obtainMessage(1);
            msg.obj = message;
            msg.arg1 = type.ordinal();
            handler.sendMessage(msg);
        }

    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beans_in:
                    // A tab click scrolls the pager with animation and recolours the tabs at once.
                    // A swipe recolours them through pageChangeListener instead.
                    viewPager.setCurrentItem(0, true);
                    updateTabColors(0);
                    break;

                case R.id.beans_out:
                    viewPager.setCurrentItem(1, true);
                    updateTabColors(1);
                    break;
                case R.id.beans_help:
                    // Help does nothing until a count with a non-empty link has arrived.
                    if (beanCount != null
                            && !TextUtils.isEmpty(beanCount.getLink())) {
                        Intent intent = new Intent(MyCowBeansActivity.this,
                                PrivacyStatementActivity.class);
                        intent.putExtra("url", beanCount.getLink());
                        startActivity(intent);
                    }
                    break;

                default:
                    break;

            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
        }
    };

    /**
     * The selected tab turns light red and the other light grey. Position 0 highlights income, 1
     * highlights expense, and any other value greys both.
     */
    private void updateTabColors(int position) {
        int incomeColor = position == 0 ? R.color.ark_color_red_light
                : R.color.ark_color_gray_light;
        incomeTab.setTextColor(ResourceUtil.getColor(MyCowBeansActivity.this,
                incomeColor));

        int expenseColor = position == 1 ? R.color.ark_color_red_light
                : R.color.ark_color_gray_light;
        expenseTab.setTextColor(ResourceUtil.getColor(MyCowBeansActivity.this,
                expenseColor));
    }

    private void showBeanCount(BeanCount beans) {
        loadingView.hide();
        // Reveals the content area and prints the count as decimal text, for example 120 becomes
        // "120".
        contentLayout.setVisibility(View.VISIBLE);
        countText.setText(String.valueOf(beans.getCount()));
    }

    /**
     * Runs on every non-null count, and each run sets a fresh adapter on the pager.
     */
    private void setupViewPager() {
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new CowBeansPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Called from both handleMessage and onDestroy; the method locks on the activity.
     */
    private synchronized void hideLoading() {
        loadingView.hide();
    }

    private void initViews() {
        contentLayout = (RelativeLayout)findViewById(R.id.beans_layout);
        loadingView = (LoadingView)findViewById(R.id.loading);
        countText = (TextView)findViewById(R.id.number);
        incomeTab = (TextView)findViewById(R.id.beans_in);
        incomeTab.setOnClickListener(tabClickListener);
        expenseTab = (TextView)findViewById(R.id.beans_out);
        expenseTab.setOnClickListener(tabClickListener);
        helpButton = (ImageView)findViewById(R.id.beans_help);
        helpButton.setOnClickListener(tabClickListener);
        // These fixed titles also set the page count, which is 2.
        tabTitles = new String[] {
                "income", "expense"
        };
        // Income starts highlighted to match the pager's initial page 0.
        updateTabColors(0);
        viewPager = (ViewPager)findViewById(R.id.beans_in_and_out);
    }

    private void loadBeanCount() {
        // The request is asynchronous; its results come back only through beansCallback.
        BrowseService.INSTANCE.getCowBeansCount(beansCallback,
                Account.INSTANCE.getTokenId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cow_beans_layout);
        setTitle(R.string.mycowbean);
        initViews();
        loadBeanCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none of them update views after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideLoading();
    }
}
