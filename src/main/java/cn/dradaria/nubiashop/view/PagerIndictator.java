/*
 * Shows a centered row of dot images, one per page, and keeps one of them drawn as selected.
 * setDotCount rebuilds the row and marks the first dot. The listener from getChangeListener swaps
 * drawables between the previously and newly selected dots once the caller registers it on a
 * ViewPager. currentIndex is the state both share.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.R;

import java.util.ArrayList;
import java.util.List;

public class PagerIndictator extends LinearLayout {
    List<ImageView> dots = new ArrayList<ImageView>();
    int currentIndex = 0;
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Page changes are ignored until setDotCount has created dots.
            if(dots.size()==0)
                return;
            // Positions past the last dot are clamped: with 3 dots, page 5 marks dot 2.
            if(position>=dots.size()){
                position = dots.size()-1;
            }
            ImageView oldDot = dots.get(currentIndex);
            ImageView newDot = dots.get(position);
            oldDot.setImageResource(R.drawable.round_red);
            newDot.setImageResource(R.drawable.rect_red_dot);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    public PagerIndictator(Context context) {
        this(context,null);
    }

    public PagerIndictator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PagerIndictator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public PagerIndictator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init(){
        this.setGravity(Gravity.CENTER);
    }
    public void setDotCount(int count){
        removeAllViews();
        // The list is cleared and currentIndex reset together, so a stale index from a longer row
        // cannot point past the new dots in onPageSelected.
        dots.clear();
        // the first dot is shown as selected
        currentIndex = 0;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i != 0) {
                imageView.setImageResource(R.drawable.round_red);
                // A left padding of 6 raw pixels spaces each dot from the one before it.
                imageView.setPadding(6, 0, 0, 0);
            }else{
                imageView.setImageResource(R.drawable.rect_red_dot);
            }
            dots.add(imageView);
            addView(imageView);
        }
    }

    /**
     * Nothing here registers this listener; the caller must add it to the ViewPager for the dots
     * to follow page changes.
     */
    public ViewPager.OnPageChangeListener getChangeListener() {
        return changeListener;
    }
}
