/*
 * Builds a shop home feed: a pull-to-refresh list with header views for a looping banner, shortcut
 * entrances, a recommend block and a flash-sale strip, rows of home product sections, and a footer
 * of service and legal links. createContentView starts asynchronous loads, and their callbacks
 * store results in fields and mostly post numbered messages to messageHandler, which shows, hides
 * or rebinds the matching section. Adapters and bind methods read those fields, so each section is
 * bound only after its data arrives. onAttach must run first because it sets context, which
 * inflation, Activity checks and navigation all use.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.BaseMainActivity;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.HomeProductShow;
import cn.dradaria.nubiashop.gson.HomeProductsInfo;
import cn.dradaria.nubiashop.gson.HomeProductsList;
import cn.dradaria.nubiashop.gson.LimiteSpike;
import cn.dradaria.nubiashop.gson.NewUserCoupon;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.SearchHistoryStore;
import cn.dradaria.nubiashop.view.HorizontalListView;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.LoopViewPagerAdapter;
import cn.dradaria.nubiashop.view.ShortcutEntrance;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.endpoint.ShopEndpoints;
import app.ui2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 精选页面
public class ChoicenessFragment extends Fragment implements View.OnClickListener {
    private LoadingView loadingView;
    private View rootView;
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    private LayoutInflater layoutInflater;
    /**
     * Collection items from the last successful choiceness load. Its size decides whether a failed
     * reload keeps the old content or shows the failure view, and whether refreshSections reveals
     * the list.
     */
    private List<ChoicenessBean> showList = new ArrayList<ChoicenessBean>();
    private View bannerLayout;
    private ViewPager bannerViewPager;
    private LinearLayout pageIndicator;
    private LoopViewPagerAdapter loopAdapter;
    private View recommendView;
    private RelativeLayout searchLayout;
    /**
     * Fixed at true. It guards creation of the banner header, the banner's visibility in
     * refreshSections and the repeating timer started in onStart.
     */
    private boolean loopEnabled = true;
    private HorizontalListView spikeItemList;
    private SpikeAdapter spikeAdapter;
    private HomeProductsAdapter homeProductsAdapter;
    private TextView spikeTitleText;
    private TextView spikeTipsText;
    private LinearLayout spikeTimeLayout;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private View spikeView;
    private View spikeLineView;
    private ImageView toTopView;
    private RelativeLayout spikeHeadView;
    private ImageView messageIcon;
    private View searchLineView;
    /**
     * The flash-sale clock that is currently running. The refresh handlers cancel it before the
     * reload posts message 6, which starts a new one.
     */
    private SpikeCountDownTimer spikeCountDownTimer;
    private View shortcutView;
    private HomeProductsList homeProductsList;
    private EntranceItemList entranceItemList;
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Slides, recommend entries and new-member ids, filled together by processChoicenessData after
     * each successful choiceness load.
     */
    private List<ChoicenessBean> slideList = new ArrayList<ChoicenessBean>();
    private List<ChoicenessBean> recommendList = new ArrayList<ChoicenessBean>();
    private List<String> newMemberList = new ArrayList<String>();
    /**
     * The last flash-sale response. It stays null when the request fails, and message 6 then hides
     * the spike section.
     */
    private LimiteSpike limitSpike;
    /**
     * Home product sections in fixed order: index 0 holds the hot phones and index 1 the
     * accessories. Bind code uses those indices to choose analytics labels and the "more" link.
     */
    private ArrayList<HomeProductShow> homeShows = new ArrayList<>();
    /**
     * The Activity this fragment is attached to, set in onAttach. The handler and the request
     * callback cast it to Activity to check isFinishing.
     */
    private Context context;
    private ImageView searchLogo;
    private View searchBackground;
    private TextView messageBadgeText;
    private NewUserCoupon newUserCoupon;
    /**
     * Created in onStart and cancelled in onStop, so each start gets a fresh timer and task.
     */
    private TimerTask autoScrollTask;
    private Timer autoScrollTimer;
    /**
     * Estimates how far the list has scrolled and restyles the search bar from that value.
     * PauseOnScrollListener, installed in createContentView, forwards its scroll callbacks here.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Estimates the scroll offset as the hidden part of the first visible child plus that
        // child's height times its position. Once past the first row it adds the whole list
        // height. Example: first visible 2, child height 300, top -50, list height 1000 gives 50 +
        // 600 + 1000 = 1650. With no child the result is 0.
        private int computeScrollY() {
            int offset = 0;
            View c = listView.getChildAt(0);
            if (c == null) {
                return 0;
            }

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();

            if (firstVisiblePosition >= 1) {
                offset = listView.getHeight();
            }

            return -top + firstVisiblePosition * c.getHeight() + offset;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int scrollHeight = computeScrollY();

            // Up to 350 pixels the bar fades from transparent to white: 175 gives 175 / 350 * 255
            // = 127.5, cast to alpha 127. The white icon set stays in use and the back-to-top
            // button is hidden.
            if (scrollHeight <= 350) {
                searchLayout.setBackgroundColor(Color.argb((int) ((float) scrollHeight / 350 * 255f), 255, 255, 255));
                toTopView.setVisibility(View.GONE);
                searchLineView.setVisibility(View.GONE);
                messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message_white));
                searchBackground.setBackground(getResources().getDrawable(R.drawable.search_white_background));
                searchLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_white));
            }
            // Past 350 pixels the bar is opaque white with the dark icon set and its divider line.
            // The back-to-top button keeps whatever state it had until 5000.
            if (scrollHeight > 350) {
                searchLayout.setBackgroundResource(R.color.white);
                searchLineView.setVisibility(View.VISIBLE);
                messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message));
                searchBackground.setBackground(getResources().getDrawable(R.drawable.search_gray_background));
                searchLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_black));
            }

            if (scrollHeight > 5000) {
                toTopView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    /**
     * Handles only the choiceness list response, matched by its path string, and ignores any other
     * path. A non-null result is a map of lists keyed by section name; it is cast unchecked, split
     * into sections and then message 4 is posted.
     */
    private ResponseCallback requestCallback = new ResponseCallback() {

        @Override
        public void onComplete(Object result, String path) {
            // Drops the response once the host Activity is finishing, so no views are touched
            // after it closes.
            if (((Activity)context).isFinishing()) {
                return;
            }
            if ("request_choicenesslist_code".equals(path)) {
                Map<String, List> dataMap = (Map<String, List>) result;
                if (dataMap != null) {
                    List<ChoicenessBean> slide = dataMap.get("slide");
                    List<ChoicenessBean> collection = dataMap.get("show");
                    List<ChoicenessBean> recommend = dataMap.get("other");
                    List<String> newmemberList = dataMap.get("newmemberactive");
                    processChoicenessData(slide, collection, recommend, newmemberList);
                    messageHandler.sendEmptyMessage(4);
                } else {
                    // A null map is handled like a request error: message 3 ends any refresh and
                    // chooses between old content and the failure view.
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }

        @Override
        public void onError(AppException exception, String url) {
            if ("request_choicenesslist_code".equals(url)) {
                messageHandler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Applies network results to views on the thread whose Looper created it. The default Handler
     * constructor binds it to the creating thread, and a field initializer runs while the fragment
     * is being constructed. Each message code maps to one section update, and onDestroy removes
     * pending messages.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (((Activity)context).isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Load failure. processChoicenessData runs only on success, so showList still
                // holds the previous content. When it is non-empty the spinner is simply hidden;
                // otherwise the failure view replaces the list.
                case 3:
                    if (pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                    if (showList.size() > 0) {
                        loadingView.hide();
                    } else {
                        loadingView.showFailedView();
                        pullRefreshListView.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Load success. This case has no break, so it falls into case 5 and
                // refreshSections runs right after the pull-to-refresh state is reset.
                case 4:
                    if (pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                    loadingView.hide();
                case 5:
                    refreshSections();
                    break;
                // Chooses the flash-sale state from the two remaining times, both in seconds.
                // Example: begin 0 and end 90 means the sale is running, so the clock counts 90
                // 000 ms to the end. When a countdown finishes, onFinish reloads the sale, which
                // posts this message again and moves the strip on to its next state.
                case 6:
                    if (limitSpike != null) {
                        if (limitSpike.getBeginlefttime() > 0) {
                            showSpikeSection();
                            spikeTitleText.setText("限时秒杀");
                            spikeTipsText.setText("距离下一场");
                            startSpikeCountdown(limitSpike.getBeginlefttime());
                        } else if (limitSpike.getEndlefttime() > 0) {
                            showSpikeSection();
                            spikeTitleText.setText("秒杀中，先下单先得");
                            spikeTipsText.setText("距离结束");
                            startSpikeCountdown(limitSpike.getEndlefttime());
                        } else{
                            hideSpikeSection();
                        }
                    } else {
                        hideSpikeSection();
                    }
                    break;
                // Opens the new-user page only when the coupon response carries a non-empty page
                // URL. A null response or empty URL does nothing.
                case 7:
                    if (null != newUserCoupon && !TextUtils.isEmpty(newUserCoupon.getPage_url())) {
                        Intent intent = new Intent(context, NewRookieBagActivity.class);
                        intent.putExtra("load_url", newUserCoupon.getPage_url());
                        context.startActivity(intent);
                    }
                    break;
                // Posted only after loadEntrance has checked that the entrance list and its icons
                // are non-null, which bindShortcutEntrance relies on.
                case 8:
                    bindShortcutEntrance();
                    break;
                case 9:
                    shortcutView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Takes whole seconds and converts them to milliseconds with a long multiply, ticking once a
     * second. Example: 90 runs for 90 000 ms. It does not cancel an earlier timer itself.
     */
    public void startSpikeCountdown(int time) {
        spikeCountDownTimer = new SpikeCountDownTimer(time * 1000L, 1000);
        spikeCountDownTimer.start();
    }

    /**
     * Looks up the spike views and installs a new SpikeAdapter on each call. Both showSpikeSection
     * and hideSpikeSection call it, so every message 6 rebinds the strip to the current
     * limitSpike.
     */
    private void initSpikeSection() {
        spikeLineView = spikeView.findViewById(R.id.spike_line);
        spikeTimeLayout = (LinearLayout) spikeView.findViewById(R.id.spike_time);
        spikeHeadView = (RelativeLayout) spikeView.findViewById(R.id.spike_head);
        spikeHeadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Needs a login and a live connection. Because of the &&, a logged-in user without
                // a network sees the toast from checkNetStatus and is then sent to the login
                // screen.
                if (Account.INSTANCE.getLoginStatus() && checkNetStatus()) {
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("load_url", limitSpike.getUrl());
                    startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("limit_spike", "limit_spike");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "limit_spike", map);
                } else {
                    intent.setClass(context, InitActivity.class);
                    startActivity(intent);
                }

            }

        });
        spikeItemList = (HorizontalListView) spikeView.findViewById(R.id.spike_item);
        spikeTitleText = (TextView) spikeView.findViewById(R.id.title);
        spikeTipsText = (TextView) spikeView.findViewById(R.id.tips);

        hourText = (TextView) spikeView.findViewById(R.id.hour);
        minuteText = (TextView) spikeView.findViewById(R.id.minute);
        secondText = (TextView) spikeView.findViewById(R.id.second);
        spikeAdapter = new SpikeAdapter();
        spikeItemList.setAdapter(spikeAdapter);
        // Any product tap opens the same flash-sale page as the header does, whatever position was
        // tapped.
        spikeItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (Account.INSTANCE.getLoginStatus() && checkNetStatus()) {
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("load_url", limitSpike.getUrl());
                    startActivity(intent);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("limit_spike", "limit_spike");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "limit_spike", map);
                } else {
                    intent.setClass(context, InitActivity.class);
                    startActivity(intent);
                }

            }

        });
    }

    /**
     * Takes the four lists from the choiceness response, any of which may be null.
     */
    private void processChoicenessData(List<ChoicenessBean> slide, List<ChoicenessBean> collection,
            List<ChoicenessBean> recommend, List<String> newmemberList) {
        // Empties the section lists before filling them, so a reload replaces their contents
        // instead of appending. A null section stays empty.
        slideList.clear();
        showList.clear();
        recommendList.clear();
        newMemberList.clear();
        if (slide != null) {
            LogUtils.infoWithTag("choiceness", ("slideList->" + slide.size()));
            slideList.addAll(slide);
        }
        if (collection != null) {
            LogUtils.infoWithTag("choiceness", ("showList->" + collection.size()));
            showList.addAll(collection);
        }
        if (recommend != null) {
            LogUtils.infoWithTag("choiceness", ("recommendList->" + recommend.size()));

            recommendList.addAll(recommend);
        }
        if (newmemberList != null) {
            newMemberList.addAll(newmemberList);
        }

    }

    /**
     * Lays out one to three recommend images. refreshSections calls it only for those sizes, so no
     * other count reaches the index lookups below.
     */
    private void bindRecommendBanners() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ImageView leftImage = (ImageView) recommendView.findViewById(R.id.left_img);
        ImageView rightTopImage = (ImageView) recommendView.findViewById(R.id.right_top_img);
        ImageView rightBottomImage = (ImageView) recommendView.findViewById(R.id.right_bottom_img);
        View rightView = recommendView.findViewById(R.id.right_view);
        View dividerLine1 = recommendView.findViewById(R.id.divider_1);
        View dividerLine2 = recommendView.findViewById(R.id.divider_2);
        // With one item the right column and the first divider are hidden, and only the left image
        // is loaded.
        if (recommendList.size() == 1) {
            rightView.setVisibility(View.GONE);
            dividerLine1.setVisibility(View.GONE);
            ImageCacheManager.getInstance().displayImage(recommendList.get(0).getImage(), leftImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
        } else if (recommendList.size() == 2) {
            rightView.setVisibility(View.VISIBLE);
            dividerLine1.setVisibility(View.VISIBLE);
            dividerLine2.setVisibility(View.GONE);
            rightBottomImage.setVisibility(View.GONE);
            ImageCacheManager.getInstance().displayImage(recommendList.get(0).getImage(), leftImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
            ImageCacheManager.getInstance().displayImage(recommendList.get(1).getImage(), rightTopImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
        } else if (recommendList.size() == 3) {
            rightView.setVisibility(View.VISIBLE);
            dividerLine1.setVisibility(View.VISIBLE);
            dividerLine2.setVisibility(View.VISIBLE);
            rightBottomImage.setVisibility(View.VISIBLE);
            ImageCacheManager.getInstance().displayImage(recommendList.get(2).getImage(), leftImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
            ImageCacheManager.getInstance().displayImage(recommendList.get(1).getImage(), rightTopImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
            ImageCacheManager.getInstance().displayImage(recommendList.get(0).getImage(), rightBottomImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
        }
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the left image shows the third item only when there are three, otherwise the first
                int leftIndex = recommendList.size() == 3 ? 2 : 0;
                recommendList.get(leftIndex).showDetailNoTitle(context);
                HashMap<String, String> map = new HashMap<>();
                map.put("key_leftimg", "left");
                map.put("active_id", recommendList.get(leftIndex).getId());
                AnalyticsHelper.trackEvent(AppContext.getContext(), "leftimg", map);
            }
        });
        // Item 1 sits at the top right when there are two or three items. With a single item the
        // right column is hidden, so this image cannot be tapped.
        rightTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendList.get(1).showDetailNoTitle(context);
                HashMap<String, String> map = new HashMap<>();
                map.put("key_right_top_img", "right_top");
                map.put("active_id", recommendList.get(1).getId());

                AnalyticsHelper.trackEvent(AppContext.getContext(), "right_top_img", map);
            }
        });

        // Item 0 is shown at the bottom right only when there are three items, matching the
        // reversed layout above.
        rightBottomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendList.get(0).showDetailNoTitle(context);
                HashMap<String, String> map = new HashMap<>();
                map.put("key_right_bottom_img", "right_bottom");
                map.put("active_id", recommendList.get(0).getId());

                AnalyticsHelper.trackEvent(AppContext.getContext(), "right_bottom_img", map);
            }
        });

    }

    /**
     * Shows the shortcut block, lets ShortcutEntrance build its icons from entranceItemList and
     * loads the background image. Only message 8 calls it, after the icons were checked for null.
     */
    private void bindShortcutEntrance() {
        shortcutView.setVisibility(View.VISIBLE);
        ShortcutEntrance shortcutEntrance = (ShortcutEntrance) shortcutView.findViewById(R.id.shortcut_entrance);
        shortcutEntrance.populate(shortcutEntrance, entranceItemList);
        ImageView bgImage = (ImageView)shortcutView.findViewById(R.id.shortcut_entrance_image);
        ImageCacheManager.getInstance().displayImage(entranceItemList.getBgImage(), bgImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
    }

    /**
     * Fills one reused row with a section's title, first banner image and a grid of product tiles.
     * Positions outside homeShows return without changing the row.
     */
    private void bindHomeProductSection(TextView titleView, ImageView bannerImage , GridLayout productsLayout, TextView moreText  , final int position) {
        if (homeShows == null) {
            return;
        }
        if (position < 0 || position >= homeShows.size()) {
            return;
        }
        // The grid belongs to a recycled row, so it is emptied first; otherwise tiles from an
        // earlier bind would pile up.
        productsLayout.removeAllViews();
        titleView.setText(homeShows.get(position).getHomeTitle());
        // Only the first banner entry of the section is shown and linked. An empty banner list
        // throws here, and getView's try/catch swallows it.
        ImageCacheManager.getInstance().displayImage(homeShows.get(position).getHomeBanner().get(0).getImage(), bannerImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("title", context.getString(R.string.product_detail));
                intent.putExtra("load_url", homeShows.get(position).getHomeBanner().get(0).getLink());
                context.startActivity(intent);
                HashMap<String, String> map = new HashMap<>();
                // Analytics label by section: 0 is hot phones and 1 is accessories. Other
                // positions send the event without a type.
                if (position == 0) {
                    map.put("banner_index_hot_type", "hot_banner");
                } else if (position == 1) {
                    map.put("banner_index_hot_type", "jingxuan_banner");
                }
                map.put("product_id", homeShows.get(position).getHomeBanner().get(0).getId());
                AnalyticsHelper.trackEvent(AppContext.getContext(), "banner_index_hot", map);
            }
        });

        // Inflates one tile per product. index and productsInfo are final copies, so each click
        // handler reports its own tile.
        for (int i = 0; i < homeShows.get(position).getHomeProduct().size(); i++) {
            final int index = i;
            final HomeProductsInfo productsInfo = homeShows.get(position).getHomeProduct().get(i);
            View view = layoutInflater.inflate(R.layout.home_product, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.recommend);
            ImageView hotPicture = (ImageView) view.findViewById(R.id.hot_picture);
            TextView hotText = (TextView) view.findViewById(R.id.hot_text);
            ImageView recommendPicture = (ImageView) view.findViewById(R.id.recommend_picture);
            TextView recommendName = (TextView) view.findViewById(R.id.recommend_name);
            TextView subtitleName = (TextView) view.findViewById(R.id.subtitle_name);
            TextView recommendPrice = (TextView) view.findViewById(R.id.recommend_price);
            TextView originPrice = (TextView) view.findViewById(R.id.origin_price);
            TextView memberName = (TextView) view.findViewById(R.id.member_name);
            // The badge appears only when both text and colour are non-empty. The badge background
            // must be a GradientDrawable for the cast to work, and Color.parseColor throws on a
            // colour it cannot parse.
            if (!TextUtils.isEmpty(productsInfo.getExtendSalePoint().getText()) && !TextUtils.isEmpty(productsInfo.getExtendSalePoint().getColor())) {
                hotPicture.setVisibility(View.VISIBLE);
                GradientDrawable backgroud = (GradientDrawable)(hotPicture.getBackground());
                backgroud.setColor(Color.parseColor(productsInfo.getExtendSalePoint().getColor()));
                hotText.setText(productsInfo.getExtendSalePoint().getText());
            } else {
                hotPicture.setVisibility(View.GONE);
            }
            ImageCacheManager.getInstance().displayImage(productsInfo.getImage(), recommendPicture, CommonUtils.getImageOptions(AppContext.getContext()), null);
            recommendName.setText(productsInfo.getProductName());
            if (!TextUtils.isEmpty(productsInfo.getSubtitle())) {
                subtitleName.setVisibility(View.VISIBLE);
                subtitleName.setText(productsInfo.getSubtitle());
            } else {
                subtitleName.setVisibility(View.GONE);
            }
            // A member price with a non-zero status is shown as the main price, the regular price
            // is struck through beside it and the rank name gets a suffix. Otherwise the formatted
            // regular price is shown.
            if (productsInfo.getMemberPrice() != null && productsInfo.getMemberPrice().getStatus() != 0) {
                recommendPrice.setText(productsInfo.getMemberPrice().getPrice());
                originPrice.setText("¥" + CommonUtils.formatPrice(productsInfo.getPrice()));
                originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                memberName.setText(productsInfo.getMemberPrice().getRankname() + "价");
                memberName.setVisibility(View.VISIBLE);
            } else {
                recommendPrice.setText(CommonUtils.formatPrice(productsInfo.getPrice()));
                memberName.setVisibility(View.GONE);

                // Without a member price, the original price is shown struck through only when
                // getPrice() != getOriginalPrice(). Otherwise the recycled text view keeps its
                // inflated content.
                if (productsInfo.getPrice() != productsInfo.getOriginalPrice()) {
                    originPrice.setText("¥" + CommonUtils.formatPrice(productsInfo.getOriginalPrice()));
                    originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                }
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("title", context.getString(R.string.product_detail));
                    intent.putExtra("load_url", productsInfo.getLink());
                    context.startActivity(intent);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("product_index_hot", index + "");
                    if (position == 0) {
                        map.put("product_index_hot_type", "hot_product");
                    } else if (position == 1) {
                        map.put("product_index_hot_type", "jingxuan_product");
                    }
                    map.put("product_id", productsInfo.getId());
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "product_index_hot", map);
                }
            });
            productsLayout.addView(view);
        }
        // Text and target of the "more" link also depend on the position. For positions other than
        // 0 and 1 the text is left unchanged and the WebActivity starts without a load_url extra.
        if (position == 0) {
            moreText.setText("查看更多手机");
        } else if (position == 1) {
            moreText.setText("查看更多配件和周边产品");
        }
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                Intent intent = new Intent(context, WebActivity.class);
                if(position == 0){
                    url = ShopEndpoints.getPhoneUrl();
                    intent.putExtra("load_url", url);
                }else if (position == 1){
                    url = ShopEndpoints.getAccessoryUrl();
                    intent.putExtra("load_url", url);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Requests the shortcut entrances. When icons exist the binding is posted as message 8; a null
     * list or null icons hides the block directly from the callback, and an error hides it via
     * message 9.
     */
    private void loadEntrance() {
        DataSourceProxy.getInstance().getEntranceItems(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String url) {
                entranceItemList = (EntranceItemList) data;
                if (entranceItemList != null && entranceItemList.getIcons() != null) {
                    messageHandler.sendEmptyMessage(8);
                }else{
                    shortcutView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(AppException exception, String url) {
                messageHandler.sendEmptyMessage(9);
            }
        });
    }

    /**
     * Requests the home product lists and rebuilds homeShows as two sections. On error homeShows
     * and the adapter are left as they were.
     */
    private void loadHomeProducts() {

        DataSourceProxy.getInstance().getHomeProducts(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String url) {
                // Emptied before rebuilding, so a refresh replaces the two sections instead of
                // adding another pair.
                if (homeShows.size() != 0) {
                    homeShows.clear();
                }
                // Cast without a null check. Both sections read directly from this object, and its
                // four lists become the sections' banners and products.
                homeProductsList = (HomeProductsList) data;
                HomeProductShow hotProduct = new HomeProductShow();
                hotProduct.setHomeTitle("热销机型");
                hotProduct.setHomeBanner(homeProductsList.getHotBanner());
                hotProduct.setHomeProduct(homeProductsList.getHot());
                homeShows.add(hotProduct);

                HomeProductShow accessoryProduct = new HomeProductShow();
                accessoryProduct.setHomeTitle("精选配件");
                accessoryProduct.setHomeBanner(homeProductsList.getJinxuanBanner());
                accessoryProduct.setHomeProduct(homeProductsList.getJingxuan());
                homeShows.add(accessoryProduct);
                // Called directly from the callback rather than through messageHandler. The list
                // only draws these rows once refreshSections has made it visible.
                homeProductsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(AppException exception, String url) {

            }
        });
    }

    /**
     * Both outcomes post message 6. After an error limitSpike keeps its previous value, so the
     * handler decides from whatever is stored.
     */
    private void loadLimitSpike() {
        DataSourceProxy.getInstance().getFlashSale(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String url) {
                limitSpike = (LimiteSpike) data;
                messageHandler.sendEmptyMessage(6);
            }

            @Override
            public void onError(AppException exception, String url) {
                messageHandler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Its response reaches requestCallback, which splits it and posts message 4 or 3.
     */
    private void loadChoicenessList() {
        BrowseService.INSTANCE.getNetChoicenessList(requestCallback);
    }

    /**
     * Hides the whole spike header and its parts. The views are looked up again first, because
     * initSpikeSection is what assigns them.
     */
    private void hideSpikeSection() {
        spikeView.setVisibility(View.GONE);
        initSpikeSection();
        spikeItemList.setVisibility(View.GONE);
        spikeLineView.setVisibility(View.GONE);
        spikeTimeLayout.setVisibility(View.GONE);
        spikeTitleText.setVisibility(View.GONE);
    }

    /**
     * Adds the header views in display order: banner (only when loopEnabled), shortcut entrances,
     * recommend block and flash sale. Each starts hidden until its data arrives. createContentView
     * calls this before setAdapter, because older ListView versions reject headers added after an
     * adapter is set.
     */
    private void addHeaderViews(LayoutInflater inflater) {
        if (loopEnabled) {
            LinearLayout bannerLayoutWrapper = new LinearLayout(context);
            bannerLayoutWrapper.setOrientation(LinearLayout.VERTICAL);

            bannerLayout = inflater.inflate(R.layout.choiceness_viewpager, null);
            bannerViewPager = (ViewPager) bannerLayout.findViewById(R.id.robot_viewpager);
            pageIndicator = (LinearLayout) bannerLayout.findViewById(R.id.page_indicator);
            // The loop adapter gets the pager and indicator so it can page and mark the current
            // dot. It is also the page-change listener that keeps the two in sync.
            loopAdapter = new LoopViewPagerAdapter(context, bannerViewPager, pageIndicator);
            bannerViewPager.setAdapter(loopAdapter);
            bannerViewPager.setOnPageChangeListener(loopAdapter);
            bannerLayoutWrapper.addView(bannerLayout);
            // Only the inner banner layout is hidden; its wrapper stays in the list.
            // refreshSections shows the inner layout once slides exist.
            bannerLayout.setVisibility(View.GONE);
            listView.addHeaderView(bannerLayoutWrapper);
        }
        shortcutView = inflater.inflate(R.layout.shortcut_view, null);
        shortcutView.setVisibility(View.GONE);
        listView.addHeaderView(shortcutView);
        recommendView = inflater.inflate(R.layout.choiceness_recommend_layout, null);
        recommendView.setVisibility(View.GONE);
        listView.addHeaderView(recommendView);
        spikeView = inflater.inflate(R.layout.limited_spike, null);
        spikeView.setVisibility(View.GONE);
        listView.addHeaderView(spikeView);
    }

    /**
     * Fetches the new-user coupon once, from createContentView only; the refresh paths do not
     * repeat it. On success message 7 opens the coupon page when a URL is present, and errors are
     * ignored.
     */
    private void loadNewUserCoupon() {
        ResponseCallback requestCallback = new ResponseCallback() {

            @Override
            public void onComplete(Object result, String path) {
                newUserCoupon = (NewUserCoupon) result;
                Message message = messageHandler.obtainMessage();
                message.what = 7;
                messageHandler.sendMessage(message);

            }

            @Override
            public void onError(AppException exception, String url) {

            }
        };
        BrowseService.INSTANCE.getNetNewUesr(requestCallback);
    }

    /**
     * Shows a network toast and returns false when there is no connection; otherwise returns true.
     */
    private boolean checkNetStatus() {

        if (!(CommonUtils.isNetworkConnected(context))) {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wires the search bar overlaid on the list: a badge with the unread count, a search field
     * that opens SearchActivity, and a message icon that opens messages or login.
     */
    private void initSearchBar(View rootView) {

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rv_search_view);
        searchLineView = rootView.findViewById(R.id.search_line);
        searchBackground = rootView.findViewById(R.id.search_background);
        searchLogo = (ImageView) rootView.findViewById(R.id.search_logo);
        messageBadgeText = (TextView) rootView.findViewById(R.id.message_symbol);
        // The starting count comes from the static BaseMainActivity.unreadNumber. Later changes
        // arrive through onEventMainThread.
        if (BaseMainActivity.unreadNumber == 0) {
            messageBadgeText.setVisibility(View.GONE);
        } else {
            messageBadgeText.setVisibility(View.VISIBLE);
            messageBadgeText.setText("" + BaseMainActivity.unreadNumber);
        }
        TextView searchBarContent = (TextView) rootView.findViewById(R.id.search);
        searchBarContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);

            }
        });
        // The hint uses the first stored hot word. Any exception, such as an empty store, falls
        // back to a default label, and two leading spaces are added before the text.
        String searchContent;
        try {
            searchContent = SearchHistoryStore.readHotWords().get(0).getProductName();
        } catch (Exception e) {
            searchContent = "搜索商品";
        }
        if (!TextUtils.isEmpty(searchContent)) {
            searchBarContent.setHint("  " + searchContent);
        }
        messageIcon = (ImageView) rootView.findViewById(R.id.iv_msg);
        // Starts with the white icon to match the transparent bar at the top of the list. The
        // scroll listener swaps icons as the list moves.
        messageIcon.setBackground(getResources().getDrawable(R.drawable.ns_message_white));
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(context, MessageActivity.class);
                } else {
                    intent.setClass(context, InitActivity.class);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds the root view once: search bar, loading view, pull-to-refresh list with footer,
     * header views and adapter. It then starts all five loads. The list stays hidden until
     * refreshSections reveals it.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.choiceness_layout, container, false);
        toTopView = (ImageView) rootView.findViewById(R.id.to_top);
        toTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps the inner ListView back to its first entry.
                pullRefreshListView.getRefreshableView().setSelection(0);
            }
        });

        initSearchBar(rootView);
        /** 错误页面 start */
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        // The retry button on the failure view repeats the four refreshable loads and stops the
        // running flash-sale clock. The new flash-sale response starts a fresh one.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadChoicenessList();
                loadLimitSpike();
                loadEntrance();
                loadHomeProducts();

                if (spikeCountDownTimer != null) {
                    spikeCountDownTimer.cancel();
                }
            }
        });
        /** 错误页面 end */

        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // Only pulling down from the top refreshes; onLoadMore is never triggered in this mode.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Hides the search bar during any pull so it does not cover the refresh header, and shows
        // it again when the pull state returns to RESET.
        pullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                searchLayout.setVisibility(View.GONE);
                if (state == PullToRefreshBase.State.RESET){
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // When offline the refresh ends at once with a toast, and the shown data is kept.
                if (CommonUtils.isNetworkConnected(context)) {
                    loadingView.showLoading();
                    loadChoicenessList();
                    loadLimitSpike();
                    loadEntrance();
                    loadHomeProducts();
                    if(spikeCountDownTimer != null){
                        spikeCountDownTimer.cancel();
                    }
                } else {
                    pullRefreshListView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {

            }

        });

        // All further setup works on the ListView inside the pull-to-refresh wrapper.
        listView = pullRefreshListView.getRefreshableView();

        // The footer rows send their clicks to this fragment's onClick, which branches on the view
        // id.
        View footLayout = inflater.inflate(R.layout.choiceness_layout_footview, pullRefreshListView.getRefreshableView(), false);
        RelativeLayout severOnline = (RelativeLayout) footLayout.findViewById(R.id.sever_online);
        severOnline.setOnClickListener(this);

        RelativeLayout severPhone = (RelativeLayout) footLayout.findViewById(R.id.sever_phone);
        severPhone.setOnClickListener(this);

        TextView privacy = (TextView) footLayout.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        TextView aboutCookie = (TextView) footLayout.findViewById(R.id.aboutCookie);
        aboutCookie.setOnClickListener(this);
        TextView copyright = (TextView) footLayout.findViewById(R.id.copyright);
        int currentYear = CommonUtils.getCurrentYear();
        copyright.setText(getResources().getString(R.string.copyright, currentYear));
        TextView recordNo = (TextView) footLayout.findViewById(R.id.recordNo);
        recordNo.setOnClickListener(this);
        TextView licence = (TextView) footLayout.findViewById(R.id.licence);

        TextView netSafety = (TextView) footLayout.findViewById(R.id.netSafetyNumber);
        netSafety.setOnClickListener(this);

        listView.addFooterView(footLayout);
        // PauseOnScrollListener pauses image loading while the list is dragged and while it
        // flings, and passes every scroll event on to scrollListener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageCacheManager.getInstance(), true, true, scrollListener));
        addHeaderViews(inflater);

        homeProductsAdapter = new HomeProductsAdapter();
        listView.setDivider(null);
        listView.setAdapter(homeProductsAdapter);
        listView.setVisibility(View.GONE);

        // Starts all five requests at once. They complete in any order, and each one updates only
        // its own section.
        loadChoicenessList();
        loadLimitSpike();
        loadEntrance();
        loadHomeProducts();
        loadNewUserCoupon();
        return rootView;
    }

    /**
     * Reveals the list and applies the choiceness data: slides go to the banner and, when showList
     * has items, the list becomes visible and the product rows are redrawn. The adapter itself
     * reads homeShows; showList only gates this step.
     */
    private void refreshSections() {
        listView.setVisibility(View.VISIBLE);
        loopAdapter.setBanners(slideList);
        if(showList != null && showList.size() > 0){
            pullRefreshListView.setVisibility(View.VISIBLE);
            homeProductsAdapter.notifyDataSetChanged();
        }

        // The banner is only ever made visible here; an empty slide list leaves it as it was.
        if (slideList != null && slideList.size() > 0 && loopEnabled)
            bannerLayout.setVisibility(View.VISIBLE);

        // The recommend block is shown only for one to three items; an empty list hides it, and
        // four or more leave it as it was.
        if (recommendList != null && recommendList.size() > 0 && recommendList.size() < 4) {
            recommendView.setVisibility(View.VISIBLE);
            bindRecommendBanners();
        } else if (recommendList != null && recommendList.isEmpty()) {
            recommendView.setVisibility(View.GONE);
        }

    }

    /**
     * Rebinds the spike views through initSpikeSection, then makes the header and each of its
     * parts visible, before message 6 sets the texts and starts the clock.
     */
    private void showSpikeSection() {
        spikeView.setVisibility(View.VISIBLE);
        initSpikeSection();
        spikeItemList.setVisibility(View.VISIBLE);
        spikeLineView.setVisibility(View.VISIBLE);
        spikeTimeLayout.setVisibility(View.VISIBLE);
        spikeTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the given URL in WebActivity through the load_url extra.
     */
    private void openWebUrl(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    public static Fragment newInstance() {
        return new ChoicenessFragment();
    }

    /**
     * Saves the Activity as context and registers for events, which onDestroy unregisters.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.context = activity;

        EventBusUtils.register(this);
    }

    /**
     * Handles the footer rows by view id. Each link row opens its page in WebActivity, and the
     * phone row opens the dialer.
     */
    @Override
    public void onClick(View view) {
        String url = null;
        switch (view.getId()) {
            case R.id.sever_online:
                url = ShopEndpoints.chatPath;
                openWebUrl(url);
            break;

            case R.id.sever_phone:
                Uri uri = Uri.parse("tel:" + "4000000000");
                Intent intent = null;
                // ACTION_DIAL only fills in the number in the dialer without calling. The
                // analytics event is sent before startActivity, and any exception, such as no
                // dialer app being present, is printed and ignored.
                try {
                    intent = new Intent(Intent.ACTION_DIAL, uri);

                    HashMap<String, String> customerServiceMap = new HashMap<>();
                    customerServiceMap.put("key_customer_service", "access_telephone_customer");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "customer_service", customerServiceMap);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;

            case R.id.privacy:
                url = ShopEndpoints.privacyPath;
                openWebUrl(url);
            break;

            case R.id.aboutCookie:
                url = ShopEndpoints.cookiesUrl;
                openWebUrl(url);
            break;

            case R.id.recordNo:
                url = "http://beian.miit.gov.cn/";
                openWebUrl(url);
            break;

            case R.id.netSafetyNumber:
                url = "http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=44030502000309";
                openWebUrl(url);
            break;

            default:
            break;
        }
    }

    /**
     * The inflater is built from context, which onAttach set; onAttach runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(context);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();

    }

    /**
     * The root view outlives view recreation. If it still has a parent from an earlier container
     * it is detached first, because Android throws when a view that already has a parent is added
     * again. Data loads run only the first time, inside createContentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = createContentView(inflater, container);
        }
        return rootView;
    }

    /**
     * Unregisters events, drops pending handler messages so none reach views after destroy, clears
     * the image memory cache and stops the flash-sale clock.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (pullRefreshListView != null) {
            pullRefreshListView.removeAllViews();
        }
        bitmapCache.clear();
        ImageCacheManager.getInstance().clearMemoryCache();
        if(spikeCountDownTimer != null){
            spikeCountDownTimer.cancel();
        }
    }

    /**
     * Only events of type 3 are used, carrying the unread count as an Integer. Zero hides the
     * badge and any other value is shown. Events arriving before the search bar exists are skipped
     * by the null check.
     */
    public void onEventMainThread(EventInfo event) {

        if (event.getType() == 3 && messageBadgeText != null) {
            int minNumber = (Integer) event.getObject();
            if (minNumber == 0) {
                messageBadgeText.setVisibility(View.GONE);
            } else {
                messageBadgeText.setText("" + minNumber);
                messageBadgeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the banner auto-loop while the fragment is not in the foreground; onResume starts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loopAdapter != null) {
            loopAdapter.stopAutoLoop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (loopAdapter != null) {
            loopAdapter.startAutoLoop();
        }

    }

    /**
     * Schedules a daemon timer that posts message 1 to messageHandler every 4 seconds, starting 4
     * seconds after onStart. onStop cancels it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (loopEnabled) {
            autoScrollTimer = new Timer(true);
            autoScrollTask = new TimerTask() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(1);
                }
            };
            autoScrollTimer.schedule(autoScrollTask, 4000, 4000);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTask = null;
    }

    /**
     * A countdown that writes the hours, minutes and seconds into the spike clock on every tick
     * and reloads the flash sale when it reaches zero.
     */
    class SpikeCountDownTimer extends CountDownTimer {

        public SpikeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Reloading posts message 6 again, so the strip moves from "next round" to "running", or
         * is hidden once both times are zero.
         */
        @Override
        public void onFinish() {
            loadLimitSpike();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds by integer division. Example: 3 725 000 ms gives 1
            // hour, then 125 000 / 60 000 = 2 minutes, then 5 000 / 1 000 = 5 seconds, shown as
            // 01, 02 and 05. Hours are not capped, so 100 or more shows three digits.
            long hour = (int) Math.floor(millisUntilFinished / (1000 * 60 * 60));
            long minute = (int) Math.floor(((millisUntilFinished - hour * 1000 * 60 * 60) / (1000 * 60)));
            long second = (int) Math.floor(((millisUntilFinished - hour * 1000 * 60 * 60 - minute * 1000 * 60) / 1000));
            hourText.setText(hour < 10 ? "0" + hour : hour + "");
            minuteText.setText(minute < 10 ? "0" + minute : minute + "");
            if (second < 10) {
                secondText.setText("0" + second);
            } else {
                secondText.setText("" + second);
            }
        }

    }

    /**
     * Views of the wide layout used when the sale holds exactly one product.
     */
    private class SpikeOneItemHolder {
        ImageView oneItemImage;
        TextView oneItemTitle;
        TextView oneItemMemberName;
        TextView oneItemHot;
        TextView oneItemPromotionalPrice;
        TextView oneItemOriginalPrice;
    }

    /**
     * Feeds the horizontal flash-sale strip from limitSpike's product list. It uses one layout for
     * a single product and another for any other count.
     */
    private class SpikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when there is no sale or no product list, so the strip draws nothing.
            if (limitSpike != null && limitSpike.getProductinfo() != null) {
                return limitSpike.getProductinfo().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return limitSpike.getProductinfo().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Branches on the product count: exactly one product gets the wide layout with title and
         * description, any other count gets the compact tile. Both paths pick the price the same
         * way.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SpikeItemHolder holder = null;
            if (limitSpike.getProductinfo().size() != 1) {
                if (view == null) {
                    holder = new SpikeItemHolder();
                    view = layoutInflater.inflate(R.layout.limite_spike_item, null);
                    holder.itemImage = (ImageView) view.findViewById(R.id.spike_img);
                    holder.promotionalPrice = (TextView) view.findViewById(R.id.promotional_price);
                    holder.originalPrice = (TextView) view.findViewById(R.id.original_price);
                    holder.memberName = (TextView) view.findViewById(R.id.member_name);
                    view.setTag(holder);

                } else {
                    holder = (SpikeItemHolder) view.getTag();
                }
                // The member price is used only when its description is non-empty and the member
                // price string is not "0.00". Otherwise the sale price is shown. Example: price
                // "99.00" with original "129.00" shows ¥99.00 with ¥129.00 struck through; equal
                // strings leave the original text unchanged.
                if (TextUtils.isEmpty(limitSpike.getProductinfo().get(position).getMemberpricedesc()) || limitSpike.getProductinfo().get(position).getMemberPrice().equals("0.00")) {
                    holder.memberName.setVisibility(View.GONE);
                    holder.promotionalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getPrice());
                    if (!limitSpike.getProductinfo().get(position).getPrice().equals(limitSpike.getProductinfo().get(position).getOriginalPrice())) {
                        holder.originalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getOriginalPrice());
                        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    holder.memberName.setVisibility(View.VISIBLE);
                    holder.memberName.setText(limitSpike.getProductinfo().get(position).getMemberpricedesc());
                    holder.promotionalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getMemberPrice());
                    if (!limitSpike.getProductinfo().get(position).getPrice().equals(limitSpike.getProductinfo().get(position).getOriginalPrice())) {
                        holder.originalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getOriginalPrice());
                        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                }
                ImageCacheManager.getInstance().displayImage(limitSpike.getProductinfo().get(position).getImg(), holder.itemImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
            } else {
                SpikeOneItemHolder hold = null;
                if (view == null) {
                    hold = new SpikeOneItemHolder();
                    view = layoutInflater.inflate(R.layout.limited_spike_oneitem, null);
                    hold.oneItemImage = (ImageView) view.findViewById(R.id.one_item_img);
                    hold.oneItemTitle = (TextView) view.findViewById(R.id.spike_title);
                    hold.oneItemHot = (TextView) view.findViewById(R.id.spike_hot);
                    hold.oneItemMemberName = (TextView) view.findViewById(R.id.spike_member_name);
                    hold.oneItemOriginalPrice = (TextView) view.findViewById(R.id.one_original_price);
                    hold.oneItemPromotionalPrice = (TextView) view.findViewById(R.id.one_promotional_price);
                    view.setTag(hold);
                } else {
                    hold = (SpikeOneItemHolder) view.getTag();
                }
                if (TextUtils.isEmpty(limitSpike.getProductinfo().get(position).getMemberpricedesc()) || limitSpike.getProductinfo().get(position).getMemberPrice().equals("0.00")) {
                    hold.oneItemMemberName.setVisibility(View.GONE);
                    hold.oneItemPromotionalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getPrice());
                    if (!limitSpike.getProductinfo().get(position).getPrice().equals(limitSpike.getProductinfo().get(position).getOriginalPrice())) {
                        hold.oneItemOriginalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getOriginalPrice());
                        hold.oneItemOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    hold.oneItemMemberName.setVisibility(View.VISIBLE);
                    hold.oneItemMemberName.setText(limitSpike.getProductinfo().get(position).getMemberpricedesc());
                    hold.oneItemPromotionalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getMemberPrice());
                    if (!limitSpike.getProductinfo().get(position).getPrice().equals(limitSpike.getProductinfo().get(position).getOriginalPrice())) {
                        hold.oneItemOriginalPrice.setText("¥" + limitSpike.getProductinfo().get(position).getOriginalPrice());
                        hold.oneItemOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                }
                ImageCacheManager.getInstance().displayImage(limitSpike.getProductinfo().get(position).getImg(), hold.oneItemImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                hold.oneItemTitle.setText(limitSpike.getProductinfo().get(position).getProductname());
                hold.oneItemHot.setText(limitSpike.getProductinfo().get(position).getProductdesc());
            }
            return view;
        }

    }

    /**
     * Views of the compact tile used when the sale holds more than one product.
     */
    private class SpikeItemHolder {
        ImageView itemImage;
        TextView promotionalPrice;
        TextView originalPrice;
        TextView memberName;
    }

    /**
     * Draws one row per entry in homeShows, which is normally the two sections.
     */
    private class HomeProductsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeShows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the section. Callers that need data read homeShows
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeProductsHolder homeHolder;
            View view = null;
            // A new row is inflated only when no recycled view is offered; its holder is stored as
            // the tag so later binds skip the lookups.
            if (convertView == null) {
                homeHolder = new HomeProductsHolder();
                view = LayoutInflater.from(context).inflate(R.layout.home_products_list, null);
                homeHolder.bannerTitle = (TextView) view.findViewById(R.id.banner_hot_title);
                homeHolder.bannerImage = (ImageView) view.findViewById(R.id.banner_hot_product);
                homeHolder.productGrid = (GridLayout) view.findViewById(R.id.home_product);
                homeHolder.moreProductText = (TextView)view.findViewById(R.id.home_more_product);
                view.setTag(homeHolder);

            } else {
                view = convertView;
                homeHolder = (HomeProductsHolder) view.getTag();
            }
            // Any exception while binding, such as an empty banner list or a colour that cannot be
            // parsed, is swallowed. The row is then returned as far as it was filled.
            try {
                bindHomeProductSection(homeHolder.bannerTitle, homeHolder.bannerImage, homeHolder.productGrid,homeHolder.moreProductText, position);
            } catch (Exception e) {
            }

            return view;
        }

    }

    /**
     * Views of one home product row, cached on the row's tag by HomeProductsAdapter.
     */
    private class HomeProductsHolder {

        TextView bannerTitle;
        ImageView bannerImage;
        GridLayout productGrid;
        TextView moreProductText;
    }

}
