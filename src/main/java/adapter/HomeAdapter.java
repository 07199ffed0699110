/*
 * Turns a PhonePage into the rows of a home-page list: each entry of getAllInfo() becomes one row,
 * and the entry's numeric type code picks the row's layout and how it is bound in getView. Rows
 * with nested content (a looping banner pager, a paged menu, a hot-sales grid, a horizontal
 * accessory strip and a video strip) get their own child adapters. The click callbacks of those
 * adapters route back into this class's open* helpers. The helpers launch WebActivity,
 * IntelligentEcologyActivity or NewRookieBagActivity, or show a VideoPlayDialog, depending on the
 * entry's detail link type. setPhonePage must supply data before rows can be built, and the tablet
 * check plus the orientation string from the constructor choose layouts, grid spans and items per
 * banner page.
 */
package adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.adapter.HotSalesAdapter;
import cn.dradaria.nubiashop.adapter.InformationImgAdapter;
import cn.dradaria.nubiashop.adapter.ZhiNengAdapter;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.VideoPlayDialog;
import cn.dradaria.nubiashop.view.HomeMenuPagerAdapter;
import cn.dradaria.nubiashop.view.NubiaFlowLayout;
import cn.dradaria.nubiashop.view.PagerIndictator;
import cn.dradaria.nubiashop.view.RmLoopViewPagerAdapter;

import com.redmagic.shop.R;

import java.util.Arrays;
import java.util.List;

import app.ui2.OnItemClickListener;
import shop.CategoryParser;

/**
 * One instance keeps two values across all rows it builds: the header typeface, created lazily,
 * and the last scroll position reported by any menu pager.
 */
public class HomeAdapter extends BaseAdapter {

    static final String TAG = HomeAdapter.class.getName();

    /**
     * Stays null until setPhonePage runs; getCount guards against null, but getItem,
     * getItemViewType and getView assume it is set.
     */
    private PhonePage phonePage;

    /**
     * Used to inflate every row, start every activity, reach the fragment manager for video
     * dialogs and load the header font asset.
     */
    private Activity activity;

    /**
     * Created on the first setViewHead call and reused for every later header.
     */
    Typeface typeface;

    /**
     * Only the exact string "PORTRAIT" selects the portrait tablet layouts; any other value is
     * treated as landscape in every tablet branch.
     */
    public String orientation = "PORTRAIT";

    public HomeAdapter(Activity activity, String orientation) {
        this.activity = activity;
        this.orientation = orientation;
    }

    /**
     * Leaves the TextView untouched when the price is null or empty, so it keeps its earlier text;
     * otherwise "1999" shows as "￥1999", with the digits drawn 1.8 times the symbol's size.
     */
    private void setPriceText(String price, TextView tv) {
        if (TextUtils.isEmpty(price)){
            return;
        }
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);
        SpannableStringBuilder style = new SpannableStringBuilder("￥");
        style.append(price, sizeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    /**
     * Appends the tapped entry's detail link to a fixed video-page URL and opens it in
     * NewRookieBagActivity; pos indexes getInformationList() directly, so it must be in range.
     */
    private void openVideoPage(PhonePage.Information  information,final  int pos) {
        new StringBuilder().append("getInformationList().get(pos).getDetailLink() is:")
                .append(information.getInformationList().get(pos).getDetailLink());
        String url = "https://m.store.example/active/videoplay.html?isinapk=1&video=" + information.getInformationList().get(pos).getDetailLink();
        new StringBuilder().append("getInformationList().get(pos).getDetailLink()  url is:").append(url);
        // The URL is built before this check, but the activity is started only when the detail
        // link itself is non-empty; the is_need_para extra is always false here.
        if (!TextUtils.isEmpty(information.getInformationList().get(pos).getDetailLink())) {
            Intent intent = new Intent(activity, NewRookieBagActivity.class);
            intent.putExtra("load_url", url);
            intent.putExtra("is_need_para",false);
            activity.startActivity(intent);
        }
    }

    /**
     * Used by phone product rows: detail link type 1 opens the link as a web page, type 2 plays it
     * in the full-screen video dialog, and any other type does nothing.
     */
    private void openDetailLinkFromView(PhonePage.Information information,View v) {
        if (information.getDetailLinkType() == 1) {
            openWebLink(information.getDetailLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(information.getDetailLink());
        }
    }

    /**
     * Same dispatch on the detail link type as openDetailLinkFromView, used by the left cell of a
     * tablet product row.
     */
    private void openDetailLinkFromItem(PhonePage.Information information,View v) {
        if (information.getDetailLinkType() == 1) {
            openWebLink(information.getDetailLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(information.getDetailLink());
        }
    }

    /**
     * Same dispatch on the detail link type, used by the right cell of a tablet product row.
     */
    private void openDetailLinkFromChild(PhonePage.Information information,View v) {
        if (information.getDetailLinkType() == 1) {
            openWebLink(information.getDetailLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(information.getDetailLink());
        }
    }

    /**
     * Same dispatch on the detail link type, used by the single-image rows of type 2103.
     */
    private void openDetailLinkFromSide(PhonePage.Information information,View v) {
        if (information.getDetailLinkType() == 1) {
            openWebLink(information.getDetailLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(information.getDetailLink());
        }
    }

    /**
     * Written by onPageScrolled of every type 2102 pager, so it holds the position last reported
     * by whichever menu was scrolled most recently, shared across rows.
     */
    int scrollPosition = 0;
    /**
     * Maps a tapped menu position to an exhibit: once scrollPosition is non-zero the position is
     * shifted by 8, so with 12 exhibits a tap at 3 reads exhibit 11; when pos + 8 reaches the
     * count, for example a tap at 5 (13 ≥ 12), the unshifted exhibit 5 is read.
     */
    private void openMenuExhibitLink(HomeMenuPagerAdapter exhibitAdapter, PhonePage.Information information, final int pos) {
        PhonePage.Exhibit info;
        // Once the menu pager has been scrolled, positions are offset by one page of 8 entries
        if (scrollPosition != 0) {
            int exhibitCount = exhibitAdapter.getExhibitCount();
            if ((pos + 8 ) < exhibitCount) {
                info = exhibitAdapter.getExhibit(pos + 8 );
            } else {
                info = exhibitAdapter.getExhibit(pos);
            }
        }else {
            info = exhibitAdapter.getExhibit(pos);
        }

        // The link type comes from the row's Information, but the URL comes from the chosen
        // exhibit.
        if (information.getDetailLinkType() == 1) {
            openWebLink(info.getLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(info.getLink());
        }
    }

    /**
     * Resolves the banner item through the loop adapter's getItem, then dispatches on the row's
     * detail link type like the other open helpers.
     */
    private void openLoopExhibitLink(PhonePage.Information information,RmLoopViewPagerAdapter exhibitAdapter,final int pos) {
        if (information.getDetailLinkType() == 1) {
            openWebLink(exhibitAdapter.getItem(pos).getLink());
        } else if (information.getDetailLinkType() == 2) {
            showFullVideoDialog(exhibitAdapter.getItem(pos).getLink());
        }
    }

    /**
     * Always opens the hot-sales exhibit as a web page, whatever the row's detail link type.
     */
    private void openExhibitLink(PhonePage.Information information,final int pos) {
        PhonePage.Exhibit info = information.getExhibitInfo().getExhibitItems().get(pos);
        openWebLink(info.getLink());
    }

    /**
     * Skips the launch when there is no activity or it is already finishing.
     */
    private void openIntelligentEcology(){
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, IntelligentEcologyActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Same guard as openIntelligentEcology, and it also passes the category id under the TYPE_ID
     * extra.
     */
    private void openIntelligentEcologyType(int typeId){
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, IntelligentEcologyActivity.class);
            intent.putExtra("TYPE_ID",typeId);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the URL to a new VideoPlayDialog as the load_url argument and shows it through the
     * activity's fragment manager under a fixed tag.
     */
    private void showFullVideoDialog(String url) {
        DialogFragment mFullVideoDialogFragment = new VideoPlayDialog();
        Bundle mBundle = new Bundle();
        mBundle.putString("load_url", url);
        mFullVideoDialogFragment.setArguments(mBundle);
        mFullVideoDialogFragment.show(activity.getFragmentManager(), "FullVideoDialogFragment");
    }

    /**
     * A null or empty URL is ignored, so exhibits without links do nothing when tapped.
     */
    private void openWebLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("load_url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    /**
     * Returns 0 until a page is set, so the list never asks for rows that would dereference a null
     * phonePage.
     */
    @Override
    public int getCount() {
        return phonePage == null ? 0 : phonePage.getAllInfo().size();
    }

    @Override
    public Object getItem(int pos) {
        return phonePage.getAllInfo().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * The raw type code from the data (2001, 2101 to 2107 and so on) is what getView switches on.
     */
    @Override
    public int getItemViewType(int pos) {
        return phonePage.getAllInfo().get(pos).getType();
    }

    /**
     * Works in two passes: the switch inflates a fresh layout for the type and fills a holder,
     * then the if-chain below binds data and click handlers into that holder. The view passed in
     * is replaced on every call, so nothing carries over from an earlier row.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final PhonePage.Information info = phonePage.getAllInfo().get(pos);
        int type = getItemViewType(pos);
        if (info != null){
            new StringBuilder().append("getView: ").append(getItemViewType(pos));
            new StringBuilder().append("info is:").append(info.toString());
        }
        RecyclerViewHolder rvHolder = null;
        PagerViewHolder pvHolder = null;
        ItemHolder itemHolder = null;
        DoubleItemHolder doubleItemHolder = null;
        switch (type) {
            // Video strip: a RecyclerView under a fixed header; root is kept so the row can be
            // hidden when it has no videos.
            case 2001:
                rvHolder = new RecyclerViewHolder();
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.main_adapter_view_rv, parent, false);
                rvHolder.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
                rvHolder.root = view;
                setViewHead(view, "视频长廊", "VIDEO");
                view.setTag("full");
                break;
            // Banner pager: tablets choose a portrait or landscape layout from the orientation
            // string, phones use one layout; the indicator here is a plain LinearLayout handed to
            // the loop adapter.
            case 2101:
                pvHolder = new PagerViewHolder();
                if (DisplayUtils.isTablet(activity)){
                    if ("PORTRAIT".equals(orientation)){
                        view = LayoutInflater.from(activity).inflate(R.layout.main_pad_port_adapter_view_pager, null);
                    }else {
                        view = LayoutInflater.from(activity).inflate(R.layout.main_pad_heng_adapter_view_pager, null);
                    }
                }else {
                    view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_pager, null);
                }
                pvHolder.viewPager = (ViewPager) view.findViewById(R.id.vp);
                pvHolder.indicatorLayout = (LinearLayout)view.findViewById(R.id.page_indicator);
                view.setTag("full");
                break;
            // Paged menu: the dot indicator's own listener is attached to the pager so the dots
            // follow page changes.
            case 2102:
                pvHolder = new PagerViewHolder();
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.main_adapter_view_menu, parent, false);
                pvHolder.viewPager = (ViewPager) view.findViewById(R.id.vp);
                pvHolder.indicator = (PagerIndictator) view.findViewById(R.id.pi);
                pvHolder.viewPager.addOnPageChangeListener(pvHolder.indicator.getChangeListener());
                break;
            // Single image row; its header text and click target are set during binding.
            case 2103:
                itemHolder = new ItemHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_new, null);
                itemHolder.image = (ImageView) view.findViewById(cn.dradaria.commonui.R.id.image);
                break;
            // Product row: tablets bind two products side by side through DoubleItemHolder, phones
            // bind one through ItemHolder.
            case 2104:
                if (DisplayUtils.isTablet(AppContext.getContext())) {
                    doubleItemHolder = new DoubleItemHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.main_p_adapter_view_second, null);
                    doubleItemHolder.leftImage = (ImageView) view.findViewById(cn.dradaria.commonui.R.id.image);
                    doubleItemHolder.leftPrice = (TextView) view.findViewById(R.id.tv_price);
                    doubleItemHolder.leftName = (TextView) view.findViewById(R.id.tv_name);
                    TextView leftBuy = (TextView) view.findViewById(R.id.tv_buy);
                    doubleItemHolder.leftDetail = (TextView) view.findViewById(R.id.tv_detail);
                    doubleItemHolder.leftTags = (NubiaFlowLayout) view.findViewById(R.id.nfl);
                    doubleItemHolder.leftBuyLayout = view.findViewById(R.id.ll_buy);
                    doubleItemHolder.titleLayout =view.findViewById(R.id.ll_text_title);
                    doubleItemHolder.rightImage = (ImageView) view.findViewById(R.id.image1);
                    doubleItemHolder.rightPrice = (TextView) view.findViewById(R.id.tv_price1);
                    doubleItemHolder.rightName = (TextView) view.findViewById(R.id.tv_name1);
                    TextView rightBuy = (TextView) view.findViewById(R.id.tv_buy1);
                    doubleItemHolder.rightDetail = (TextView) view.findViewById(R.id.tv_detail1);
                    doubleItemHolder.rightTags = (NubiaFlowLayout) view.findViewById(R.id.nfl1);
                    doubleItemHolder.rightBuyLayout = view.findViewById(R.id.ll_buy1);
                    doubleItemHolder.leftContainer = (LinearLayout)view.findViewById(R.id.ll_left);
                    doubleItemHolder.rightContainer = (LinearLayout)view.findViewById(R.id.ll_right);
                    setViewHead(view, "优品精选", "BOUTIQUE");

                }else {
                    itemHolder = new ItemHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_second, null);
                    itemHolder.image = (ImageView) view.findViewById(cn.dradaria.commonui.R.id.image);
                    itemHolder.price = (TextView) view.findViewById(R.id.tv_price);
                    itemHolder.name = (TextView) view.findViewById(R.id.tv_name);
                    TextView buy = (TextView) view.findViewById(R.id.tv_buy);
                    itemHolder.detail = (TextView) view.findViewById(R.id.tv_detail);
                    itemHolder.tags = (NubiaFlowLayout) view.findViewById(R.id.nfl);
                    itemHolder.buyLayout = view.findViewById(R.id.ll_buy);
                    itemHolder.titleLayout =view.findViewById(R.id.ll_text_title);
                    setViewHead(view, "优品精选", "BOUTIQUE");
                }
                break;
            // Hot-sales grid; turning nested scrolling off keeps the grid from taking part in
            // nested scrolling inside the outer list.
            case 2105:
                rvHolder = new RecyclerViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_hot_sales, null);
                rvHolder.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
                rvHolder.root = view;
                rvHolder.recyclerView.setNestedScrollingEnabled(false);
                setViewHead(view, "热销", "HOT");
                break;
            // Accessory strip; unlike the other RecyclerView rows its root is not stored, so this
            // row is never hidden when empty.
            case 2107:
                rvHolder = new RecyclerViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_rv1, parent, false);
                rvHolder.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
                setViewHead(view, "智能生态", "ACCESSORY");
                view.setTag("full");
                break;
            // Any unrecognised type gets a plain image layout, and nothing in the binding pass
            // touches it.
            default:
                new OneViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_one, null);
                ImageView image = (ImageView) view.findViewById(cn.dradaria.commonui.R.id.image);
                break;
        }
        // Items shown per banner page: 1 on phones, 2 on portrait tablets, 3 on landscape tablets.
        if (type == 2101) {
            if (info.getExhibitInfo() != null) {
                int pagerViewNumber = 1;
                if(DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        pagerViewNumber = 2;
                    } else {
                        pagerViewNumber = 3;
                    }
                }
                new StringBuilder().append("number is:").append(pagerViewNumber);
                final RmLoopViewPagerAdapter exhibitAdapter = new RmLoopViewPagerAdapter(activity, pagerViewNumber,
                        pvHolder.viewPager, pvHolder.indicatorLayout);
                List<PhonePage.Exhibit> list = info.getExhibitInfo().getExhibitItems();
                // On tablets, pad the list so its size is a multiple of the items shown per page
                if (DisplayUtils.isTablet(activity)){
                    if ("PORTRAIT".equals(orientation)){
                        if (list != null && list.size() > 0){
                            if (list.size()%2!=0){
                                PhonePage.Exhibit temp = list.get(0);
                                list.add(temp);
                            }
                        }
                    }else {
                        if (list != null && list.size() > 0){
                            int len = list.size();
                            int l = list.size()%3;
                            if (len>=3){
                                if (l==1){
                                    PhonePage.Exhibit temp = list.get(0);
                                    list.add(temp);
                                    temp = list.get(1);
                                    list.add(temp);
                                }else if (l==2){
                                    PhonePage.Exhibit temp = list.get(0);
                                    list.add(temp);
                                }
                            }else {
                                // With fewer than 3 items in landscape: 1 item gets two copies of
                                // item 0 (size 3), and 2 items get one copy of item 0 (size 3).
                                if (l==1){
                                    list.add(list.get(0));
                                    PhonePage.Exhibit temp = list.get(0);
                                    list.add(temp);
                                }else if (l==2){
                                    PhonePage.Exhibit temp = list.get(0);
                                    list.add(temp);
                                }
                            }
                        }
                    }
                }
                exhibitAdapter.setExhibits(list);
                // Returning false leaves every touch unconsumed, so the pager still handles its
                // own swipes.
                pvHolder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                pvHolder.viewPager.setAdapter(exhibitAdapter);
                pvHolder.viewPager.setOnPageChangeListener(exhibitAdapter);

                // Whenever there is at least one exhibit, the pager starts on adapter position 1
                // rather than 0.
                if(list != null && list.size() >= 1) {
                    pvHolder.viewPager.setCurrentItem(1);
                }

                // The position reported by the loop adapter is passed unchanged to
                // openLoopExhibitLink, which resolves it through the same adapter.
                exhibitAdapter.setOnItemClickListener(position -> openLoopExhibitLink(info, exhibitAdapter, position));
            }
        } else if (type == 2102) {
            if (info.getExhibitInfo() != null) {
                final HomeMenuPagerAdapter exhibitAdapter = new HomeMenuPagerAdapter();
                // On tablets the menu adapter is switched to its horizontal mode.
                if(DisplayUtils.isTablet(AppContext.getContext())) {
                    exhibitAdapter.setHorizontal(true);
                }
                exhibitAdapter.setExhibits(info.getExhibitInfo().getExhibitItems());
                pvHolder.viewPager.setAdapter(exhibitAdapter);
                // Only onPageScrolled has an effect: it stores the position into the shared
                // scrollPosition that openMenuExhibitLink reads when an entry is tapped.
                pvHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        new StringBuilder().append("onPageScrolled: position is:").append(position);
                        scrollPosition= position;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        new StringBuilder().append("onPageSelected: position is:").append(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        new StringBuilder().append("onPageScrollStateChanged: state is:").append(state);
                    }
                });
                exhibitAdapter.setListener(position-> openMenuExhibitLink(exhibitAdapter,info,position));

                // getCount here is the menu adapter's page count, so a single page hides the dots;
                // either way the dot count is set to the page count.
                if (exhibitAdapter.getCount() == 1){
                    pvHolder.indicator.setVisibility(View.GONE);
                }else {
                    pvHolder.indicator.setVisibility(View.VISIBLE);
                }
                pvHolder.indicator.setDotCount(exhibitAdapter.getCount());
            }
        } else if (type == 2103) {
            // Uses the entry's own title and subtitle as the header, instead of the fixed header
            // text used by other types.
            ImageCacheManager.getInstance().displayImage(info.getImage(), itemHolder.image,
                    CommonUtils.getImageOptions(AppContext.getContext()),
                    null);
            setViewHead(view, info.getTitle(), info.getSubTitle());
            view.setOnClickListener(v -> openDetailLinkFromSide(info,v));
        } else if (type == 2104) {
            // On tablets each 2104 entry must be a PhonePage.InformationChild that carries the
            // left and right products, or the cast fails.
            if (DisplayUtils.isTablet(AppContext.getContext())) {
                if (info != null){
                    PhonePage.InformationChild informationChild = (PhonePage.InformationChild)info;
                    if (informationChild.isShowTitle()){
                        doubleItemHolder.titleLayout.setVisibility(View.VISIBLE);
                    }else{
                        doubleItemHolder.titleLayout.setVisibility(View.GONE);
                    }
                    PhonePage.Information leftInfo = informationChild.left;
                    PhonePage.Information rightInfo = informationChild.right;
                    // A missing product makes its cell INVISIBLE rather than GONE, so the cell
                    // keeps its space and the other product stays in its column.
                    if (leftInfo != null){
                        new StringBuilder().append("leftInfo: is:").append(leftInfo.toString());
                        doubleItemHolder.leftContainer.setVisibility(View.VISIBLE);
                        ImageCacheManager.getInstance().displayImage(leftInfo.getImage(), doubleItemHolder.leftImage,
                                CommonUtils.getImageOptions(AppContext.getContext()),
                                null);
                        doubleItemHolder.leftName.setText(leftInfo.getTitle());
                        doubleItemHolder.leftDetail.setText(leftInfo.getSubTitle());
                        // Tips are a comma-separated string: "a,b" becomes two tag views; a null
                        // tips field hides the tag area.
                        if (leftInfo.tips != null){
                            doubleItemHolder.leftTags.setVisibility(View.VISIBLE);
                            TipsAdapter adapter = new TipsAdapter(Arrays.asList(leftInfo.tips.split(",")));
                            doubleItemHolder.leftTags.setAdapter(adapter);
                            doubleItemHolder.leftTags.refresh();
                        }else{
                            doubleItemHolder.leftTags.setVisibility(View.GONE);
                        }
                        doubleItemHolder.leftBuyLayout.setVisibility(View.VISIBLE);
                        setPriceText(leftInfo.getPrice(),doubleItemHolder.leftPrice);
                        doubleItemHolder.leftContainer.setOnClickListener(v -> openDetailLinkFromItem(leftInfo,v));
                    }else {
                        doubleItemHolder.leftContainer.setVisibility(View.INVISIBLE);
                    }
                    if (rightInfo != null){
                        new StringBuilder().append("rightInfo: is :").append(rightInfo.toString());
                        doubleItemHolder.rightContainer.setVisibility(View.VISIBLE);
                        ImageCacheManager.getInstance().displayImage(rightInfo.getImage(), doubleItemHolder.rightImage,
                                CommonUtils.getImageOptions(AppContext.getContext()),
                                null);
                        doubleItemHolder.rightName.setText(rightInfo.getTitle());
                        doubleItemHolder.rightDetail.setText(rightInfo.getSubTitle());
                        if (rightInfo.tips != null){
                            doubleItemHolder.rightTags.setVisibility(View.VISIBLE);
                            TipsAdapter adapter = new TipsAdapter(Arrays.asList(rightInfo.tips.split(",")));
                            doubleItemHolder.rightTags.setAdapter(adapter);
                            doubleItemHolder.rightTags.refresh();
                        }else{
                            doubleItemHolder.rightTags.setVisibility(View.GONE);
                        }
                        doubleItemHolder.rightBuyLayout.setVisibility(View.VISIBLE);
                        setPriceText(rightInfo.getPrice(),doubleItemHolder.rightPrice);
                        doubleItemHolder.rightContainer.setOnClickListener(v -> openDetailLinkFromChild(rightInfo,v));

                    }else{
                        doubleItemHolder.rightContainer.setVisibility(View.INVISIBLE);
                    }
                }
                // Tablet rows return here so the phone binding below never touches the null
                // itemHolder.
                return view;
            }
            // The phone product row shows its section header only when the entry asks for it, so
            // only the first row of a section carries the header.
            if (info.isShowTitle()){
                itemHolder.titleLayout.setVisibility(View.VISIBLE);
            }else{
                itemHolder.titleLayout.setVisibility(View.GONE);
            }
            new StringBuilder().append("getView: info.getImage() is:").append(info.getImage());
            ImageCacheManager.getInstance().displayImage(info.getImage(), itemHolder.image,
                    CommonUtils.getImageOptions(AppContext.getContext()),
                    null);
            itemHolder.name.setText(info.getTitle());
            itemHolder.detail.setText(info.getSubTitle());
            if (info.tips != null){
                itemHolder.tags.setVisibility(View.VISIBLE);
                TipsAdapter adapter = new TipsAdapter(Arrays.asList(info.tips.split(",")));
                itemHolder.tags.setAdapter(adapter);
                itemHolder.tags.refresh();
            }else{
                itemHolder.tags.setVisibility(View.GONE);
            }
            itemHolder.buyLayout.setVisibility(View.VISIBLE);
            setPriceText(info.getPrice(),itemHolder.price);
            view.setOnClickListener(v -> openDetailLinkFromView(info,v));
        } else if (type == 2105) {
            // The grid is filled only when exhibit info exists; the check further down hides the
            // whole row when there are no items at all.
            PhonePage.ExhibitInfo exhibitInfo = info.getExhibitInfo();
            if (exhibitInfo != null) {
                HotSalesAdapter adapter = new HotSalesAdapter();
                adapter.setExhibits(info.getExhibitInfo().getExhibitItems());
                rvHolder.recyclerView.setAdapter(adapter);
                // Grid columns: 2 on phones, 3 on portrait tablets, 4 on landscape tablets.
                if(DisplayUtils.isTablet(activity)){
                    if ("PORTRAIT".equals(orientation)){
                        rvHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                    }else {
                        rvHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                    }
                }else {
                    rvHolder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                }
                adapter.setListener(p -> openExhibitLink(info,p));
            }
            if (exhibitInfo == null || exhibitInfo.getExhibitItems() == null || exhibitInfo.getExhibitItems().size() == 0) {
                rvHolder.root.setVisibility(View.GONE);
            }
        } else if (type == 2107) {
            // The strip is bound only when there is at least one exhibit; otherwise the inflated
            // row stays empty but visible.
            if (info.getExhibitInfo() != null && info.getExhibitInfo().getExhibitItems() != null && info.getExhibitInfo().getExhibitItems().size() > 0) {
                ZhiNengAdapter zhiNengAdapter = new ZhiNengAdapter();
                zhiNengAdapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        List<PhonePage.Exhibit> exhibits = info.getExhibitInfo().getExhibitItems();
                        if (exhibits!=null&&position<exhibits.size()){
                            PhonePage.Exhibit exhibit = exhibits.get(position);
                            if (exhibit!=null && !TextUtils.isEmpty(exhibit.getLink())) {
                                // Links recognised by WebActivity.isIntelligenceUrl open the
                                // ecology screen: a parsed category id above 0 opens that
                                // category, while 0 or less opens the screen without one; any
                                // other link opens as a web page.
                                if (WebActivity.isIntelligenceUrl(exhibit.getLink())) {
                                    int typeId = CategoryParser.parseCateType(exhibit.getLink());
                                    new StringBuilder().append("onClick: typeId is：").append(typeId);
                                    if (typeId > 0) {
                                        openIntelligentEcologyType(typeId);
                                    }else {
                                        openIntelligentEcology();
                                    }
                                }else {
                                    openWebLink(exhibit.getLink());
                                }
                            }
                        }
                    }
                });
                LinearLayoutManager mgr = new LinearLayoutManager(activity);
                mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvHolder.recyclerView.setLayoutManager(mgr);
                rvHolder.recyclerView.setAdapter(zhiNengAdapter);
                zhiNengAdapter.setExhibits(info.getExhibitInfo().getExhibitItems());
            }
        } else if (type == 2001) {
            // Video items open through openVideoPage, which builds a video-page URL instead of
            // using the detail link type.
            if (info.getInformationList() != null) {
                final InformationImgAdapter adapter = new InformationImgAdapter();
                adapter.setItems(info.getInformationList());
                rvHolder.recyclerView.setAdapter(adapter);
                rvHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                adapter.setListener(p -> openVideoPage(info,p));
            }
            // Hides the whole row when the information list is null or empty, even though the
            // header was already set.
            if (info.getInformationList() == null || info.getInformationList().size() == 0) {
                rvHolder.root.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Shared by both pager row types: type 2102 fills indicator, type 2101 fills indicatorLayout,
     * and the other field stays null.
     */
    public static class PagerViewHolder extends ViewHolder {
        public ViewPager viewPager;
        public PagerIndictator indicator;
        public LinearLayout indicatorLayout;
    }

    /**
     * The view must contain both the title and subtitle TextViews; the typeface is loaded from
     * assets once and then shared by every header.
     */
    public void setViewHead(View view, String title, String subtitle) {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
        subtitleView.setText(subtitle);
        if (typeface == null){
            typeface = Typeface.createFromAsset(activity.getAssets(), "YouSheBiaoTiHei.ttf");
        }
        titleView.setTypeface(typeface);
        subtitleView.setTypeface(typeface);
        new StringBuilder().append("setViewHead: title is：").append(title);
    }

    /**
     * Replacing the page asks the list to rebuild its rows, so every row is inflated and bound
     * again through getView.
     */
    public void setPhonePage(PhonePage info) {
        this.phonePage = info;
        notifyDataSetChanged();
    }

    static class OneViewHolder {
    }

    /**
     * root is stored only for the video and hot-sales rows, so those are the only rows the binding
     * pass can hide.
     */
    static class RecyclerViewHolder extends ViewHolder {
        RecyclerView recyclerView;
        View root;
    }

    static class ViewHolder {
    }

    /**
     * Views for a tablet product row that shows two products side by side, with one title area
     * shared by both.
     */
    static class DoubleItemHolder {
        ImageView leftImage;
        ImageView rightImage;
        TextView leftName;
        TextView leftDetail;
        TextView leftPrice;
        TextView rightName;
        TextView rightDetail;
        TextView rightPrice;
        LinearLayout leftContainer;
        LinearLayout rightContainer;
        NubiaFlowLayout leftTags;
        NubiaFlowLayout rightTags;
        View leftBuyLayout;
        View titleLayout;
        View rightBuyLayout;
    }

    /**
     * Views for a phone product row; for type 2103 only image is filled.
     */
    static class ItemHolder {
        ImageView image;
        TextView price;
        TextView name;
        TextView detail;
        NubiaFlowLayout tags;
        View buyLayout;
        View titleLayout;
    }
}
