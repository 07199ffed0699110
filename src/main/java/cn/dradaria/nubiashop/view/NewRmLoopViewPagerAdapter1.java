/*
 * Feeds a looping pager with pages built from a list of Exhibit items, showing one, two or three
 * images per page depending on displayType, plus a row of indicator dots in a caller-supplied
 * container. setExhibits replaces the list and calls notifyDataSetChanged, which then rebuilds the
 * dots when their count no longer matches getRealCount. getView maps a page position to exhibit
 * indexes, loads each image with a big-then-small fallback and wires clicks to the listener.
 * onRealPageSelected moves the activated state between dots and remembers the selected page in
 * selectedPosition.
 */
package cn.dradaria.nubiashop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui2.OnItemClickListener;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.utils.AppUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class NewRmLoopViewPagerAdapter1 extends BaseLoopPagerAdapter {

    /**
     * Selects images per page: 1 and 3 mean one and three, other values use the two-image layout;
     * getRealCount and getView read it on every call, so a change only affects later calls.
     */
    public int displayType = 1;
    /**
     * Optional; every click handler checks it for null before forwarding.
     */
    OnItemClickListener itemClickListener;
    /**
     * Owned copy of the caller's items; being final, it is refilled by setExhibits rather than
     * replaced.
     */
    private final List<Exhibit> exhibits;
    /**
     * Page whose dot is currently activated; starts at 0 and is updated by onRealPageSelected.
     */
    private int selectedPosition;
    private Context context;
    /**
     * Receives one ImageView dot per real page; updateIndicators clears and refills it.
     */
    private final ViewGroup indicatorContainer;
    /**
     * -1 means inflate the built-in layout for the current displayType; any other value is used
     * for every type, and that layout must contain the robot_imageview ids the holders look up.
     */
    private int itemLayoutId = -1;
    /**
     * Gates the banner_click analytics event sent from single-image pages.
     */
    private boolean reportEnabled = true;


    /**
     * follow is handed to the base adapter; exhibits starts empty, so no dots exist until
     * setExhibits is called.
     */
    public NewRmLoopViewPagerAdapter1(Context context, int displayType, ViewPager follow, ViewGroup indicatorContainer) {
        super(follow);
        this.context = context;
        this.indicatorContainer = indicatorContainer;
        exhibits = new ArrayList<Exhibit>();
        this.displayType = displayType;
    }

    /**
     * Rebuilds the dots only when the child count differs from the page count.
     */
    private void updateIndicators() {
        // Equal counts mean the dots already match, so nothing is rebuilt.
        if (indicatorContainer.getChildCount() == getRealCount()) {
            return;
        }
        // With zero or one exhibit the method returns before removeAllViews, leaving the container
        // as it was.
        if (exhibits.size() <= 1) {
            return;
        }
        indicatorContainer.removeAllViews();
        Resources res = indicatorContainer.getResources();
        // Dot size and left margin both come from ns_6_dp; each dot gets only a left margin, so
        // there is also a gap before the first dot.
        int indicatorSize = res.getDimensionPixelOffset(R.dimen.ns_6_dp);
        int indicatorMargin = res.getDimensionPixelOffset(R.dimen.ns_6_dp);
        for (int i = 0; i < getRealCount(); i++) {
            ImageView iv = new ImageView(indicatorContainer.getContext());
            // setAlpha(int) takes 0 to 255, so each dot draws partly transparent.
            iv.setAlpha(180);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    indicatorSize, indicatorSize);
            layoutParams.setMargins(indicatorMargin, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            iv.setLayoutParams(layoutParams);
            // onRealPageSelected later switches the activated state of these views.
            iv.setImageDrawable(res.getDrawable(R.drawable.selector_indicator));
            indicatorContainer.addView(iv);
        }
    }

    @Override
    public int getRealCount() {
        if (displayType == 1) {
            return exhibits.size();
        } else if (displayType == 2) {
            return exhibits.size() / 2;
        } else {
            return exhibits.size() / 3;
        }

    }

    /**
     * Caches the ImageView of a page view in its tag; a recycled view is cast to the holder for
     * the current displayType, so it must have been built for that same type.
     */
    public static class OneImageHolder {
        ImageView image;
    }

    public static class TwoImageHolder {
        ImageView image1;
        ImageView image2;
    }

    public static class ThreeImageHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    /**
     * position is a page index; type 1 uses it directly as an exhibit index, types 2 and 3 expand
     * it to position*2+k and position*3+k.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        new StringBuilder().append("getView: isReport is:").append(reportEnabled);
        if (displayType == 1) {
            OneImageHolder oneImageHolder = null;
            // A view is inflated and given a holder tag only when nothing is recycled; otherwise
            // the tag is reused and findViewById is not repeated.
            if (convertView == null) {
                if (itemLayoutId == -1) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_item_new, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                }
                oneImageHolder = new OneImageHolder();
                oneImageHolder.image = (ImageView) convertView.findViewById(R.id.robot_imageview);
                convertView.setTag(oneImageHolder);
            } else {
                oneImageHolder = (OneImageHolder) convertView.getTag();
            }
            // The listener is set on every bind, replacing the one from the view's previous
            // position, so clicks report the position of this call.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (reportEnabled) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("key_banner_click", "banner_click");
                        // active_id carries the page position as a string, e.g. "2" for the third
                        // page.
                        params.put("active_id", String.valueOf(position));
                        AnalyticsHelper.trackEvent(AppContext.getContext(), "banner_click", params);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            Exhibit exhibit = exhibits.get(position);
            // The big image is preferred and the small one is the fallback; with both empty
            // nothing is loaded into the ImageView here.
            if (TextUtils.isEmpty(exhibit.getBigImage())) {
                if (TextUtils.isEmpty(exhibit.getSmallImage())) {
                    return convertView;
                } else {
                    AppUtils.loadRoundedImage(context, exhibit.getSmallImage() , oneImageHolder.image);
                }
            } else {
                AppUtils.loadRoundedImage(context, exhibit.getBigImage() , oneImageHolder.image);

            }
        } else if (displayType == 3) {
            ThreeImageHolder threeImageHolder = null;
            if (convertView == null) {
                if (itemLayoutId == -1) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_new_item3, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                }
                threeImageHolder = new ThreeImageHolder();
                threeImageHolder.image1 = (ImageView) convertView.findViewById(R.id.robot_imageview);
                threeImageHolder.image2 = (ImageView) convertView.findViewById(R.id.robot_imageview1);
                threeImageHolder.image3 = (ImageView) convertView.findViewById(R.id.robot_imageview2);
                convertView.setTag(threeImageHolder);
            } else {
                threeImageHolder = (ThreeImageHolder) convertView.getTag();
            }
            // Each of the three image views forwards its own flat exhibit index: on page 2 they
            // report 6, 7 and 8.
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview onClick onPageScrolled: position is:").append(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position * 3 + 0);
                    }
                }
            });

            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview1 onClick onPageScrolled: position is:").append(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position * 3 + 1);
                    }
                }
            });

            convertView.findViewById(R.id.robot_imageview2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview2 onClick onPageScrolled: position is:").append(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position * 3 + 2);
                    }
                }
            });
            // Flat indexes for this page's three slots; each is checked against total before get,
            // so a slot past the end of the list is left untouched and ArrayList.get is not asked
            // for it.
            int imageIndex = position * 3;
            int index2 = position * 3 + 1;
            int index3 = position * 3 + 2;
            int total = exhibits.size();
            Exhibit exhibit = null;
            if (total > imageIndex) {
                exhibit = exhibits.get(imageIndex);
                if (!reportEnabled) {
                    // reportEnabled is never cleared, so this path is not reached
                    Glide.with(context).load(exhibit.getBigImage());
                    throw new NullPointerException();
                } else {
                    // The same big-then-small fallback as the single-image page, applied per slot.
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getBigImage(), threeImageHolder.image1);
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getSmallImage(), threeImageHolder.image1);
                    }
                }
            }
            if (total > index2) {
                exhibit = exhibits.get(index2);
                if (!reportEnabled) {
                    Glide.with(context).load(exhibit.getBigImage());
                    throw new NullPointerException();
                } else {
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getBigImage(), threeImageHolder.image2);
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getSmallImage(), threeImageHolder.image2);
                    }
                }
            }
            if (total > index3) {
                exhibit = exhibits.get(index3);
                if (!reportEnabled) {
                    Glide.with(context).load(exhibit.getBigImage());
                    throw new NullPointerException();
                } else {
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getBigImage(), threeImageHolder.image3);
                    } else {
                        if (TextUtils.isEmpty(exhibit.getSmallImage())) {
                            return convertView;
                        } else {
                            AppUtils.loadRoundedImage(context, exhibit.getSmallImage(), threeImageHolder.image3);
                        }
                    }
                }
            }
        } else {
            // Two-image branch, reached for displayType 2 and any value other than 1 or 3.
            TwoImageHolder twoImageHolder = null;
            if (convertView == null) {
                if (itemLayoutId == -1) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_new_item2, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                }
                twoImageHolder = new TwoImageHolder();
                twoImageHolder.image1 = (ImageView) convertView.findViewById(R.id.robot_imageview);
                twoImageHolder.image2 = (ImageView) convertView.findViewById(R.id.robot_imageview1);
                convertView.setTag(twoImageHolder);
            } else {
                twoImageHolder = (TwoImageHolder) convertView.getTag();
            }
            // Clicks forward flat indexes: page 1 reports 2 for the first image and 3 for the
            // second.
            convertView.findViewById(R.id.robot_imageview).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview onClick onPageScrolled: position is:").append(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position * 2 + 0);
                    }
                }
            });

            convertView.findViewById(R.id.robot_imageview1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new StringBuilder().append("robot_imageview1 onClick onPageScrolled: position is:").append(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position * 2 + 1);
                    }
                }
            });
            // Page 1 maps to exhibits 2 and 3; a slot whose index is not below total is skipped.
            int imageIndex = position * 2;
            int index2 = position * 2 + 1;
            int total = exhibits.size();
            Exhibit exhibit = null;
            if (total > imageIndex) {
                exhibit = exhibits.get(imageIndex);
                if (!reportEnabled) {
                    // reportEnabled is never cleared, so this path is not reached
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        exhibit.getBigImage();
                        throw new NullPointerException();
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        exhibit.getSmallImage();
                        throw new NullPointerException();
                    }

                } else {
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getBigImage(), twoImageHolder.image1);
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getSmallImage(), twoImageHolder.image1);
                    }
                }
            }
            if (total > index2) {
                exhibit = exhibits.get(index2);
                if (!reportEnabled) {
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        exhibit.getBigImage();
                        throw new NullPointerException();
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        exhibit.getSmallImage();
                        throw new NullPointerException();
                    }
                } else {
                    // The second slot uses the same fallback; with both URLs empty it returns
                    // convertView directly.
                    if (!TextUtils.isEmpty(exhibit.getBigImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getBigImage(), twoImageHolder.image2);
                    } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
                        AppUtils.loadRoundedImage(context, exhibit.getSmallImage(), twoImageHolder.image2);
                    } else {
                        return convertView;
                    }
                }
            }
        }
        return convertView;
    }


    @SuppressLint("NewApi")
    @Override
    public void onRealPageSelected(int position) {
        // setActivated exists only from Honeycomb, so on older releases the dots are not toggled,
        // but selectedPosition is still recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A missing dot at either index is skipped. The previous dot is cleared before
            // the new one is set, so exactly one stays activated.
            View previous = indicatorContainer.getChildAt(selectedPosition);
            if (previous != null) {
                previous.setActivated(false);
            }
            View current = indicatorContainer.getChildAt(position);
            if (current != null) {
                current.setActivated(true);
            }
        }
        // Stored after the toggle so the next call can clear this dot.
        selectedPosition = position;
    }

    /**
     * Indexes the raw exhibit list, not pages, so for type 2 or 3 the argument is an exhibit
     * index; ArrayList throws IndexOutOfBoundsException outside 0 to size-1.
     */
    @Override
    public Exhibit getItem(int position) {
        return exhibits.get(position);
    }

    /**
     * Copies the caller's items into the owned list, so later changes to the caller's list are not
     * seen; a null argument throws from addAll after clear has already emptied the list.
     */
    public void setExhibits(List<Exhibit> exhibits) {
        this.exhibits.clear();
        this.exhibits.addAll(exhibits);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Every data change, including the one from setExhibits, also rechecks the dots;
     * updateIndicators depends only on the exhibit list and displayType, so it can run after the
     * base refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateIndicators();
    }

}
