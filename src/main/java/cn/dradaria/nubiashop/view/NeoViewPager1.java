/*
 * Replaces ViewPager's own touch handling: super.onTouchEvent is never called, so drags scroll the
 * content directly and no page snapping happens here. Movement since the last event is added to
 * the scroll offset, clamped to half the screen width either side.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class NeoViewPager1 extends ViewPager {

    private float screenWidth;
    private float lastX;

    public NeoViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int maxScrollX = (int) (screenWidth / 2.0f);
            int scrollX = getScrollX() + (int) (ev.getX() - lastX);
            // With a 1080px screen the limit is 540: scrollX 500 plus a 100px drag gives 600,
            // clamped to 540.
            scrollX = Math.min(maxScrollX, Math.max(-maxScrollX, scrollX));
            lastX = ev.getX();
            scrollTo(scrollX, getScrollY());
        }
        return true;
    }
}
