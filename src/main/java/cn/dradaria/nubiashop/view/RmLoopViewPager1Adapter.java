/*
 * Feeds a looping ViewPager with pages built from a list of exhibits, grouping one, two or three
 * exhibits per page according to displayMode, and keeps a RecyclerView of indicator states in step
 * with the selected page. setExhibits replaces the list and calls notifyDataSetChanged, which
 * rebuilds selectedStates and a new CircleAdapter sized by getRealCount before the pager
 * refreshes. getView inflates or reuses a page, loads its images through ImageCacheManager or
 * Glide, and reports clicks as exhibit indices. onRealPageSelected flips the state list so only
 * the current page's entry is true.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.ui.homepage.CircleAdapter;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.OnItemClickListener;

public class RmLoopViewPager1Adapter extends BaseLoopPagerAdapter {
    public static String  TAG = "RmLoopViewPagerAdapter";
    /**
     * Final and owned here; setExhibits copies into it rather than replacing the reference.
     */
    private final List<PhonePage.Exhibit> exhibits;
    /**
     * -1 means each mode inflates its own built-in layout. Any other id is inflated for every mode
     * and must contain the image ids that mode looks up.
     */
    private int layoutResId = -1;
    private final ViewGroup container;
    private Context context;
    /**
     * Chooses the loader in getView. True uses ImageCacheManager and also sends a banner_click
     * analytics event on single-image clicks; false uses Glide with context.
     */
    private boolean useImageLoader = true;
    private RecyclerView recyclerView;
    private CircleAdapter circleAdapter;
    /**
     * 1 shows one exhibit per page and 3 shows three; getView gives any other value two per page.
     */
    public int displayMode = 1;
    /**
     * One flag per real page, shared by reference with the CircleAdapter created in
     * initRecyclerView.
     */
    public ArrayList<Boolean> selectedStates = new ArrayList<>();

    OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents, then refreshes. Set displayMode first, since the page and dot counts
     * are read from it during this refresh.
     */
    public void setExhibits(List<PhonePage.Exhibit>  exhibits){
        this.exhibits.clear();
        this.exhibits.addAll(exhibits);
        this.notifyDataSetChanged();
    }

    public RmLoopViewPager1Adapter(RecyclerView recyclerView, Context context, ViewPager viewPager, ViewGroup container){
        super(viewPager);
        this.context = context;
        this.recyclerView = recyclerView;
        this.exhibits = new ArrayList<>();
        this.container = container;
    }

    @Override
    public int getRealCount() {
        // Pages are whole groups: with 5 exhibits, mode 2 gives 2 pages and mode 3 gives 1, so
        // trailing exhibits that do not fill a page are not shown. Any mode other than 1 and 2
        // divides by three.
        if(displayMode ==1){
            return exhibits.size();
        }
        else if (displayMode ==2){
            return exhibits.size()/2;
        }else{
            return exhibits.size()/3;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (displayMode ==1){
            SingleImageHolder holder;
            // A new view is inflated only when none is recycled; its holder caches the ImageView
            // so reuse skips findViewById.
            if (convertView == null) {
                if (layoutResId == -1) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.robot_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(layoutResId, parent, false);
                }
                holder = new SingleImageHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.robot_imageview);
                convertView.setTag(holder);
            } else {
                holder = (SingleImageHolder) convertView.getTag();
            }
            // The click listener is set on every bind, because a recycled view would otherwise
            // report the position it was first bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(useImageLoader){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("key_banner_click","banner_click");
                        map.put("active_id",String.valueOf(position));
                        AnalyticsHelper.trackEvent(AppContext.getContext(), "banner_click",map);
                    }
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            // In this mode the page position equals the exhibit index.
            PhonePage.Exhibit exhibit = exhibits.get(position);
            if(useImageLoader){
                ImageCacheManager.getInstance().displayImage(exhibit.getBigImage(), holder.image, CommonUtils.getImageOptions(AppContext.getContext()), null);
            }else{
                Glide.with(context).load(exhibit.getBigImage()).into(holder.image);
            }

            return convertView;
        }
        else if(displayMode == 3){

            ThreeImageHolder holder;
            if (convertView == null) {
                if (layoutResId == -1) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.robot_item3, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(layoutResId, parent, false);
                }
                holder = new ThreeImageHolder();
                holder.firstImage = (ImageView) convertView
                        .findViewById(R.id.robot_imageview);
                holder.secondImage = (ImageView) convertView
                        .findViewById(R.id.robot_imageview1);
                holder.thirdImage = (ImageView) convertView
                        .findViewById(R.id.robot_imageview2);
                convertView.setTag(holder);
            } else {
                holder = (ThreeImageHolder) convertView.getTag();
            }
            // Each image reports its own exhibit index: on page 2, the three images report 6, 7
            // and 8.
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(3 * position);
                    }
                }
            });
            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(3 * position+1);
                    }
                }
            });
            convertView.findViewById(R.id.robot_imageview2).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(3 * position+2);
                    }
                }
            });

            // The index checks skip any image whose exhibit lies past the end of the list, so that
            // ImageView keeps whatever it showed before.
            int firstId = 3* position;
            int secondId = 3* position+1;
            int thirdId = 3* position+2;
            int size = exhibits.size();
            if(size> firstId){
                PhonePage.Exhibit firstExhibit = exhibits.get(firstId);
                if(useImageLoader){
                    ImageCacheManager.getInstance().displayImage(firstExhibit.getBigImage(), holder.firstImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                }else{
                    Glide.with(context).load(firstExhibit.getBigImage()).into(holder.firstImage);
                }
            }
            if(size> secondId){
                PhonePage.Exhibit secondExhibit = exhibits.get(secondId);
                if(useImageLoader){
                    ImageCacheManager.getInstance().displayImage(secondExhibit.getBigImage(), holder.secondImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                }else{
                    Glide.with(context).load(secondExhibit.getBigImage()).into(holder.secondImage);
                }
            }
            if(size> thirdId){
                PhonePage.Exhibit thirdExhibit = exhibits.get(thirdId);
                if(useImageLoader){
                    ImageCacheManager.getInstance().displayImage(thirdExhibit.getBigImage(), holder.thirdImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                }else{
                    Glide.with(context).load(thirdExhibit.getBigImage()).into(holder.thirdImage);
                }
            }

            return convertView;
        }
        else{
            // Two-exhibit pages: page p covers exhibits 2p and 2p+1, so page 3 reports 6 and 7 on
            // click.
            TwoImageHolder holder;
            if (convertView == null) {
                if (layoutResId == -1) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.robot_item2, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(layoutResId, parent, false);
                }
                holder = new TwoImageHolder();
                holder.firstImage = (ImageView) convertView
                        .findViewById(R.id.robot_imageview);
                holder.secondImage = (ImageView) convertView
                        .findViewById(R.id.robot_imageview1);
                convertView.setTag(holder);
            } else {
                holder = (TwoImageHolder) convertView.getTag();
            }
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(2 * position);
                    }
                }
            });
            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(2 * position+1);
                    }
                }
            });
            int firstId = 2* position;
            int secondId = 2* position+1;
            int size = exhibits.size();
            if(size>firstId) {
                PhonePage.Exhibit firstExhibit = exhibits.get(firstId);
                if(useImageLoader){
                    ImageCacheManager.getInstance().displayImage(firstExhibit.getBigImage(), holder.firstImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                }else{
                    Glide.with(context).load(firstExhibit.getBigImage()).into(holder.firstImage);
                }

            }
            if(size>secondId) {
                PhonePage.Exhibit secondExhibit = exhibits.get(secondId);
                if(useImageLoader){
                    ImageCacheManager.getInstance().displayImage(secondExhibit.getBigImage(), holder.secondImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
                }else{
                    Glide.with(context).load(secondExhibit.getBigImage()).into(holder.secondImage);
                }

            }
            return convertView;
        }
    }
    /**
     * Maps the page position received here straight onto selectedStates.
     */
    @Override public void onRealPageSelected(int realPosition) {
        updateSelection(realPosition);

    }

    /**
     * Returns the exhibit at this index in the flat list, whatever displayMode is; in modes 2 and
     * 3 a page index is not an exhibit index.
     */
    @Override public PhonePage.Exhibit getItem(int position) {
        return exhibits.get(position);
    }

    /**
     * Rebuilds the state list with one false entry per real page, then installs a new
     * CircleAdapter on it with a horizontal LinearLayoutManager, so no page is marked until
     * updateSelection runs.
     */
    public void initRecyclerView(){
        int size =getRealCount();
        selectedStates.clear();
        for (int i = 0; i < size; i++) {
            selectedStates.add(false);
        }

        circleAdapter = new CircleAdapter(selectedStates);
        recyclerView.setAdapter(circleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

    }
    /**
     * Empties the container given at construction, if there is one, and drops the context
     * reference.
     */
    public void release() {
        if (container != null) {
            container.removeAllViews();
            container.removeAllViewsInLayout();
        }
        context = null;
    }

    /**
     * Does not refresh by itself; the page count and indicator states follow the new mode only
     * after the next notifyDataSetChanged.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Indicator states are rebuilt before the pager refresh, so their count matches getRealCount
     * for the current list and mode.
     */
    @Override public void notifyDataSetChanged() {
        initRecyclerView();
        super.notifyDataSetChanged();
    }
    /**
     * Holders cache a page's ImageViews in the view's tag so a recycled page is rebound without
     * findViewById.
     */
    public static class ThreeImageHolder {
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;

    }

    public static class TwoImageHolder {
        ImageView firstImage;
        ImageView secondImage;

    }
    public static class SingleImageHolder {
        ImageView image;
    }

    public void setUseImageLoader(boolean b) {
        useImageLoader = b;
    }
    /**
     * Clears every flag, then sets the one at arrangeIndex, which must be below
     * selectedStates.size() or ArrayList.set throws IndexOutOfBoundsException. With 4 pages and
     * index 2, the list becomes false, false, true, false.
     */
    public void updateSelection(int arrangeIndex) {
        int size = selectedStates.size();
        for (int i = 0; i < size; i++) {
            selectedStates.set(i, false);
        }
        selectedStates.set(arrangeIndex,true);
        // Null until initRecyclerView has run.
        if(circleAdapter != null){
            circleAdapter.notifyDataSetChanged();
        }
    }
}
