/*
 * Feeds a looping ViewPager with exhibit banner pages and keeps a row of dot indicators in step
 * with them. setExhibits copies the given list into the adapter's own list and calls
 * notifyDataSetChanged, which rebuilds the dots before handing on to the base class. getView fills
 * one page from one, two or three consecutive exhibits depending on spanCount, loads images
 * through ImageCacheManager or Glide according to useImageLoader, and wires each image so a click
 * reports its flat exhibit index to the registered listener. onRealPageSelected moves the
 * activated state from the previously selected dot to the new one and remembers it in
 * currentPosition.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.OnItemClickListener;

public class RmLoopViewPagerAdapter extends BaseLoopPagerAdapter {

    /**
     * Used only for the Glide loads in getView; inflation and the dots take their context from the
     * container instead.
     */
    private Context context;
    /**
     * Parent of the dots, one ImageView child per page once updateIndicators has run.
     */
    private final ViewGroup indicatorContainer;
    /**
     * Owned by the adapter; setExhibits replaces its contents rather than the reference, so every
     * reader sees the same list.
     */
    private final List<PhonePage.Exhibit> exhibits;
    /**
     * Index of the dot that is currently activated; starts at 0 and is only changed by
     * onRealPageSelected.
     */
    private int currentPosition;
    /**
     * Read again at each click rather than captured at bind time, so a listener set after pages
     * were built still receives their clicks.
     */
    OnItemClickListener clickListener;
    /**
     * -1 selects the default layout for the span; any other value is inflated for every span, so
     * that layout must hold the image ids the span's holder looks up.
     */
    private int itemLayoutRes = -1;
    /**
     * Exhibits shown per page, 1 by default; public, so a caller can also change it directly
     * before data arrives.
     */
    public int spanCount = 1;
    /**
     * True loads with ImageCacheManager and also enables the banner_click analytics event on
     * single-image pages; false loads with Glide and sends no event.
     */
    private boolean useImageLoader = true;


    /**
     * Single-image pages inflated from the default one-image layout.
     */
    public RmLoopViewPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicatorContainer) {
        super(viewPager);
        this.context = context;
        this.indicatorContainer = indicatorContainer;
        this.exhibits = new ArrayList<>();
    }

    /**
     * Pages of spanCount exhibits each, using the default layout for that span.
     */
    public RmLoopViewPagerAdapter(Context context,int spanCount, ViewPager viewPager, ViewGroup indicatorContainer) {
        super(viewPager);
        this.context = context;
        this.indicatorContainer = indicatorContainer;
        this.exhibits = new ArrayList<>();
        this.spanCount = spanCount;
    }

    /**
     * Single-image pages inflated from itemLayoutRes, which must contain robot_imageview.
     */
    public RmLoopViewPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicatorContainer, int itemLayoutRes) {
        super(viewPager);
        this.context = context;
        this.indicatorContainer = indicatorContainer;
        this.exhibits = new ArrayList<>();
        this.itemLayoutRes = itemLayoutRes;
    }

    /**
     * Rebuilds the dots only when the child count differs from getRealCount() and there are at
     * least two exhibits. With one exhibit or none, any existing dots are left as they are.
     */
    private void updateIndicators() {
        if (this.indicatorContainer.getChildCount() != getRealCount() && exhibits.size() > 1) {
            indicatorContainer.removeAllViews();

            // Size and left margin come from the same dimension, so the gap between dots equals a
            // dot's width.
            final Resources resources = indicatorContainer.getResources();
            final int indicatorSize = resources.getDimensionPixelOffset(R.dimen.ns_6_dp);
            final int indicatorSpacing = resources.getDimensionPixelOffset(R.dimen.ns_6_dp);

            //Set indicator alpha to about 70% (180 of 255)
            for (int i = 0; i < getRealCount(); i++) {
                ImageView imageView = new ImageView(indicatorContainer.getContext());
                imageView.setAlpha(180);

                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                        indicatorSize, indicatorSize);
                // Only a left margin is set, so the first dot is also offset from the container's
                // start edge.
                indicatorParams.setMargins(indicatorSpacing, 0, 0, 0);
                indicatorParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(indicatorParams);

                // The selector drawable changes its look with the activated state that
                // onRealPageSelected toggles.
                imageView.setImageDrawable(resources.getDrawable(R.drawable.selector_indicator));


                indicatorContainer.addView(imageView);
            }
        }
    }

    /**
     * Page count from the exhibit count by integer division; leftover exhibits form no page, e.g.
     * 7 exhibits give 3 pages with spanCount 2 and 2 pages with spanCount 3. Any span other than 1
     * or 2 divides by 3.
     */
    @Override
    public int getRealCount() {
        int count;

        if(spanCount == 1){
            count = exhibits.size();
        }else if(spanCount ==2){
            count = exhibits.size()/2;
        }else{
            count = exhibits.size()/3;
        }

        return count;
    }

    /**
     * Builds or rebinds the view for page index position. A reused convertView is bound through
     * the holder kept in its tag, so it must have been built by the same span branch. The branches
     * are spanCount 1, spanCount 3, and every other value as two images.
     */
    @Override
    public View getView(final int position,  View convertView, ViewGroup container) {
       
        new StringBuilder().append("getView: isReport is:").append(useImageLoader);


        if (spanCount == 1){
            final RmLoopViewPagerAdapter.OneImageHolder holder;
            if (convertView == null) {
                if(itemLayoutRes == -1){
                    // Inflated with attachToRoot false, so the view is returned unattached for the
                    // caller to add.
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.robot_item, container,false);
                }else{
                    convertView = LayoutInflater.from(container.getContext()).inflate(itemLayoutRes, container,false);
                }
                holder = new RmLoopViewPagerAdapter.OneImageHolder();
                holder.image = (ImageView)convertView.findViewById(R.id.robot_imageview);
                convertView.setTag(holder);
            } else {
                holder = (RmLoopViewPagerAdapter.OneImageHolder) convertView.getTag();
            }


            // Set again on every bind so the captured position matches the exhibit now shown, not
            // the one a recycled view first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is sent only in ImageCacheManager mode; active_id is the
                    // page index as a string.
                    if (useImageLoader) {
                       
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("key_banner_click", "banner_click");
                        hashMap.put("active_id", String.valueOf(position));
                        AnalyticsHelper.trackEvent(AppContext.getContext(), "banner_click",
                                hashMap);
                    }
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position);
                    }

                }
            });


            // In single-image mode the page index is also the exhibit index.
            PhonePage.Exhibit exhibit = exhibits.get(position);

            if (useImageLoader) {

                ImageCacheManager.getInstance().displayImage(exhibit.getBigImage(), holder.image,
                        CommonUtils.getImageOptions(AppContext.getContext()), null);
            } else {
                Glide.with(context).load(exhibit.getBigImage()).into(holder.image);
            }
            return convertView;
        }else if(spanCount == 3){

            final RmLoopViewPagerAdapter.ThreeImageHolder holder;
            if (convertView == null) {
                if(itemLayoutRes == -1){
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.robot_item3, container,false);
                }else{
                    convertView = LayoutInflater.from(container.getContext()).inflate(itemLayoutRes, container,false);
                }
                holder = new RmLoopViewPagerAdapter.ThreeImageHolder();
                holder.firstImage = (ImageView)convertView.findViewById(R.id.robot_imageview);
                holder.secondImage =(ImageView)convertView.findViewById(R.id.robot_imageview1);
                holder.thirdImage =(ImageView)convertView.findViewById(R.id.robot_imageview2);
                convertView.setTag(holder);
            } else {
                holder = (RmLoopViewPagerAdapter.ThreeImageHolder) convertView.getTag();
            }

            // Each slot reports its own flat exhibit index, position*3 plus its slot number; on
            // page 2 the three images report 6, 7 and 8.
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview onClick onPageScrolled: position is:").append(position);
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position*3);
                    }
                }
            });

            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview1 onClick onPageScrolled: position is:").append(position);
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position*3 + 1);
                    }
                }
            });
            convertView.findViewById(R.id.robot_imageview2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview2 onClick onPageScrolled: position is:").append(position);
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position*3+2 );
                    }
                }
            });
            // Flat exhibit indices of the three slots; page 2 covers exhibits 6, 7 and 8.
            int position0 = position *3;
            int position1 = position *3 + 1;
            int position2 = position *3 +2;

            int exhibitesSize = exhibits.size();

            // Each slot loads only when its index lies inside the list, so List.get is never
            // called past the end.
            if (exhibitesSize > position0) {
                PhonePage.Exhibit exhibit0 = exhibits.get(position0);
                if (useImageLoader) {
                    ImageCacheManager.getInstance().displayImage(exhibit0.getBigImage(), holder.firstImage,
                            CommonUtils.getImageOptions(AppContext.getContext()), null);
                } else {
                    Glide.with(context).load(exhibit0.getBigImage()).into(holder.firstImage);
                }
            }

            if (exhibitesSize > position1) {
                PhonePage.Exhibit exhibit1 = exhibits.get(position1);
                if (useImageLoader) {
                    ImageCacheManager.getInstance().displayImage(exhibit1.getBigImage(), holder.secondImage,
                            CommonUtils.getImageOptions(AppContext.getContext()), null);
                } else {
                    Glide.with(context).load(exhibit1.getBigImage()).into(holder.secondImage);
                }
            }

            if (exhibitesSize > position2) {
                PhonePage.Exhibit exhibit2 = exhibits.get(position2);
                if (useImageLoader) {
                    ImageCacheManager.getInstance().displayImage(exhibit2.getBigImage(), holder.thirdImage,
                            CommonUtils.getImageOptions(AppContext.getContext()), null);
                } else {
                    Glide.with(context).load(exhibit2.getBigImage()).into(holder.thirdImage);
                }
            }

            return convertView;
        }else{
            // Every spanCount other than 1 and 3 lands here, with two slots per page at indices 2p
            // and 2p+1.
            final RmLoopViewPagerAdapter.TwoImageHolder holder;
            if (convertView == null) {
                if(itemLayoutRes == -1){
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.robot_item2, container,false);
                }else{
                    convertView = LayoutInflater.from(container.getContext()).inflate(itemLayoutRes, container,false);
                }
                holder = new RmLoopViewPagerAdapter.TwoImageHolder();
                holder.firstImage = (ImageView)convertView.findViewById(R.id.robot_imageview);
                holder.secondImage =(ImageView)convertView.findViewById(R.id.robot_imageview1);
                convertView.setTag(holder);
            } else {
                holder = (RmLoopViewPagerAdapter.TwoImageHolder) convertView.getTag();
            }

            // The left image reports position*2 and the right one position*2 + 1, e.g. 2 and 3 on
            // page 1.
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview onClick onPageScrolled: position is:").append(position);
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position*2);
                    }
                }
            });

            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview1 onClick onPageScrolled: position is:").append(position);
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(position*2 + 1);
                    }
                }
            });

            // Flat exhibit indices of the two slots; page 1 covers exhibits 2 and 3.
            int position0 = position *2;
            int position1 = position *2 + 1;

            int exhibitesSize = exhibits.size();

            if (exhibitesSize > position0) {
                PhonePage.Exhibit exhibit0 = exhibits.get(position0);
                if (useImageLoader) {
                    ImageCacheManager.getInstance().displayImage(exhibit0.getBigImage(), holder.firstImage,
                            CommonUtils.getImageOptions(AppContext.getContext()), null);
                } else {
                    Glide.with(context).load(exhibit0.getBigImage()).into(holder.firstImage);
                }
            }

            if (exhibitesSize > position1) {
                PhonePage.Exhibit exhibit1 = exhibits.get(position1);
                if (useImageLoader) {
                    ImageCacheManager.getInstance().displayImage(exhibit1.getBigImage(), holder.secondImage,
                            CommonUtils.getImageOptions(AppContext.getContext()), null);
                } else {
                    Glide.with(context).load(exhibit1.getBigImage()).into(holder.secondImage);
                }
            }

            return convertView;
        }

    }

    /**
     * A missing dot child at currentPosition or position is skipped.
     */
    @Override
    public void onRealPageSelected(int position) {
        // setActivated exists from API 11 (Honeycomb); on older versions no dot changes and only
        // currentPosition is tracked.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.HONEYCOMB) {
            View previous = indicatorContainer.getChildAt(currentPosition);
            if (previous != null) {
                previous.setActivated(false);
            }
            View selected = indicatorContainer.getChildAt(position);
            if (selected != null) {
                selected.setActivated(true);
            }
        }
        // Stored even when no dot was found, so the next call clears the dot for this position.
        currentPosition = position;
    }

    /**
     * index is a flat exhibit index, not a page index; an index outside the list throws from
     * List.get.
     */
    @Override
    public PhonePage.Exhibit getItem(int index) {
        return exhibits.get(index);
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the adapter until
     * setExhibits is called again; a null list throws from addAll.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits){
        this.exhibits.clear();
        this.exhibits.addAll(exhibits);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Takes effect at the next bind; images already shown keep the loader they were loaded with.
     */
    public void setUseImageLoader(boolean report) {
        useImageLoader = report;
    }

    /**
     * The dots are updated before the base class is told the data changed.
     */
    @Override
    public void notifyDataSetChanged() {
        updateIndicators();
        super.notifyDataSetChanged();
    }

    /**
     * Two image views found once at inflation and kept in the page view's tag for reuse.
     */
    public static class TwoImageHolder{
        ImageView firstImage;
        ImageView secondImage;
    }


    /**
     * Three image views found once at inflation and kept in the page view's tag for reuse.
     */
    public static class ThreeImageHolder{
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;
    }

    /**
     * The single image view found once at inflation and kept in the page view's tag for reuse.
     */
    public static class OneImageHolder{
        ImageView image;
    }

}
