/*
 * Draws a bar of tabs, each an inflated item with icon, text, tab line, cart badge and account
 * mark, from a TabConfig, and tracks which tab is selected. setup must come first: it stores and
 * checks the config, replaces the one inner container that holds one tab per page, and sets the
 * account mark; setAccountTab, setCartTab and resetTabSelection read tabContainer and need it
 * built. Tapping a tab only reports its index to the OnTabClickListener; the caller then calls
 * setCurrentTab to move the selection.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

public class TabView extends LinearLayout {

    private static final String TAG = TabView.class.getSimpleName();

    private TabConfig config;
    private OnTabClickListener onTabClickListener;
    private LinearLayout tabContainer;
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Settings for setup, with chaining setters; tabIcons and tabTexts need at least pageCount
     * entries each, since every tab indexes both arrays.
     */
    public static class TabConfig {
        public int currentIndex;

        public int[] tabIcons;

        public int pageCount;

        public String[] tabTexts;

        /**
         * Read only by setCurrentTab and set directly on the field, as it has no setter.
         */
        public boolean showTabLine = false;

        public TabConfig(Context context){

        }
        public TabConfig setCurrentIndex(int index){
            this.currentIndex = index;
            return this;
        }
        public TabConfig setTabIcons(int[] icons){
            this.tabIcons = icons;
            return this;
        }
        public TabConfig setPageCount(int count){
            this.pageCount = count;
            return this;
        }
        public TabConfig setTabTexts(String[] tabTexts){
            this.tabTexts = tabTexts;
            return this;
        }

    }

    public interface OnTabClickListener{
        public void onTabClick(int position);
    }
    /**
     * Only the tab at config.currentIndex starts selected, which drives the icon's selected state.
     */
    private void bindIcon(int position, LinearLayout layout){
        ImageView imageView = (ImageView)layout.findViewById(R.id.icon);
        imageView.setImageResource(config.tabIcons[position]);
        imageView.setVisibility(VISIBLE);
        if(position == config.currentIndex){
            imageView.setSelected(true);
        } else{
            imageView.setSelected(false);
        }
    }

    /**
     * Same selection rule as bindIcon, applied to the tab's text.
     */
    private void bindText(int position, LinearLayout layout){
        TextView textView = (TextView)layout.findViewById(R.id.text);
        textView.setText(config.tabTexts[position]);
        textView.setVisibility(VISIBLE);
        if(position == config.currentIndex){
            textView.setSelected(true);
        } else{
            textView.setSelected(false);
        }
    }

    /**
     * Null is checked first because the later checks read its fields. A pageCount of 0 always
     * fails the index check, since no index is both >= 0 and < 0.
     */
    private void validateConfig(){
        if(config == null) {
            throw new IllegalArgumentException("view config can not be null!");
        }

        if(config.pageCount < 0){
            throw new IllegalArgumentException("page count must be >= 0");
        }

        if(config.currentIndex >= config.pageCount || config.currentIndex < 0){
            throw new ArrayIndexOutOfBoundsException("index must be between 0 and page count");
        }

        if(config.tabTexts == null || config.tabTexts.length <= 0){
            throw new IllegalArgumentException("tabTexts's length must be > 0");
        }
    }

    /**
     * The listener is read at tap time, so one set after setup still receives clicks.
     */
    private View createTabView(final int position){
        View view = LinearLayout.inflate(getContext(), R.layout.tab, null);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTabClickListener != null){
                    onTabClickListener.onTabClick(position);
                }
            }
        });

        bindText(position, (LinearLayout)view);
        bindIcon(position, (LinearLayout)view);

        return view;
    }

    /**
     * Removes any earlier container first, so repeated setup calls leave a single row of tabs.
     */
    private void rebuildTabs(){
        this.removeAllViews();
        tabContainer = buildTabContainer();
        this.addView(tabContainer);
    }
    private LinearLayout buildTabContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tabs of different heights line up on their bottom edges.
        container.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1
        );
        for (int index = 0; index < config.pageCount; index++) {
            View tab  = createTabView(index);
            container.addView(tab, layoutParams);
        }
        return container;
    }

    /**
     * Clears the selected state and hides the line on the tab at config.currentIndex, so it must
     * run before currentIndex changes.
     */
    private void resetTabSelection() {
        LinearLayout tab = (LinearLayout) tabContainer.getChildAt(config.currentIndex);
        ((TextView) tab.findViewById(R.id.text)).setSelected(false);
        ((ImageView) tab.findViewById(R.id.icon)).setSelected(false);
        tab.findViewById(R.id.tab_line).setVisibility(GONE);
    }

    /**
     * The config is checked before the views are rebuilt, so a bad config throws while the old
     * tabs are still in place.
     */
    public void setup(TabConfig tabConfig, boolean accountFlag){
        this.config = tabConfig;
        validateConfig();
        rebuildTabs();
        setAccountTab(accountFlag);
    }

    /**
     * The account mark sits on child 3 when AppUtils.isEnabled() returns true and on child 4
     * otherwise, so the bar needs that many tabs and that tab's layout must contain
     * account_symbol.
     */
    public void setAccountTab(boolean accountFlag){
        ImageView textView;
        if (AppUtils.isEnabled()) {
            textView = (ImageView) ((LinearLayout) tabContainer.getChildAt(3)) .findViewById
                    (R.id.account_symbol);
            if (accountFlag){
                textView.setVisibility(VISIBLE);
            } else {
                textView.setVisibility(GONE);
            }
        } else {
            textView = (ImageView) ((LinearLayout) tabContainer.getChildAt(4)) .findViewById
                    (R.id.account_symbol);
            if (accountFlag){
                textView.setVisibility(VISIBLE);
            } else {
                textView.setVisibility(GONE);
            }
        }
    }

    /**
     * The cart badge sits on child 3; a count of 0 or less hides it, e.g. 12 shows the text 12.
     */
    public void setCartTab(int count){
        TextView txtRedPoint;
        txtRedPoint = (TextView) ((LinearLayout) tabContainer.getChildAt(3)) .findViewById
                (R.id.text_red_point);
        if (count > 0){
            txtRedPoint.setText(String.valueOf(count));
            txtRedPoint.setVisibility(VISIBLE);
        } else {
            txtRedPoint.setVisibility(GONE);
        }
    }

    public void setCurrentTab(int index) {
        // A missing container or an index past the last tab is logged and ignored; validateConfig
        // below rejects a negative index.
        if (tabContainer == null || index >= tabContainer.getChildCount()){
            LogUtils.warnWithTag(TAG, "position beyond the max size");
            return;
        }

        // The old tab is cleared before currentIndex moves, because resetTabSelection finds it
        // through currentIndex.
        resetTabSelection();
        this.config.currentIndex = index;
        this.validateConfig();
        LinearLayout tab = (LinearLayout) tabContainer.getChildAt(index);
        ((TextView) tab.findViewById(R.id.text)).setSelected(true);
        ((ImageView) tab.findViewById(R.id.icon)).setSelected(true);
        // The line is shown only when showTabLine is set, while resetTabSelection hides it either
        // way.
        if(config.showTabLine){
            tab.findViewById(R.id.tab_line).setVisibility(VISIBLE);
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener = onTabClickListener;
    }
}
