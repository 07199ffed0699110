/*
 * Renders a home page as a list of mixed rows, one per entry of the PhonePage handed to
 * setPageData. getView reads each entry's numeric type and runs two switches over it. The first
 * picks a layout by type, by device class (DisplayUtils.isTablet) and by the orientation string,
 * and gathers its child views into a holder. The second fills those views and, for carousel, menu
 * and grid rows, builds a nested pager or RecyclerView adapter over the entry's exhibit items.
 * Taps lead to openWebPage, openDetailLink, openVideoLink, the intelligent-ecology launchers or
 * EventBusUtils.post with code 6. The cached header typeface and the menu pager's scrollPosition
 * are state shared by all rows.
 */
package adapter;

import android.app.Activity;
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
import cn.dradaria.nubiashop.adapter.NormalAdapter;
import cn.dradaria.nubiashop.adapter.ZhiNengAdapter;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.VideoPlayDialog;
import cn.dradaria.nubiashop.view.HomeMenuPagerAdapter1;
import cn.dradaria.nubiashop.view.NewRmLoopViewPagerAdapter1;
import cn.dradaria.nubiashop.view.NubiaFlowLayout;
import cn.dradaria.nubiashop.view.PagerIndictator;

import com.bumptech.glide.Glide;
import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui2.OnItemClickListener;
import shop.CategoryParser;

/**
 * Backs an AdapterView such as a ListView. getCount is zero until setPageData supplies data, and
 * the framework only asks for positions below that count. That is why getItem, getItemViewType and
 * getView read pageData without checking it for null.
 */
public class HomePageAdapter extends BaseAdapter {
    static final String TAG = HomePageAdapter.class.getName();
    /**
     * Header font. bindHeader creates it on its first call and reuses it for every later row of
     * this adapter, so each row's title and subtitle share one Typeface instance.
     */
    Typeface typeface;
    /**
     * Compared only against the exact string "PORTRAIT"; any other value, including null, selects
     * the landscape branches. Only tablet branches read it, so phones lay out the same whichever
     * value is set.
     */
    public String orientation = "PORTRAIT";
    /**
     * Page index last reported by onPageScrolled of a type-2802 menu pager. It is one field for
     * the whole adapter, so with several menu rows the most recently scrolled one wins.
     * onMenuItemClick reads it to decide whether to offset the tapped index.
     */
    int scrollPosition = 0;
    /**
     * Host activity used to inflate layouts, resolve string resources, start activities and reach
     * the fragment manager. Only the two intelligent-ecology launchers check it for null or
     * finishing; every other path assumes it is usable.
     */
    private Activity activity;
    /**
     * Null until setPageData is called; getCount then reports zero rows, so no other method runs
     * against it.
     */
    private PhonePage pageData;

    /**
     * The orientation argument replaces the "PORTRAIT" default, so passing null or any other
     * string makes tablets use the landscape layouts and column counts.
     */
    public HomePageAdapter(Activity context, String orientation) {
        activity = context;
        this.orientation = orientation;
    }

    /**
     * Leaves priceView untouched when price is null or empty, so the view keeps the text it was
     * inflated with. Otherwise the view shows the ￥ sign at normal size followed by the price
     * drawn 1.8 times larger. For "1999" that is ￥ at base size, then 1999 enlarged.
     */
    private void setPriceText(String price, TextView priceView) {
        if (TextUtils.isEmpty(price)) {
            return;
        }
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("￥");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the enlarged size from spreading to any text later
        // inserted right before or after the price.
        stringBuilder.append(price, sizeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(stringBuilder);
    }

    /**
     * Dispatches on the entry's detail link type. Type 1 opens link in WebActivity, type 2 plays
     * it in a full-screen VideoPlayDialog, and any other value, or a null info, does nothing. The
     * link is a separate argument so that callers can pass either the entry's own detail link or
     * one exhibit's link. The link type still always comes from the entry.
     */
    private void openDetailLink(PhonePage.Information info, String link) {
        if (info == null) {
            return;
        }
        int linkType = info.getDetailLinkType();
        if (linkType == 1) {
            openWebPage(link);
        } else if (linkType == 2) {
            showFullVideo(link);
        }
    }

    /**
     * Used by type-2001 rows. pos indexes info's information list, and that child's detail link is
     * appended as the video parameter of a fixed player page address. The address is built first,
     * but the activity starts only when the detail link is non-empty. It goes to
     * NewRookieBagActivity as "load_url", with "is_need_para" set to false.
     */
    private void openVideoLink(PhonePage.Information info, int pos) {
        String url = "https://m.vendor.example/active/videoplay.html?isinapk=1&video=" + info.getInformationList().get(pos).getDetailLink();
        if (!TextUtils.isEmpty(info.getInformationList().get(pos).getDetailLink())) {
            Intent intent = new Intent(activity, NewRookieBagActivity.class);
            intent.putExtra("load_url", url);
            intent.putExtra("is_need_para", false);
            activity.startActivity(intent);
        }
    }

    /**
     * Tap on a phone type-2104 card. It opens the entry's own detail link by the entry's link
     * type; the view argument is not read.
     */
    private void onBoutiqueClick(PhonePage.Information info, View v) {
        openDetailLink(info, info.getDetailLink());
    }

    /**
     * Tap on the left half of a tablet type-2104 row. It passes that half's own Information to
     * openDetailLink, so the half's link type, not the parent entry's, decides between web page
     * and video.
     */
    private void onLeftItemClick(PhonePage.Information info, View v) {

        openDetailLink(info, info.getDetailLink());
    }

    /**
     * Right-half counterpart of onLeftItemClick; it also uses only the right half's own
     * Information.
     */
    private void onRightItemClick(PhonePage.Information info, View v) {
        openDetailLink(info, info.getDetailLink());
    }

    /**
     * Tap on a type-2103 image row; it opens the entry's detail link according to the entry's link
     * type.
     */
    private void onImageItemClick(PhonePage.Information info, View v) {

        openDetailLink(info, info.getDetailLink());
    }

    /**
     * Maps a tapped menu cell to an exhibit. With scrollPosition 0 the tapped pos is used as is.
     * Otherwise pos + 10 is tried, falling back to pos when that reaches the adapter's item count.
     * With scrollPosition 1 and 15 items, pos 3 picks item 13; with 12 items, 13 is out of range,
     * so item 3 is used. The chosen exhibit's link is then opened under the entry's link type.
     */
    private void onMenuItemClick(HomeMenuPagerAdapter1 adapter, PhonePage.Information info, int pos) {
        PhonePage.Exhibit exhibit;
        if (scrollPosition != 0) {
            int itemCount = adapter.getItemCount();
            int newPos = pos + 10;
            if (newPos < itemCount) {
                exhibit = adapter.getItem(newPos);
            } else {
                exhibit = adapter.getItem(pos);
            }
        } else {
            exhibit = adapter.getItem(pos);
        }
        openDetailLink(info, exhibit.getLink());
    }

    /**
     * Tap on a banner carousel item; a null exhibit from the adapter is ignored. An exhibit with
     * an empty subtitle opens its link through openDetailLink. An exhibit with a subtitle opens
     * nothing and instead posts that subtitle on the event bus with code 6.
     */
    private void onLoopItemClick(NewRmLoopViewPagerAdapter1 adapter, PhonePage.Information info, int pos) {
        PhonePage.Exhibit exhibit = adapter.getItem(pos);
        if (exhibit == null) {
            return;
        }
        String subtitle = exhibit.getSubTitle();
        if (TextUtils.isEmpty(subtitle)) {
            openDetailLink(info, exhibit.getLink());
            return;
        }
        EventBusUtils.post(6, subtitle);
    }

    /**
     * Hot-sales grid tap. It always opens the exhibit's link as a web page, whatever the entry's
     * link type, and openWebPage ignores an empty link. pos is expected to lie within the exhibit
     * list.
     */
    private void onExhibitClick(PhonePage.Information info, int pos) {
        openWebPage(info.getExhibitInfo().getExhibitItems().get(pos).getLink());
    }

    /**
     * Returns early when the activity is null or finishing, so a tap that arrives during teardown
     * launches nothing.
     */
    private void openIntelligentEcology() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, IntelligentEcologyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same guard as openIntelligentEcology, but it passes the parsed category id as the int extra
     * "TYPE_ID".
     */
    private void openIntelligentEcologyType(int typeId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, IntelligentEcologyActivity.class);
        intent.putExtra("TYPE_ID", typeId);
        activity.startActivity(intent);
    }

    /**
     * Passes the url to VideoPlayDialog in its arguments under "load_url" and shows it with the
     * platform fragment manager, not the support one, under a fixed tag.
     */
    private void showFullVideo(String url) {
        VideoPlayDialog dialog = new VideoPlayDialog();
        Bundle args = new Bundle();
        args.putString("load_url", url);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "FullVideoDialogFragment");
    }

    /**
     * Null or empty urls are ignored. This lets the click handlers pass links straight through,
     * though most of them also check the link first.
     */
    private void openWebPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("load_url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Replaces the whole data set and asks the list to rebuild every row; nothing is merged with
     * the previous PhonePage.
     */
    public void setPageData(PhonePage data) {
        pageData = data;
        notifyDataSetChanged();
    }

    /**
     * Zero before setPageData; afterwards it returns one row per entry of getAllInfo, including
     * entries whose rows are later hidden.
     */
    @Override
    public int getCount() {
        if (pageData == null) {
            return 0;
        }

        return pageData.getAllInfo().size();
    }

    @Override
    public Object getItem(int position) {
        return pageData.getAllInfo().get(position);
    }

    /**
     * The position doubles as the id, so ids identify slots rather than entries and change meaning
     * after setPageData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Returns the entry's raw type code, such as 2104 or 2801, and getView switches on this value.
     */
    @Override
    public int getItemViewType(int position) {
        return pageData.getAllInfo().get(position).getType();
    }

    /**
     * Builds a fresh row on every call: convertView is not consulted, and the holder is never
     * stored as a view tag. The holder only carries views found by the first switch into the
     * second. The entry is read from pageData by position, and that single info object is captured
     * by every click listener made below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both variables are always assigned by the first switch, because its default branch
        // catches any type that is not listed.
        View v = null;
        Object holder = null;
        final PhonePage.Information info = pageData.getAllInfo().get(position);
        int type = getItemViewType(position);
        switch (type) {
            // Types not listed below land here. The second switch has no default, so these rows
            // show the single-image layout with nothing bound to it.
            default:
                OneItemHolder oneItemHolder = new OneItemHolder();
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_one, null);
                ImageView image = (ImageView) v.findViewById(cn.dradaria.commonui.R.id.image);
                holder = oneItemHolder;
                break;
            case 2103:
                BoutiqueHolder imageHolder = new BoutiqueHolder();
                holder = imageHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_new, null);
                imageHolder.image = (ImageView) v.findViewById(cn.dradaria.commonui.R.id.image);
                break;
            // Types 2107 and 2001 share one case and split on type. Both inflate against parent
            // with attachToRoot false, so the row gets layout params from the list.
            case 2107:
            case 2001:
                if (type == 2001) {
                    RecyclerHolder infoHolder = new RecyclerHolder();
                    holder = infoHolder;
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_rv, parent, false);

                    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                    infoHolder.recyclerView = recyclerView;
                    // Only the 2001 holder keeps its container. The binding switch hides it when
                    // the child list is empty, and the 2107 branch never uses container.
                    infoHolder.container = v;
                    bindHeader(v, "视频长廊", "VIDEO");
                } else {
                    final RecyclerHolder recyclerHolder = new RecyclerHolder();
                    holder = recyclerHolder;
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_rv1, parent, false);
                    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                    recyclerHolder.recyclerView = recyclerView;
                    bindHeader(v, "智能生态", "ACCESSORY");
                }
                // Marks both recycler row kinds with the string tag "full"; nothing in this class
                // reads the tag.
                v.setTag("full");
                break;
            case 2104:
                // Phones get a single-product card held in a BoutiqueHolder; tablets get a
                // two-product card held in a DoubleItemHolder. The binding switch repeats the same
                // isTablet test, which keeps its holder casts consistent with this choice.
                if (!DisplayUtils.isTablet(AppContext.getContext())) {
                    BoutiqueHolder boutiqueHolder = new BoutiqueHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_second, null);
                    holder = boutiqueHolder;
                    image = (ImageView) v.findViewById(cn.dradaria.commonui.R.id.image);
                    TextView price = (TextView) v.findViewById(R.id.tv_price);
                    TextView title = (TextView) v.findViewById(R.id.tv_name);
                    TextView buy = (TextView) v.findViewById(R.id.tv_buy);
                    TextView subtitle = (TextView) v.findViewById(R.id.tv_detail);
                    NubiaFlowLayout tipsFlow = (NubiaFlowLayout) v.findViewById(R.id.nfl);
                    View buyLayout = v.findViewById(R.id.ll_buy);
                    View textLayout = v.findViewById(R.id.ll_text_title);
                    boutiqueHolder.image = image;
                    boutiqueHolder.title = title;
                    boutiqueHolder.subTitle = subtitle;
                    boutiqueHolder.price = price;
                    boutiqueHolder.tipsFlow = tipsFlow;
                    boutiqueHolder.buyLayout = buyLayout;
                    boutiqueHolder.titleLayout = textLayout;
                    // The section header text is fixed here; the entry's title is bound into the
                    // card itself, not the header.
                    bindHeader(v, "红魔精选", "BOUTIQUE");
                } else {
                    DoubleItemHolder itemHolder = new DoubleItemHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.main_p_adapter_view_second, null);
                    holder = itemHolder;
                    image = (ImageView) v.findViewById(cn.dradaria.commonui.R.id.image);
                    TextView price = (TextView) v.findViewById(R.id.tv_price);
                    TextView title = (TextView) v.findViewById(R.id.tv_name);
                    TextView buy = (TextView) v.findViewById(R.id.tv_buy);
                    TextView subtitle = (TextView) v.findViewById(R.id.tv_detail);
                    NubiaFlowLayout tipsFlow = (NubiaFlowLayout) v.findViewById(R.id.nfl);
                    View buyLayout = v.findViewById(R.id.ll_buy);
                    View textLayout = v.findViewById(R.id.ll_text_title);
                    itemHolder.leftImage = image;
                    itemHolder.leftTitle = title;
                    itemHolder.leftSubTitle = subtitle;
                    itemHolder.leftPrice = price;
                    itemHolder.leftTips = tipsFlow;
                    itemHolder.leftBuyLayout = buyLayout;
                    itemHolder.leftTextLayout = textLayout;

                    // The right half uses the ids ending in 1. There is no right title block, so
                    // only the left one is toggled by isShowTitle.
                    image = (ImageView) v.findViewById(R.id.image1);
                    price = (TextView) v.findViewById(R.id.tv_price1);
                    title = (TextView) v.findViewById(R.id.tv_name1);
                    buy = (TextView) v.findViewById(R.id.tv_buy1);
                    subtitle = (TextView) v.findViewById(R.id.tv_detail1);
                    tipsFlow = (NubiaFlowLayout) v.findViewById(R.id.nfl1);
                    buyLayout = v.findViewById(R.id.ll_buy1);
                    itemHolder.rightImage = image;
                    itemHolder.rightTitle = title;
                    itemHolder.rightSubTitle = subtitle;
                    itemHolder.rightPrice = price;
                    itemHolder.rightTips = tipsFlow;
                    itemHolder.rightBuyLayout = buyLayout;

                    // The two half containers take the visibility and click handling for each
                    // product.
                    LinearLayout left = (LinearLayout) v.findViewById(R.id.ll_left);
                    LinearLayout right = (LinearLayout) v.findViewById(R.id.ll_right);
                    itemHolder.leftLayout = left;
                    itemHolder.rightLayout = right;
                    bindHeader(v, "红魔精选", "BOUTIQUE");
                }
                break;
            case 2105:
                final RecyclerHolder salesHolder = new RecyclerHolder();
                holder = salesHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_hot_sales, null);
                RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                salesHolder.recyclerView = recyclerView;
                salesHolder.container = v;
                // Turns off nested scrolling, so the grid does not take part in nested scrolling
                // with the outer list.
                recyclerView.setNestedScrollingEnabled(false);
                bindHeader(v, "热销", "HOT");
                break;
            case 2802:
                PagerHolder menuHolder = new PagerHolder();
                holder = menuHolder;
                // Three menu layouts: tablet portrait, tablet landscape, and phone. Only the phone
                // layout is inflated against parent.
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_pad_p_menu, null);
                    } else {
                        v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_pad_n_menu, null);
                    }
                } else {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_menu1, parent, false);
                }
                ViewPager pager = (ViewPager) v.findViewById(R.id.vp);
                PagerIndictator pi = (PagerIndictator) v.findViewById(R.id.pi);
                menuHolder.pager = pager;
                menuHolder.indicator = pi;
                // The indicator's own page listener is attached here. The binding switch later
                // adds a second listener that records scrollPosition, so both receive every scroll
                // event.
                pager.addOnPageChangeListener(pi.getChangeListener());
                break;
            case 2801:
                holder = new PagerHolder();
                // Banner layout differs only by device class here; the per-page item count is
                // chosen in the binding switch.
                if (DisplayUtils.isTablet(activity)) {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_pager2, null);
                } else {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_pager1, null);
                }

                PagerHolder pagerHolder = (PagerHolder) holder;
                pagerHolder.pager = (ViewPager) v.findViewById(R.id.vp);
                pagerHolder.indicatorLayout = (LinearLayout) v.findViewById(R.id.page_indicator);
                // Tags the banner row "full", as with the recycler rows above.
                v.setTag("full");
                break;
            case 2803:
                NewNewHolder newNewHolder = new NewNewHolder();
                holder = newNewHolder;
                // Same three-way layout choice as the menu row; all three layouts must provide
                // every id looked up below.
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_pad_p, null);
                    } else {
                        v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_pad_n, null);
                    }
                } else {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_newnew, null);
                }

                newNewHolder.leftImage = (ImageView) v.findViewById(R.id.iv_left);
                newNewHolder.rightTextOne = (TextView) v.findViewById(R.id.tv_right_one);
                newNewHolder.rightTextTwo = (TextView) v.findViewById(R.id.tv_right_two);
                newNewHolder.rightTextThree = (TextView) v.findViewById(R.id.tv_right_three);
                newNewHolder.rightImageOne = (ImageView) v.findViewById(R.id.iv_right_one);
                newNewHolder.rightImageTwo = (ImageView) v.findViewById(R.id.iv_right_two);
                newNewHolder.rightImageThree = (ImageView) v.findViewById(R.id.iv_right_three);
                newNewHolder.layoutOne = (LinearLayout) v.findViewById(R.id.ll_one);
                newNewHolder.layoutTwo = (LinearLayout) v.findViewById(R.id.ll_two);
                newNewHolder.layoutThree = (LinearLayout) v.findViewById(R.id.ll_three);
                newNewHolder.newNewLayout = (LinearLayout) v.findViewById(R.id.ll_newnew);
                break;
            case 2804:
                RecommendHolder recommendHolder = new RecommendHolder();
                holder = recommendHolder;
                // Only tablet landscape gets the wide recommend layout; tablet portrait and phones
                // share the default one.
                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_recomend_n, null);
                } else {
                    v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_recomend, null);
                }
                recommendHolder.title = (TextView) v.findViewById(R.id.tv_name);
                recommendHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                recommendHolder.leftImage = (ImageView) v.findViewById(R.id.iv_left);
                // rightImage is found by the id iv_left1, which holds the second product's image.
                recommendHolder.rightImage = (ImageView) v.findViewById(R.id.iv_left1);
                recommendHolder.leftTitle = (TextView) v.findViewById(R.id.tv_title);
                recommendHolder.rightTitle = (TextView) v.findViewById(R.id.tv_title1);
                recommendHolder.leftSubTitle = (TextView) v.findViewById(R.id.tv_sub_title);
                recommendHolder.rightSubTitle = (TextView) v.findViewById(R.id.tv_sub_title1);

                recommendHolder.leftTips1 = (TextView) v.findViewById(R.id.tv_tips1);
                recommendHolder.leftTips2 = (TextView) v.findViewById(R.id.tv_tips2);
                recommendHolder.rightTips1 = (TextView) v.findViewById(R.id.tv_b_tips1);
                recommendHolder.rightTips2 = (TextView) v.findViewById(R.id.tv_b_tips2);
                recommendHolder.leftPrice = (TextView) v.findViewById(R.id.tv_price);
                recommendHolder.rightPrice = (TextView) v.findViewById(R.id.tv_price1);
                // recommendLayout wraps the whole block and is what gets hidden when there are no
                // items.
                recommendHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                recommendHolder.leftBuyLayout = (LinearLayout) v.findViewById(R.id.ll_buy1);
                recommendHolder.rightBuyLayout = (LinearLayout) v.findViewById(R.id.ll_buy2);
                recommendHolder.tipsLayout = (LinearLayout) v.findViewById(R.id.ll_tips);
                recommendHolder.rightTipsLayout = (LinearLayout) v.findViewById(R.id.ll_tips1);
                break;
            case 2805:
                // Types 2805 to 2810 inflate the same layout and fill the same four views; they
                // differ only in the binding switch.
                NormalHolder normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
            case 2806:
                normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
            case 2807:
                normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
            case 2808:
                normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
            case 2809:
                normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
            case 2810:
                normalHolder = new NormalHolder();
                holder = normalHolder;
                v = LayoutInflater.from(activity).inflate(R.layout.main_adapter_mormal, null);
                normalHolder.title = (TextView) v.findViewById(R.id.tv_name);
                normalHolder.moreLayout = (LinearLayout) v.findViewById(R.id.ll_more);
                normalHolder.recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
                normalHolder.recyclerView = (RecyclerView) v.findViewById(R.id.rv);
                break;
        }

        // The second switch binds data. Rows with missing data are hidden with GONE instead of
        // being removed, so getCount still counts them.
        switch (type) {
            case 2802:
                // Without exhibit info the menu row stays inflated but has no pager adapter and no
                // click handling.
                if (info.getExhibitInfo() != null) {
                    final HomeMenuPagerAdapter1 pagerAdapter = new HomeMenuPagerAdapter1();

                    // Tablets lay menu cells out horizontally, compact in portrait and not compact
                    // in landscape; phones keep the adapter's defaults.
                    if (DisplayUtils.isTablet(AppContext.getContext())) {
                        pagerAdapter.setHorizontal(true);
                        if ("PORTRAIT".equals(orientation)) {
                            pagerAdapter.setCompact(true);
                        } else {
                            pagerAdapter.setCompact(false);
                        }
                    }
                    List<PhonePage.Exhibit> iList = info.getExhibitInfo().getExhibitItems();
                    pagerAdapter.setItems(iList);
                    ((PagerHolder) holder).pager.setAdapter(pagerAdapter);
                    ((PagerHolder) holder).pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // While dragging, position is the leftmost visible page.
                            // scrollPosition therefore becomes non-zero once the user passes page
                            // 0, and returns to 0 only when page 0 is leftmost again.
                            scrollPosition = position;
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // The lambda captures this row's pagerAdapter and info, so each menu row
                    // resolves taps against its own items.
                    pagerAdapter.setListener(pos -> onMenuItemClick(pagerAdapter, info, pos));

                    // A single page needs no dots, so the indicator is hidden; the dot count is
                    // set either way from the adapter's page count.
                    if (pagerAdapter.getCount() == 1) {
                        ((PagerHolder) holder).indicator.setVisibility(View.GONE);
                    } else {
                        ((PagerHolder) holder).indicator.setVisibility(View.VISIBLE);
                    }
                    ((PagerHolder) holder).indicator.setDotCount(pagerAdapter.getCount());
                }
                break;
            case 2801:
                if (info.getExhibitInfo() != null) {
                    NewRmLoopViewPagerAdapter1 pagerAdapter = null;
                    int number;
                    // Items per banner page: 2 on tablet portrait, 3 on tablet landscape, 1 on
                    // phones. The value goes to the loop adapter together with the pager and its
                    // indicator layout.
                    if (DisplayUtils.isTablet(activity)) {
                        if ("PORTRAIT".equals(orientation)) {
                            number = 2;
                        } else {
                            number = 3;
                        }
                    } else {
                        number = 1;
                    }
                    pagerAdapter = new NewRmLoopViewPagerAdapter1(activity, number, ((PagerHolder) holder).pager, ((PagerHolder) holder).indicatorLayout);
                    // Copies the exhibit list, so the padding below grows the copy and not the
                    // entry's own list; a null list stays null and skips the padding.
                    List<PhonePage.Exhibit> iList = info.getExhibitInfo().getExhibitItems() == null ? null : new ArrayList<>(info.getExhibitInfo().getExhibitItems());

                    // on tablets, repeat leading items so the list fills whole pages
                    if (DisplayUtils.isTablet(activity)) {
                        if ("PORTRAIT".equals(orientation)) {
                            // Tablet portrait shows two per page, so an odd count gets item 0
                            // appended to fill the last page. For example, 5 becomes 6. Elements
                            // are appended to a copy of the list from getExhibitItems() before it is
                            // handed to the pager adapter.
                            if (iList != null && iList.size() > 0 && iList.size() % 2 != 0) {
                                PhonePage.Exhibit exhibit = iList.get(0);
                                iList.add(exhibit);
                            }
                        } else {
                            // Landscape shows three items per page. From 3 items up, a remainder
                            // of 1 appends items 0 and 1, so 4 becomes 6, and a remainder of 2
                            // appends item 0, so 5 becomes 6. Below three, item 0 alone is
                            // repeated: 1 becomes 3 with two extra copies, and 2 becomes 3.
                            if (iList != null && iList.size() > 0 && iList.size() % 3 != 0) {
                                int size = iList.size();
                                int tag = iList.size() % 3;
                                if (size >= 3) {
                                    PhonePage.Exhibit exhibit;
                                    if (tag == 1) {
                                        exhibit = iList.get(0);
                                        iList.add(exhibit);
                                        exhibit = iList.get(1);
                                        iList.add(exhibit);
                                    } else if (tag == 2) {
                                        exhibit = iList.get(0);
                                        iList.add(exhibit);
                                    }
                                } else {
                                    PhonePage.Exhibit exhibit;
                                    if (tag == 1) {
                                        exhibit = iList.get(0);
                                        iList.add(exhibit);
                                        exhibit = iList.get(0);
                                        iList.add(exhibit);
                                    } else if (tag == 2) {
                                        exhibit = iList.get(0);
                                        iList.add(exhibit);
                                    }
                                }
                            }
                        }
                    }
                    // The adapter gets the padded copy, so carousel positions refer to that copy,
                    // duplicates included.
                    pagerAdapter.setExhibits(iList);
                    ((PagerHolder) holder).pager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false leaves every touch unconsumed, so the ViewPager
                            // still handles swipes itself.
                            return false;
                        }
                    });
                    ((PagerHolder) holder).pager.setAdapter(pagerAdapter);
                    ((PagerHolder) holder).pager.setOnPageChangeListener(pagerAdapter);
                    // Registers the loop adapter as the page change listener on the line above,
                    // then opens the pager at index 1 instead of 0 when there is at least one
                    // item. What index 1 shows is decided by NewRmLoopViewPagerAdapter1.
                    if (iList != null && iList.size() >= 1) {
                        ((PagerHolder) holder).pager.setCurrentItem(1);
                    }
                    // A final copy the lambda can capture, because pagerAdapter is assigned twice
                    // and so is not effectively final.
                    NewRmLoopViewPagerAdapter1 finalPagerAdapter = pagerAdapter;
                    pagerAdapter.setItemClickListener(pos -> onLoopItemClick(finalPagerAdapter, info, pos));
                }
                break;
            case 2803:
                NewNewHolder newNewHolder = (NewNewHolder) holder;
                // With no exhibit info or no items, the whole block is hidden and nothing else is
                // bound.
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    newNewHolder.newNewLayout.setVisibility(View.GONE);
                    break;
                }
                // Needs at least four items: item 0 fills the large left image, and items 1 to 3
                // fill the three right rows. Items after index 3 are ignored, and fewer than four
                // items hide the block.
                if (info.getExhibitInfo().getExhibitItems().size() >= 4) {
                    final PhonePage.Exhibit exhibitPOne = info.getExhibitInfo().getExhibitItems().get(0);
                    // The big image is preferred and the small image is the fallback. If both are
                    // empty, the image view keeps what the layout gave it.
                    if (exhibitPOne != null && !TextUtils.isEmpty(exhibitPOne.getBigImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPOne.getBigImage(), newNewHolder.leftImage);
                    } else if (exhibitPOne != null && !TextUtils.isEmpty(exhibitPOne.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPOne.getSmallImage(), newNewHolder.leftImage);
                    }

                    // Each click listener checks for a null exhibit and an empty link again, and
                    // opens the link as a web page whatever the entry's link type.
                    newNewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibitPOne != null && !TextUtils.isEmpty(exhibitPOne.getLink())) {
                                openWebPage(exhibitPOne.getLink());
                            }
                        }
                    });
                    final PhonePage.Exhibit exhibitPTwo = info.getExhibitInfo().getExhibitItems().get(1);
                    if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getBigImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPTwo.getBigImage(), newNewHolder.rightImageOne);
                        // A right row's title is set only when one of its images was loaded, so an
                        // exhibit without any image leaves the row's default text.
                        newNewHolder.rightTextOne.setText(exhibitPTwo.getTitle());
                    } else if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPTwo.getSmallImage(), newNewHolder.rightImageOne);
                        newNewHolder.rightTextOne.setText(exhibitPTwo.getTitle());
                    }

                    newNewHolder.layoutOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getLink())) {
                                openWebPage(exhibitPTwo.getLink());
                            }
                        }
                    });
                    final PhonePage.Exhibit exhibitPThree = info.getExhibitInfo().getExhibitItems().get(2);
                    if (exhibitPThree != null && !TextUtils.isEmpty(exhibitPThree.getBigImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPThree.getBigImage(), newNewHolder.rightImageTwo);
                        newNewHolder.rightTextTwo.setText(exhibitPThree.getTitle());
                    } else if (exhibitPThree != null && !TextUtils.isEmpty(exhibitPThree.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPThree.getSmallImage(), newNewHolder.rightImageTwo);
                        newNewHolder.rightTextTwo.setText(exhibitPThree.getTitle());
                    }

                    newNewHolder.layoutTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibitPThree != null && !TextUtils.isEmpty(exhibitPThree.getLink())) {
                                openWebPage(exhibitPThree.getLink());
                            }
                        }
                    });
                    final PhonePage.Exhibit exhibitPFour = info.getExhibitInfo().getExhibitItems().get(3);
                    if (exhibitPFour != null && !TextUtils.isEmpty(exhibitPFour.getBigImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPFour.getBigImage(), newNewHolder.rightImageThree);
                        newNewHolder.rightTextThree.setText(exhibitPFour.getTitle());
                    } else if (exhibitPFour != null && !TextUtils.isEmpty(exhibitPFour.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPFour.getSmallImage(), newNewHolder.rightImageThree);
                        newNewHolder.rightTextThree.setText(exhibitPFour.getTitle());
                    }

                    newNewHolder.layoutThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibitPFour != null && !TextUtils.isEmpty(exhibitPFour.getLink())) {
                                openWebPage(exhibitPFour.getLink());
                            }
                        }
                    });
                } else {
                    newNewHolder.newNewLayout.setVisibility(View.GONE);
                }
                break;
            case 2107:
            case 2001:
                if (type == 2001) {
                    // A null list skips the adapter and hides the section below; an empty list
                    // gets an empty adapter and is hidden as well.
                    List<PhonePage.Information> informationList = info.getInformationList();
                    if (informationList != null) {
                        InformationImgAdapter adapter = new InformationImgAdapter();
                        adapter.setItems(info.getInformationList());
                        ((RecyclerHolder) holder).recyclerView.setAdapter(adapter);

                        ((RecyclerHolder) holder).recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        // pos indexes the same informationList the adapter shows, and
                        // openVideoLink reads it from info again at tap time.
                        adapter.setListener(pos -> openVideoLink(info, pos));
                    }
                    // Hides the whole 2001 section, header included, when the entry has no child
                    // entries.
                    if (informationList == null || informationList.size() == 0) {
                        ((RecyclerHolder) holder).container.setVisibility(View.GONE);
                    }
                } else {
                    // With no exhibit items, the 2107 row stays visible with its header and an
                    // empty list, because this branch has no container to hide.
                    if (info.getExhibitInfo() != null && info.getExhibitInfo().getExhibitItems() != null && info.getExhibitInfo().getExhibitItems().size() > 0) {
                        ZhiNengAdapter adapter = new ZhiNengAdapter();
                        adapter.setListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int pos) {
                                // The listener reads the exhibit list again when tapped and checks
                                // pos against its size. A null exhibit or empty link does nothing.
                                List<PhonePage.Exhibit> eList = info.getExhibitInfo().getExhibitItems();
                                if (eList != null && pos < eList.size()) {
                                    PhonePage.Exhibit exhibit = eList.get(pos);
                                    if (exhibit != null && !TextUtils.isEmpty(exhibit.getLink())) {
                                        // Intelligence links open IntelligentEcologyActivity, with
                                        // TYPE_ID when CategoryParser returns a positive id and
                                        // without an extra otherwise. Every other link opens in
                                        // WebActivity.
                                        if (WebActivity.isIntelligenceUrl(exhibit.getLink())) {
                                            int typeId = CategoryParser.parseCateType(exhibit.getLink());
                                            if (typeId > 0) {
                                                openIntelligentEcologyType(typeId);
                                                return;
                                            }
                                            openIntelligentEcology();
                                        } else {
                                            openWebPage(exhibit.getLink());
                                        }
                                    }
                                }
                            }
                        });
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        ((RecyclerHolder) holder).recyclerView.setLayoutManager(linearLayoutManager);

                        ((RecyclerHolder) holder).recyclerView.setAdapter(adapter);

                        adapter.setExhibits(info.getExhibitInfo().getExhibitItems());
                    }
                }
                break;
            case 2104:
                // Must match the isTablet choice made in the first switch, because the holder is
                // cast to BoutiqueHolder here and to DoubleItemHolder below.
                if (!DisplayUtils.isTablet(AppContext.getContext())) {
                    if (info.isShowTitle()) {
                        ((BoutiqueHolder) holder).titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((BoutiqueHolder) holder).titleLayout.setVisibility(View.GONE);
                    }
                    // Glide is tied to the application context here, so loads are not bound to the
                    // activity's lifecycle.
                    Glide.with(AppContext.getContext()).load(info.getImage()).into(((BoutiqueHolder) holder).image);
                    ((BoutiqueHolder) holder).title.setText(info.getTitle());
                    ((BoutiqueHolder) holder).subTitle.setText(info.getSubTitle());
                    // tips is a comma-separated string: "a,b" becomes two entries for the flow
                    // layout. A null tips hides the layout, while an empty string still shows it
                    // with one empty entry.
                    if (info.tips != null) {
                        ((BoutiqueHolder) holder).tipsFlow.setVisibility(View.VISIBLE);
                        TipsAdapter adapter = new TipsAdapter(Arrays.asList(info.tips.split(",")));
                        ((BoutiqueHolder) holder).tipsFlow.setAdapter(adapter);
                        ((BoutiqueHolder) holder).tipsFlow.refresh();
                    } else {
                        ((BoutiqueHolder) holder).tipsFlow.setVisibility(View.GONE);
                    }
                    ((BoutiqueHolder) holder).buyLayout.setVisibility(View.VISIBLE);
                    // Empty prices leave the inflated price text in place, even though the buy
                    // block was just made visible.
                    setPriceText(info.getPrice(), ((BoutiqueHolder) holder).price);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBoutiqueClick(info, v);
                        }
                    });
                } else {


                    if (info != null) {
                        // On tablets a type-2104 entry must be a PhonePage.InformationChild
                        // carrying left and right halves; any other Information fails this cast.
                        PhonePage.InformationChild informationChild = (PhonePage.InformationChild) info;
                        // Title visibility comes from the parent entry and applies only to the
                        // left text block.
                        if (informationChild.isShowTitle()) {
                            ((DoubleItemHolder) holder).leftTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            ((DoubleItemHolder) holder).leftTextLayout.setVisibility(View.GONE);
                        }
                        final PhonePage.Information leftInfo = informationChild.left;
                        final PhonePage.Information rightInfo = informationChild.right;
                        // A missing half is made INVISIBLE rather than GONE, so it keeps its share
                        // of the row and the other half stays where it is.
                        if (leftInfo != null) {
                            ((DoubleItemHolder) holder).leftLayout.setVisibility(View.VISIBLE);
                            Glide.with(AppContext.getContext()).load(leftInfo.getImage()).into(((DoubleItemHolder) holder).leftImage);
                            ((DoubleItemHolder) holder).leftTitle.setText(leftInfo.getTitle());
                            ((DoubleItemHolder) holder).leftSubTitle.setText(leftInfo.getSubTitle());
                            if (leftInfo.tips != null) {
                                ((DoubleItemHolder) holder).leftTips.setVisibility(View.VISIBLE);
                                // Same comma split as the phone card; each half gets its own
                                // TipsAdapter.
                                TipsAdapter adapter = new TipsAdapter(Arrays.asList(leftInfo.tips.split(",")));
                                ((DoubleItemHolder) holder).leftTips.setAdapter(adapter);
                                ((DoubleItemHolder) holder).leftTips.refresh();
                            } else {
                                ((DoubleItemHolder) holder).leftTips.setVisibility(View.GONE);
                            }

                            ((DoubleItemHolder) holder).leftBuyLayout.setVisibility(View.VISIBLE);
                            setPriceText(leftInfo.getPrice(), ((DoubleItemHolder) holder).leftPrice);
                            ((DoubleItemHolder) holder).leftLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onLeftItemClick(leftInfo, v);
                                }
                            });
                        } else {
                            ((DoubleItemHolder) holder).leftLayout.setVisibility(View.INVISIBLE);
                        }

                        // The right half mirrors the left, except that it has no title block to
                        // toggle.
                        if (rightInfo != null) {
                            ((DoubleItemHolder) holder).rightLayout.setVisibility(View.VISIBLE);
                            Glide.with(AppContext.getContext()).load(rightInfo.getImage()).into(((DoubleItemHolder) holder).rightImage);
                            ((DoubleItemHolder) holder).rightTitle.setText(rightInfo.getTitle());
                            ((DoubleItemHolder) holder).rightSubTitle.setText(rightInfo.getSubTitle());
                            if (rightInfo.tips != null) {
                                ((DoubleItemHolder) holder).rightTips.setVisibility(View.VISIBLE);
                                TipsAdapter adapter = new TipsAdapter(Arrays.asList(rightInfo.tips.split(",")));
                                ((DoubleItemHolder) holder).rightTips.setAdapter(adapter);
                                ((DoubleItemHolder) holder).rightTips.refresh();
                            } else {
                                ((DoubleItemHolder) holder).rightTips.setVisibility(View.GONE);
                            }

                            ((DoubleItemHolder) holder).rightBuyLayout.setVisibility(View.VISIBLE);
                            setPriceText(rightInfo.getPrice(), ((DoubleItemHolder) holder).rightPrice);
                            ((DoubleItemHolder) holder).rightLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRightItemClick(rightInfo, v);
                                }
                            });
                        } else {
                            ((DoubleItemHolder) holder).rightLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case 2103:
                Glide.with(AppContext.getContext()).load(info.getImage()).into(((BoutiqueHolder) holder).image);
                // Uses the entry's own title and subtitle in the header, unlike the other
                // sections, which pass fixed text.
                bindHeader(v, info.getTitle(), info.getSubTitle());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageItemClick(info, v);
                    }
                });
                break;

            case 2105:
                // The adapter is built whenever exhibit info exists, even with null or empty
                // items. The check below then hides the section in those cases.
                PhonePage.ExhibitInfo exhibitInfo = info.getExhibitInfo();
                if (exhibitInfo != null) {
                    HotSalesAdapter adapter = new HotSalesAdapter();
                    adapter.setExhibits(info.getExhibitInfo().getExhibitItems());
                    ((RecyclerHolder) holder).recyclerView.setAdapter(adapter);
                    // Grid columns: 3 on tablet portrait, 4 on tablet landscape, 2 on phones.
                    if (DisplayUtils.isTablet(activity)) {
                        if ("PORTRAIT".equals(orientation)) {
                            ((RecyclerHolder) holder).recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                        } else {
                            ((RecyclerHolder) holder).recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                        }
                    } else {
                        ((RecyclerHolder) holder).recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    }
                    adapter.setListener(pos -> onExhibitClick(info, pos));
                }
                // Hidden when exhibit info is missing or its items are null or empty; the adapter
                // attached above stays in place.
                if (exhibitInfo == null || exhibitInfo.getExhibitItems() == null || exhibitInfo.getExhibitItems().size() == 0) {
                    ((RecyclerHolder) holder).container.setVisibility(View.GONE);
                }
                break;
            case 2804:
                RecommendHolder recommendHolder = (RecommendHolder) holder;
                // With no items the block is hidden and the "more" link is never wired.
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    recommendHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    recommendHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                // size is at least 1 here, because the empty case already left the switch.
                int size = info.getExhibitInfo().getExhibitItems().size();
                // "More" always posts code 6 with a single space, while the 2805 to 2810 sections
                // post an exhibit's subtitle.
                recommendHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBusUtils.post(6, " ");
                    }
                });
                // Two or more items fill both halves from items 0 and 1 and ignore the rest.
                // Exactly one item fills the left half and hides the right buy block.
                if (size >= 2) {
                    recommendHolder.title.setText(activity.getString(R.string.tx_remcomed));
                    final PhonePage.Exhibit exhibitP = info.getExhibitInfo().getExhibitItems().get(0);
                    recommendHolder.leftBuyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getLink())) {
                                openWebPage(exhibitP.getLink());
                            }
                        }
                    });
                    // Big images load through AppUtils.loadImage; small images fall back to
                    // AppUtils.loadRoundedImage.
                    if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getBigImage())) {
                        AppUtils.loadImage(activity, exhibitP.getBigImage(), recommendHolder.leftImage);
                    } else if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitP.getSmallImage(), recommendHolder.leftImage);
                    }
                    if (exhibitP != null) {
                        recommendHolder.leftTitle.setText(exhibitP.getTitle());
                        if (TextUtils.isEmpty(exhibitP.getSubTitle())) {
                            recommendHolder.leftSubTitle.setVisibility(View.GONE);
                        } else {
                            recommendHolder.leftSubTitle.setVisibility(View.VISIBLE);
                            recommendHolder.leftSubTitle.setText(exhibitP.getSubTitle());
                        }
                        // Tips are split on commas: one part shows only the first tip view, and
                        // two parts show both.
                        String p_tips = exhibitP.getTips();
                        if (TextUtils.isEmpty(p_tips)) {
                            recommendHolder.tipsLayout.setVisibility(View.GONE);
                            recommendHolder.leftTips1.setVisibility(View.GONE);
                            recommendHolder.leftTips2.setVisibility(View.GONE);
                        } else {
                            recommendHolder.tipsLayout.setVisibility(View.VISIBLE);
                            String[] arr = p_tips.split(",");
                            int arrLength = arr.length;
                            if (arrLength == 1) {
                                recommendHolder.leftTips1.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips1.setText(arr[0]);
                                recommendHolder.leftTips2.setVisibility(View.GONE);
                            } else if (arrLength == 2) {
                                recommendHolder.leftTips1.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips1.setText(arr[0]);
                                recommendHolder.leftTips2.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips2.setText(arr[1]);

                            }

                        }
                        // The price is plain concatenation with no span, unlike setPriceText, and
                        // it is set even when getPrice is empty.
                        recommendHolder.leftPrice.setText("￥" + exhibitP.getPrice());
                    }

                    // The second exhibit drives the right half with the same rules as the left:
                    // image preference, subtitle hiding and tip splitting.
                    final PhonePage.Exhibit exhibitPTwo = info.getExhibitInfo().getExhibitItems().get(1);
                    recommendHolder.rightBuyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getLink())) {
                                openWebPage(exhibitPTwo.getLink());
                            }
                        }
                    });
                    if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getBigImage())) {
                        AppUtils.loadImage(activity, exhibitPTwo.getBigImage(), recommendHolder.rightImage);
                    } else if (exhibitPTwo != null && !TextUtils.isEmpty(exhibitPTwo.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitPTwo.getSmallImage(), recommendHolder.rightImage);
                    }

                    if (exhibitPTwo != null) {
                        recommendHolder.rightTitle.setText(exhibitPTwo.getTitle());
                        if (TextUtils.isEmpty(exhibitPTwo.getSubTitle())) {
                            recommendHolder.rightSubTitle.setVisibility(View.GONE);
                        } else {
                            recommendHolder.rightSubTitle.setVisibility(View.VISIBLE);
                            recommendHolder.rightSubTitle.setText(exhibitPTwo.getSubTitle());
                        }
                        String p_tips = exhibitPTwo.getTips();
                        if (TextUtils.isEmpty(p_tips)) {
                            recommendHolder.rightTipsLayout.setVisibility(View.GONE);
                            recommendHolder.rightTips1.setVisibility(View.GONE);
                            recommendHolder.rightTips2.setVisibility(View.GONE);
                        } else {
                            recommendHolder.rightTipsLayout.setVisibility(View.VISIBLE);
                            String[] arr = p_tips.split(",");
                            int arrLength = arr.length;
                            if (arrLength == 1) {
                                recommendHolder.rightTips1.setVisibility(View.VISIBLE);
                                recommendHolder.rightTips1.setText(arr[0]);
                                recommendHolder.rightTips2.setVisibility(View.GONE);
                            } else if (arrLength == 2) {
                                recommendHolder.rightTips1.setVisibility(View.VISIBLE);
                                recommendHolder.rightTips1.setText(arr[0]);
                                recommendHolder.rightTips2.setVisibility(View.VISIBLE);
                                recommendHolder.rightTips2.setText(arr[1]);

                            }

                        }
                        recommendHolder.rightPrice.setText("￥" + exhibitPTwo.getPrice());
                    }
                } else if (size == 1) {
                    recommendHolder.title.setText(activity.getString(R.string.tx_remcomed));
                    final PhonePage.Exhibit exhibitP = info.getExhibitInfo().getExhibitItems().get(0);
                    recommendHolder.leftBuyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getLink())) {
                                openWebPage(exhibitP.getLink());
                            }
                        }
                    });
                    if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getBigImage())) {
                        AppUtils.loadImage(activity, exhibitP.getBigImage(), recommendHolder.leftImage);
                    } else if (exhibitP != null && !TextUtils.isEmpty(exhibitP.getSmallImage())) {
                        AppUtils.loadRoundedImage(activity, exhibitP.getSmallImage(), recommendHolder.leftImage);
                    }

                    if (exhibitP != null) {
                        recommendHolder.leftTitle.setText(exhibitP.getTitle());
                        if (TextUtils.isEmpty(exhibitP.getSubTitle())) {
                            recommendHolder.leftSubTitle.setVisibility(View.GONE);
                        } else {
                            recommendHolder.leftSubTitle.setVisibility(View.VISIBLE);
                            recommendHolder.leftSubTitle.setText(exhibitP.getSubTitle());
                        }
                        String p_tips = exhibitP.getTips();
                        if (TextUtils.isEmpty(p_tips)) {
                            recommendHolder.tipsLayout.setVisibility(View.GONE);
                            recommendHolder.leftTips1.setVisibility(View.GONE);
                            recommendHolder.leftTips2.setVisibility(View.GONE);
                        } else {
                            recommendHolder.tipsLayout.setVisibility(View.VISIBLE);
                            String[] arr = p_tips.split(",");
                            int arrLength = arr.length;
                            if (arrLength == 1) {
                                recommendHolder.leftTips1.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips1.setText(arr[0]);
                                recommendHolder.leftTips2.setVisibility(View.GONE);
                            } else if (arrLength == 2) {
                                recommendHolder.leftTips1.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips1.setText(arr[0]);
                                recommendHolder.leftTips2.setVisibility(View.VISIBLE);
                                recommendHolder.leftTips2.setText(arr[1]);

                            }
                        }
                        recommendHolder.leftPrice.setText("￥" + exhibitP.getPrice());
                    }

                    // With one item only the right buy block is hidden; the right title and image
                    // views keep their layout defaults.
                    recommendHolder.rightBuyLayout.setVisibility(View.GONE);
                } else {
                    recommendHolder.recommendLayout.setVisibility(View.GONE);
                }
                break;
            case 2805:
                // Type 2805 uses the tx_phone title. Later cases up to 2810 repeat this shape with
                // a different title resource, and 2806 selects items differently.
                NormalHolder normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                normalHolder.title.setText(activity.getString(R.string.tx_phone));
                ArrayList<PhonePage.Exhibit> newDatas;

                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    // Tablet landscape passes the items through AppUtils.firstSix, everything else
                    // through AppUtils.firstFour. The cast requires getExhibitItems to return an
                    // ArrayList at runtime, or it throws ClassCastException.
                    newDatas = AppUtils.firstSix((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                } else {
                    newDatas = AppUtils.firstFour((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                }
                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "More" looks up an exhibit with AppUtils.findMoreExhibit over the full
                        // list from info, not the trimmed one. It posts that exhibit's subtitle
                        // with code 6, or a single space when there is none.
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });


                NormalAdapter adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);
                // Grid width is 3 columns on tablet landscape and 2 in every other case, phones
                // included.
                GridLayoutManager layoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        layoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        layoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    layoutManager=new GridLayoutManager(activity, 2);

                }
                normalHolder.recyclerView.setLayoutManager(layoutManager);
                normalHolder.recyclerView.setAdapter(adapter);
                break;
            case 2806:
                normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                normalHolder.title.setText(activity.getString(R.string.tx_cou));
                // Type 2806 filters with AppUtils.filterPurchasable instead of trimming, so its
                // grid length does not depend on device class.
                newDatas = AppUtils.filterPurchasable((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);
                GridLayoutManager couLayoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        couLayoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        couLayoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    couLayoutManager=new GridLayoutManager(activity, 2);
                }
                normalHolder.recyclerView.setLayoutManager(couLayoutManager);
                normalHolder.recyclerView.setAdapter(adapter);

                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });

                break;
            case 2807:
                normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                // Type 2807 differs from 2805 only in its title resource; the trimming, grid width
                // and "more" handling are the same.
                normalHolder.title.setText(activity.getString(R.string.tx_dao));
                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    newDatas = AppUtils.firstSix((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                } else {
                    newDatas = AppUtils.firstFour((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                }

                adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);
                GridLayoutManager daoLayoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        daoLayoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        daoLayoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    daoLayoutManager=new GridLayoutManager(activity, 2);
                }
                normalHolder.recyclerView.setLayoutManager(daoLayoutManager);

                normalHolder.recyclerView.setAdapter(adapter);

                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });
                break;
            case 2808:
                normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                // Type 2808 follows the 2805 pattern with the tx_line title.
                normalHolder.title.setText(activity.getString(R.string.tx_line));
                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    newDatas = AppUtils.firstSix((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                } else {
                    newDatas = AppUtils.firstFour((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                }

                adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);

                GridLayoutManager lineLayoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        lineLayoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        lineLayoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    lineLayoutManager=new GridLayoutManager(activity, 2);
                }
                normalHolder.recyclerView.setLayoutManager(lineLayoutManager);
                normalHolder.recyclerView.setAdapter(adapter);

                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });
                break;
            case 2809:
                normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                // Type 2809 follows the 2805 pattern with the tx_san title.
                normalHolder.title.setText(activity.getString(R.string.tx_san));
                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    newDatas = AppUtils.firstSix((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                } else {
                    newDatas = AppUtils.firstFour((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                }
                adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);

                GridLayoutManager sanLayoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        sanLayoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        sanLayoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    sanLayoutManager=new GridLayoutManager(activity, 2);
                }
                normalHolder.recyclerView.setLayoutManager(sanLayoutManager);
                normalHolder.recyclerView.setAdapter(adapter);

                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });
                break;
            case 2810:
                normalHolder = (NormalHolder) holder;
                if (info.getExhibitInfo() == null || info.getExhibitInfo().getExhibitItems() == null || info.getExhibitInfo().getExhibitItems().size() <= 0) {
                    normalHolder.recommendLayout.setVisibility(View.GONE);
                    break;
                } else {
                    normalHolder.recommendLayout.setVisibility(View.VISIBLE);
                }
                // Type 2810 follows the 2805 pattern with the tx_net title.
                normalHolder.title.setText(activity.getString(R.string.tx_net));

                if (DisplayUtils.isTablet(activity) && !"PORTRAIT".equals(orientation)) {
                    newDatas = AppUtils.firstSix((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                } else {
                    newDatas = AppUtils.firstFour((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                }
                adapter = new NormalAdapter(activity);
                adapter.setExhibits(newDatas);
                GridLayoutManager netLayoutManager=null;
                if (DisplayUtils.isTablet(activity)) {
                    if ("PORTRAIT".equals(orientation)) {
                        netLayoutManager=new GridLayoutManager(activity, 2);
                    } else {
                        netLayoutManager=new GridLayoutManager(activity, 3);
                    }
                } else {
                    netLayoutManager=new GridLayoutManager(activity, 2);
                }
                normalHolder.recyclerView.setLayoutManager(netLayoutManager);
                normalHolder.recyclerView.setAdapter(adapter);

                normalHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonePage.Exhibit exhibit = AppUtils.findMoreExhibit((ArrayList<PhonePage.Exhibit>) info.getExhibitInfo().getExhibitItems());
                        String moreText = " ";
                        if (exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                            moreText = exhibit.getSubTitle();
                        }
                        EventBusUtils.post(6, moreText);
                    }
                });
                break;
        }
        // Returns the row built on this call; type codes handled only by the first switch come
        // back with no data bound.
        return v;
    }

    /**
     * Expects v to contain TextViews with the ids title and subtitle; without them the setText
     * calls throw. Both texts get the shared typeface, which is loaded from the assets on first
     * use and then reused.
     */
    public void bindHeader(View v, String title, String subtitle) {
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(title);
        TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitle);
        subtitleTextView.setText(subtitle);
        // Created once and kept in the field, so the font file is read from the assets a single
        // time for all rows.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "YouSheBiaoTiHei.ttf");
        }
        titleTextView.setTypeface(typeface);
        subtitleTextView.setTypeface(typeface);
    }

    /**
     * An empty parent type shared by PagerHolder and RecyclerHolder; it adds no fields.
     */
    static class BaseHolder {
    }

    /**
     * Holder for rows of unlisted types; it has no fields, because those rows are never bound.
     */
    static class OneItemHolder {
    }

    /**
     * Banner rows (2801) use pager and indicatorLayout, and menu rows (2802) use pager and
     * indicator, so one of the last two is null on each holder.
     */
    public static class PagerHolder extends BaseHolder {
        public ViewPager pager;
        public PagerIndictator indicator;
        public LinearLayout indicatorLayout;
    }

    /**
     * Views for the two halves of a tablet type-2104 row. Only the left half has a text layout,
     * which isShowTitle toggles.
     */
    static class DoubleItemHolder {
        ImageView leftImage;
        ImageView rightImage;
        TextView leftTitle;
        TextView leftSubTitle;
        TextView leftPrice;
        TextView rightTitle;
        TextView rightSubTitle;
        TextView rightPrice;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        NubiaFlowLayout leftTips;
        NubiaFlowLayout rightTips;
        View leftBuyLayout;
        View leftTextLayout;
        View rightBuyLayout;
    }

    /**
     * Views for type 2104 on phones. Type 2103 reuses this holder but fills only image.
     */
    static class BoutiqueHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        TextView price;
        NubiaFlowLayout tipsFlow;
        View buyLayout;
        View titleLayout;
    }

    /**
     * Views for the type-2803 block: one large left image plus three right rows, each an image, a
     * title and a clickable layout.
     */
    static class NewNewHolder {
        ImageView leftImage;
        TextView rightTextOne;
        TextView rightTextTwo;
        TextView rightTextThree;
        ImageView rightImageOne;
        ImageView rightImageTwo;
        ImageView rightImageThree;
        LinearLayout layoutOne;
        LinearLayout layoutTwo;
        LinearLayout layoutThree;
        LinearLayout newNewLayout;
    }

    /**
     * container is set only for types 2001 and 2105, and only those branches hide it; for 2107 it
     * stays null.
     */
    static class RecyclerHolder extends BaseHolder {
        RecyclerView recyclerView;
        View container;
    }

    /**
     * Views for the two-product type-2804 block. Each half has an image, title, subtitle, two tip
     * views, a price and a clickable buy layout; tipsLayout belongs to the left half.
     */
    static class RecommendHolder {
        TextView title;
        LinearLayout moreLayout;
        ImageView leftImage;
        ImageView rightImage;
        TextView leftTitle;
        TextView rightTitle;
        TextView leftSubTitle;
        TextView rightSubTitle;
        TextView leftPrice;
        TextView rightPrice;
        TextView leftTips1;
        TextView leftTips2;
        TextView rightTips1;
        TextView rightTips2;
        LinearLayout rightBuyLayout;
        LinearLayout recommendLayout;
        LinearLayout leftBuyLayout;
        LinearLayout rightTipsLayout;
        LinearLayout tipsLayout;
    }

    /**
     * Views shared by types 2805 to 2810: a section title, the "more" link, the wrapper hidden
     * when empty, and the product grid.
     */
    static class NormalHolder {
        TextView title;
        LinearLayout recommendLayout;
        LinearLayout moreLayout;
        RecyclerView recyclerView;
    }
}
