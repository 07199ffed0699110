/*
 * A ViewPager whose swipe paging can be turned off through setScanScroll.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // When scrolling is disabled, it neither intercepts nor handles touches, so swipes cannot
        // change the page; setCurrentItem is not affected.
        if (scrollEnabled){
            return super.onInterceptTouchEvent(ev);
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled){
            return super.onTouchEvent(ev);
        }
        else {
            return false;
        }
    }

    public void setScanScroll(boolean enableScroll) {
        scrollEnabled = enableScroll;
    }
}
