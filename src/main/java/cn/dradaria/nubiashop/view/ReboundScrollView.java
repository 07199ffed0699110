/*
 * A ScrollView that tracks whether it is scrolled to the top or bottom. During a drag it hands the
 * touch back to its parent when the drag would push past either end, or when the content exactly
 * fits the view; otherwise it asks the parent not to intercept. The flags set in onScrollChanged
 * drive the decision in onTouchEvent.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView{
    private boolean atTop = true;
    private boolean atBottom = false;
    private float lastY;
    public ReboundScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        int scrollY = ReboundScrollView.this.getScrollY();
        int height = ReboundScrollView.this.getHeight();
        if(scrollY == 0){//滚动到顶
            atTop = true;
        }else if(scrollY + height - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()){//滚动到底
            atBottom = true;
            atTop = false;
            // Returns early so atBottom stays true; the top and middle cases fall through and
            // clear it.
            return;
        }else{
            atTop = false;
        }
        atBottom = false;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (getHeight() == getChildAt(0).getHeight() || (atTop && y > lastY) || (atBottom && y < lastY)) {
                    lastY = y;
                    //让父viewGroup处理touchEvent,不要拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                //不让父viewGroup处理touchEvent
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = y;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
