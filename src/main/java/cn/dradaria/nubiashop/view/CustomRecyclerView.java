/*
 * A RecyclerView whose touch scrolling can be switched off with setScrollEnabled; scrolling starts
 * enabled.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView触摸滑动开关
 */
public class CustomRecyclerView extends RecyclerView {

    private boolean scrollEnabled = true;

    public CustomRecyclerView(Context context){
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled it returns false without calling RecyclerView's handler, so a drag does
        // not scroll the list and the touch stays unconsumed.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return scrollEnabled;
        }
    }

    public void setScrollEnabled(boolean enabled){
        scrollEnabled = enabled;
    }
}
