/*
 * Feeds banner images to a looping ViewPager through BaseLoopPagerAdapter and keeps a row of
 * indicator dots in a separate container in step with it. setBanners copies the new list and calls
 * notifyDataSetChanged, which is overridden to rebuild the dots before the superclass notifies.
 * getView binds each banner's image and a click handler that opens its detail and logs an
 * analytics event. onRealPageSelected moves the activated state from the previously selected dot
 * to the new one. The bean list, the dots and currentPosition all use the same banner indices.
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
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {
	
	/**
	 * Owned by the adapter, because setBanners copies into it; later edits to the caller's list
	 * have no effect.
	 */
	private final List<ChoicenessBean> banners;
	private Context context;

	private final ViewGroup indicatorContainer;

	public LoopViewPagerAdapter (Context context, ViewPager viewPager, ViewGroup indicatorContainer) {
		super(viewPager);
		this.context = context;
		this.indicatorContainer = indicatorContainer;
		this.banners = new ArrayList<ChoicenessBean>();
	}

	private void updateIndicators(){
		// Dots are only rebuilt when the count changes. With one banner no dots are built; with
		// none the pager keeps its old pages, so the dots stay too.
		if (banners.isEmpty() || indicatorContainer.getChildCount() == banners.size()) return;
		indicatorContainer.removeAllViews();
		if (banners.size() <= 1) return;

		Resources res = indicatorContainer.getResources();
		// The size and the left margin use the same 6dp dimension, so the dots sit one dot-width
		// apart.
		final int indicatorSize = res.getDimensionPixelOffset(R.dimen.ns_6_dp);
		final int indicatorSpacing = res.getDimensionPixelOffset(R.dimen.ns_6_dp);

		for (int i = 0; i < getRealCount(); i++) {
			ImageView imageView = new ImageView(indicatorContainer.getContext());
			// setAlpha(int) takes 0 to 255, so 180 draws the dots partly transparent.
			imageView.setAlpha(180);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
			params.setMargins(indicatorSpacing,0,0,0);
			params.gravity = Gravity.CENTER;
			imageView.setLayoutParams(params);
			imageView.setImageDrawable(res.getDrawable(R.drawable.selector_indicator));
			indicatorContainer.addView(imageView);
		}
	}


	/**
	 * Index of the dot activated last; it starts at 0.
	 */
	private int currentPosition ;
	
	@Override
	public int getRealCount() {
		return banners.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views keep their ViewHolder in the tag, so the image view is not looked up
		// again.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.robot_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so it always refers to the position shown now
		// and not the one the view was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exceptions from opening the detail are ignored, so the analytics event below is
				// still sent.
				try {
					banners.get(position).showDetailNoTitle(context);
				} catch (Exception e) {
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("key_banner_click", "banner_click");
				map.put("active_id", banners.get(position).getId());
				AnalyticsHelper.trackEvent(AppContext.getContext(), "banner_click", map);
			}
		});
		final ChoicenessBean bean = banners.get(position);
		ImageCacheManager.getInstance().displayImage(bean.getImage(), holder.image, CommonUtils.getImageOptions(AppContext.getContext()),null);
		return convertView;
	}

	@Override
	public void onRealPageSelected(int position) {
		// setActivated exists only from Honeycomb (API 11), so older devices get no dot highlight,
		// though currentPosition is still updated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View previous = indicatorContainer.getChildAt(currentPosition);
			if (previous != null) previous.setActivated(false);
			indicatorContainer.getChildAt(position).setActivated(true);
		}
		currentPosition = position;
	}

	@Override
	public ChoicenessBean getItem(int position) {
		return banners.get(position);
	}

	public void setBanners(List<ChoicenessBean> banners){
		this.banners.clear();
		this.banners.addAll(banners);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The dots are updated before the superclass notifies, so by then they already match the
		// new banner count.
		updateIndicators();
		super.notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView image;
	}

}
