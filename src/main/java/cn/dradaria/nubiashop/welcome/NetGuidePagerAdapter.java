/*
 * Pages the welcome ViewPager through guide images received from the server, one ImageView per
 * GuideImage. Each page inflates layout_welcome_net, which must have an ImageView root because of
 * the cast, and Glide loads the GuideImage URL into it. The view itself serves as the page key, so
 * isViewFromObject compares identity.
 */
package cn.dradaria.nubiashop.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.GuideImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NetGuidePagerAdapter extends PagerAdapter {
     Context context;
    List<GuideImage> images = new ArrayList<>();
    public NetGuidePagerAdapter(List<GuideImage> images) {
        // Keeps the caller's list in place of the empty default, so getCount follows that list's
        // size.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        final ImageView imageView = (ImageView)inflater.inflate(R.layout.layout_welcome_net, container, false);
        final String url = images.get(position).image;
        Glide.with(context).load(url).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
