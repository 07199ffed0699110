/*
 * Hosts a three-page pager of share records (pages 0, 1 and 2 for the send, receive and prize
 * tabs) and a draw button driven by a share-chance request. Tab labels, the pager's page-change
 * listener and intent extras all move the pager and call updateTabColors, so exactly one tab shows
 * red. loadShareChance fills shareChance and playExplainUrl, which the click listener later reads
 * to open the explanation page or the draw page. Page fragments are cached in the fragments map so
 * onActivityResult can ask the send or receive page to refresh. Those pages publish their totals
 * through the static counters.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.GetShareChance;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import reservation.adapter.ShareFragmentFactory;
import share.SinaShare;

public class MyShareActivity extends BaseFragmentActivity {
    /**
     * Totals written by the send and receive fragments from the server's total field; being
     * static, they outlive any one activity instance.
     */
    public static int sendCount;
    public static int receiveCount;
    private TextView sendTab;
    private TextView receiveTab;
    private TextView prizeTab;
    private ViewPager viewPager;
    private SharePagerAdapter pagerAdapter;
    private String[] pageTitles;
    private TextView playExplainView;
    private TextView titleShareView;
    private ImageView imgShareView;
    private Button luckDrawButton;
    /**
     * Filled lazily by the adapter's getItem and keyed by page index; a page that was never
     * created has no entry, so lookups can return null.
     */
    private Map<Integer, BaseShareFragment<?>> fragments = new HashMap<Integer, BaseShareFragment<?>>();
    /**
     * Last value of the toMyShareActivity extra; only 0 and 2 change the shown page.
     */
    private int initialType = 0;
    /**
     * Empty until a share-chance response arrives, so a tap on the explanation label before then
     * does nothing.
     */
    private String playExplainUrl = "";
    /**
     * Null until the first successful share-chance response; the draw click checks for null before
     * reading the link.
     */
    private GetShareChance shareChance;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A tab label moves the pager with animation and recolors the tabs at once;
            // onPageSelected then recolors again with the same result.
            switch (v.getId()) {
            case R.id.send_share:
                viewPager.setCurrentItem(0, true);
                updateTabColors(0);
                break;
            case R.id.img_share: {
            	finish();
            }
            break;
            case R.id.receive_share:
                viewPager.setCurrentItem(1, true);
                updateTabColors(1);
                break;
            case R.id.prize_record:
                viewPager.setCurrentItem(2, true);
                updateTabColors(2);
                break;
            case R.id.play_explain:
                String url = playExplainUrl;
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(MyShareActivity.this, PrivacyStatementActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.title_share:
                
            	finish();
                
                break;
            case R.id.luck_draw:
            	// Opens the draw page only when a link is present; with no response yet or an
            	// empty link, the tap has no effect.
            	String linkUrl = shareChance == null ? null : shareChance.getGuesslink();
            	if (!TextUtils.isEmpty(linkUrl)) {
            	    Intent intent = new Intent(MyShareActivity.this, NewRookieBagActivity.class);
            	    intent.putExtra("load_url", linkUrl);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Colors the tab at index red and the other two gray; an index outside 0 to 2 grays all three.
     */
    private void updateTabColors(int index) {
        sendTab.setTextColor(ResourceUtil.getColor(MyShareActivity.this,
                index == 0 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
        receiveTab.setTextColor(ResourceUtil.getColor(MyShareActivity.this,
                index == 1 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
        prizeTab.setTextColor(ResourceUtil.getColor(MyShareActivity.this,
                index == 2 ? R.color.ark_color_red_light : R.color.ark_color_gray_light));
    }

    /**
     * Creates each page through ShareFragmentFactory once and stores it in fragments, so repeated
     * getItem calls for a position return the same instance.
     */
    private class SharePagerAdapter extends FragmentPagerAdapter {
        public SharePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (!fragments.containsKey(position)) {
                fragments.put(position, ShareFragmentFactory.createFragment(position));
            }
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the three titles, e.g. position 4 gives 4 % 3 =
            // 1, "receive".
            return pageTitles[position % pageTitles.length];
        }
    }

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
     * Must run after viewPager is looked up in initViews, since both calls dereference it.
     */
    private void setupViewPager() {
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new SharePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Requests the share chance asynchronously and applies the stored response through
     * runOnUiThread, because it touches views; onError does nothing, so a failed request leaves
     * the button and URL as they were.
     */
    private void loadShareChance() {
    	DataSourceProxy.getInstance().getShareChance(new ResponseCallback() {
				@Override
				public void onComplete(Object result, String requestCode) {
					shareChance = (GetShareChance)result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							playExplainUrl = shareChance.getUrl();
		                	// The button always shows the remaining count but is enabled only when
		                	// that count is positive, e.g. 3 left enables it and 0 disables it.
		                	if (shareChance.getLeftchance() > 0) {
		                		luckDrawButton.setEnabled(true);
		                		luckDrawButton.setText(getResources().getString(R.string.lottery_number,
                                        shareChance.getLeftchance()));
							} else {
								luckDrawButton.setText(getResources().getString(R.string.lottery_number,
										shareChance.getLeftchance()));
								luckDrawButton.setEnabled(false);
							}
						}
					});
				}
				
				@Override
				public void onError(AppException error, String requestCode) {
					
				}
			}
		);    
    }

    private void initViews() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        sendTab = (TextView) findViewById(R.id.send_share);
        sendTab.setOnClickListener(clickListener);
        imgShareView = (ImageView) findViewById(R.id.img_share);
        imgShareView.setOnClickListener(clickListener);
        receiveTab = (TextView) findViewById(R.id.receive_share);
        receiveTab.setOnClickListener(clickListener);
        prizeTab = (TextView) findViewById(R.id.prize_record);
        prizeTab.setOnClickListener(clickListener);
        playExplainView = (TextView) findViewById(R.id.play_explain);
        playExplainView.setOnClickListener(clickListener);
        titleShareView = (TextView) findViewById(R.id.title_share);
        titleShareView.setOnClickListener(clickListener);
        luckDrawButton = (Button) findViewById(R.id.luck_draw);
        luckDrawButton.setOnClickListener(clickListener);
        pageTitles = new String[] { "send", "receive", "prize" };
        // The type extra (default 0) picks the starting page and tab color, and a
        // toMyShareActivity value of 2 then overrides it; e.g. type 1 with toMyShareActivity 2
        // ends on the prize page.
        int viewType = getIntent().getIntExtra("type", 0);
        updateTabColors(viewType);
        viewPager = (ViewPager) findViewById(R.id.share_pager);
        setupViewPager();
        viewPager.setCurrentItem(viewType, true);
        initialType = getIntent().getIntExtra("toMyShareActivity", 0);
        if (initialType == 2) {
            viewPager.setCurrentItem(2, true);
            updateTabColors(2);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.infoWithTag("MyShareActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Result code 1 from request 0 refreshes the receive page, and from request 1 the send
        // page; a page not yet created is skipped.
        if (requestCode == 0 && resultCode == 1) {
            BaseShareFragment<?> receiverFragment = fragments.get(1);
            if (receiverFragment != null) {
                receiverFragment.refreshOnVisible();
            }
        } else if (requestCode == 1 && resultCode == 1) {
            BaseShareFragment<?> receiverFragment = fragments.get(0);
            if (receiverFragment != null) {
                receiverFragment.refreshOnVisible();
            }
        }
        // Weibo SSO authorization result
        if (requestCode == 32973) {
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if (SinaShare.getInstance() != null && SinaShare.getInstance().getSsoHandler() != null) {
                SinaShare.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }
        // Every result, whatever its request code, is also handed to the Tencent SDK; the listener
        // ignores each outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share-chance request starts before the layout is set, and onResume issues it again,
        // so a first launch sends it twice.
        loadShareChance();
        setContentView(R.layout.my_share_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls read the new extras. A missing extra counts as 0,
        // which reloads the share chance and returns to the send page; 2 jumps to the prize page;
        // any other value keeps the current page.
        setIntent(intent);
        initialType = getIntent().getIntExtra("toMyShareActivity", 0);
        if (initialType == 0) {
            loadShareChance();
            viewPager.setCurrentItem(0, true);
            updateTabColors(0);
        }
        if (initialType == 2) {
            viewPager.setCurrentItem(2, true);
            updateTabColors(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the remaining draw count each time the activity returns to the foreground,
        // e.g. after the draw page closes.
        loadShareChance();
    }
}
