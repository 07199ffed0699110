/*
 * Builds the pages of a category ViewPager, one scrollable page per category, from the
 * category_pager_right layout. instantiateItem reuses a detached page from recycledViews or
 * inflates a new one and stores its PagerViewHolder as the view's tag. bindPage then fills the
 * page's ad and sub-category layouts from the category's first sub category. destroyItem empties
 * both layouts and queues the view for reuse. This clearing must happen before reuse, because
 * binding only appends views.
 */
package cn.dradaria.nubiashop.adapter;

import adapter.CategoryGridAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.CategoryInfoEntity;
import cn.dradaria.nubiashop.view.CanMoveGridView;

import java.util.LinkedList;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    /**
     * Held by reference; getCount treats null as zero pages.
     */
    private List<CategoryInfoEntity> categories;
    private Context context;
    /**
     * Detached page views awaiting reuse: destroyItem appends to the end and instantiateItem takes
     * from the front.
     */
    private LinkedList<View> recycledViews;
    private LayoutInflater inflater;

    /**
     * Leaves context, categories and inflater null, so the adapter reports zero pages.
     */
    public CategoryPagerAdapter() {
        this.recycledViews = new LinkedList<>();
    }

    public CategoryPagerAdapter(Context context, List<CategoryInfoEntity> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
        this.recycledViews = new LinkedList<>();
    }

    /**
     * Adds one ad item to adsLayout for each sub category of info, so three sub categories give
     * three ad views; with none, adsLayout is emptied instead.
     */
    private void addAdSection(PagerViewHolder holder, int pos, CategoryInfoEntity info, String categoryName){

        List<CategoryInfoEntity> subInfo = info.obtainSubCategorys();

        if(subInfo == null || subInfo.size() ==0){
            holder.adsLayout.removeAllViews();
            return;
        }

        int s = subInfo.size();


        for(int i=0;i<s;i++){
            CategoryInfoEntity entity = subInfo.get(i);
            // Inflating with a null root drops the layout_ attributes on the item's root view;
            // addView then gives it default params.
            View v = inflater.inflate(R.layout.category_sub_ad_item,null);

            ImageView image = (ImageView)v.findViewById(R.id.iv_ad);
            // Sizes are raw pixels, not dp: each ad image is 200 by 50 px with a 20 px top margin,
            // whatever the screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,50);
            layoutParams.setMargins(0,20,0,0);
            image.setLayoutParams(layoutParams);

            holder.adsLayout.addView(v);

        }


    }


    /**
     * Adds one section to subCategoryLayout: the info's name as a heading above a grid of its own
     * sub categories, filled by CategoryGridAdapter.
     */
    private void addSubCategorySection(PagerViewHolder holder, int pos, CategoryInfoEntity info, String categoryName){
        View v = inflater.inflate(R.layout.category_sub_item,null);
        TextView tv = v.findViewById(R.id.tv_cate_name);
        tv.setText(info.obtainName());
        CanMoveGridView gridView = v.findViewById(R.id.sub_grid);

        gridView.setCanMove(false);
        List<CategoryInfoEntity> sub = info.obtainSubCategorys();
        gridView.setAdapter(new CategoryGridAdapter(context,info.obtainSubCategorys()));
        holder.subCategoryLayout.addView(v);

    }




    /**
     * Reads the category at pos and fills the holder's layouts from its first sub category only.
     */
    private void bindPage(int pos , PagerViewHolder holder){
        CategoryInfoEntity category = this.categories.get(pos);
        String categoryName = category.obtainName();

        List<CategoryInfoEntity> subInfos = category.obtainSubCategorys();

        // A missing or empty sub list binds nothing; a recycled view is already blank because
        // destroyItem cleared it.
        if(subInfos == null || subInfos.size() <= 0) {
            return;
        }
        // only the first sub category is used
        for(CategoryInfoEntity info : subInfos){
            // If the first entry is null the loop still ends after it, so the page stays empty; a
            // type other than 1 or 2 also adds nothing.
            if(info != null){
                int type = info.obtainType();
                switch (type){
                    case 1:
                        // ads also get the sub category section
                        addAdSection(holder, pos,info, categoryName);
                    case 2:
                        // Type 2 reaches only this section, while type 1 arrives here after its
                        // ads.
                        addSubCategorySection(holder,pos,info,categoryName);
                        break;
                    default:
                        break;
                }
            }
            break;
        }







    }

    /**
     * obj is the view returned by instantiateItem, which is why it can be cast to View and its tag
     * to PagerViewHolder.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int pos , Object obj){
        View v = (View)obj;
        PagerViewHolder holder = (PagerViewHolder)v.getTag();

        // bindPage only adds views, so both layouts must be emptied here or a reused page would
        // stack old and new content.
        holder.adsLayout.removeAllViews();
        holder.subCategoryLayout.removeAllViews();
        viewGroup.removeView(v);
        recycledViews.add(v);
    }


    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Takes a recycled view when one is queued, otherwise inflates a page and caches its three
     * views in a tag holder.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {



        View v = null;
        PagerViewHolder holder = null;
        if(recycledViews.size() == 0){
            holder = new PagerViewHolder();
            v = inflater.inflate(R.layout.category_pager_right,null);
            holder.scrollView = (ScrollView)v.findViewById(R.id.right_scroll_view);
            holder.adsLayout = (LinearLayout)v.findViewById(R.id.big_ads);
            holder.subCategoryLayout = (LinearLayout)v.findViewById(R.id.sub_cate_layout);
            v.setTag(holder);

        }else {
            v = recycledViews.removeFirst();
            holder=(PagerViewHolder)v.getTag();
        }

        bindPage(i,holder);
        viewGroup.addView(v);
        // A reused view may keep the scroll offset of its earlier page, so it is reset to the top.
        holder.scrollView.scrollTo(0,0);
        holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key object, so identity is the whole
        // test.
        return view == obj;
    }

    /**
     * Tag object caching a page's scroll view and its two content layouts.
     */
    public final class PagerViewHolder{
        private LinearLayout adsLayout;
        private LinearLayout subCategoryLayout;
        private ScrollView scrollView;

    }

}
