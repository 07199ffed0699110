/*
 * Gives a ViewPager one page per PhonePage.Information, inflating a layout and loading the item's
 * image into it. items is package-visible and starts null, so it has to be assigned before the
 * pager asks for a count. Each page's view is also the key object for that page, and removal and
 * matching rely on that.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.List;

public class RmVideoPagerAdapter extends PagerAdapter{
    List<PhonePage.Information> items;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned as the key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context  = container.getContext();
        PhonePage.Information item = items.get(position);
         // The page is inflated without attaching it, then added to the container by hand below,
         // which the pager requires of instantiateItem.
         View itemView = LayoutInflater.from(context).inflate(R.layout.item_rm_home_video,container,false);
           ImageView id = itemView.findViewById(R.id.iv);
           ImageCacheManager.getInstance().displayImage(item.getImage(),id, CommonUtils.getImageOptions(AppContext.getContext()),null);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches by identity because the key object is the page view itself.
        return view==object;
    }
}
