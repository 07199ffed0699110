/*
 * Lets a pager nested in another scrolling parent keep horizontal drags. Each touch is first
 * dispatched normally. The gesture's summed horizontal and vertical movement is tracked across
 * events, and once horizontal movement leads on a handled event, the parent is asked to stop
 * intercepting.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class NeoViewPager extends ViewPager {
    private float lastX;
    private float lastY;
    /**
     * Summed absolute movement since ACTION_DOWN, so back-and-forth motion adds up rather than
     * cancelling out.
     */
    private float totalDx;
    private float totalDy;

    public NeoViewPager(Context context) {
        super(context);
    }

    public NeoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);

        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y;
                float x;
                x = ev.getX();
                y = ev.getY();
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // After moves of (10,4) and (3,8), dx 13 exceeds dy 12, so intercept becomes true.
                intercept = totalDx > totalDy;
                break;
        }
        // The parent is only held off for events the pager itself consumed.
        if (result && intercept) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
        return result;
    }
}
