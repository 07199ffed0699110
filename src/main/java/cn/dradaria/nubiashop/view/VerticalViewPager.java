/*
 * Makes a ViewPager page vertically: each touch event is mirrored across the diagonal before the
 * horizontal pager sees it, and a page transformer cancels the sideways slide and moves each page
 * up or down instead.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // True draws the pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        // The edge glow is turned off, as the pager would draw it on the horizontal edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden; within range the X translation cancels the
            // pager's sideways offset and Y moves the page by position heights, e.g. position 0.5
            // shifts it half its height down.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the event's X and Y coordinates, scaled to the view's width and height.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Example: on a view 1000 wide and 2000 tall, a touch at (100, 500) becomes (250, 200).
        float width = getWidth();
        float height = getHeight();
        float newX = ev.getY() / height
                * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super
                .onInterceptTouchEvent(swapXY(ev));
        // The same event object then goes on to child views, so it is swapped back once the pager
        // has inspected it.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
