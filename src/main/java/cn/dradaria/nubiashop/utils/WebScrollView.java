package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NestedScrollView whose interception of vertical moves is gated by two flags set by its owner.
 */
public class WebScrollView extends NestedScrollView {

  private boolean isWebViewOnBottom;
  private boolean isRecLayoutShow;

  public WebScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private float startY;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {

    final float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Each move is measured from the ACTION_DOWN point, not from the previous move.
        startY = y;
        break;
      case MotionEvent.ACTION_MOVE:
        // Upward moves are intercepted only when the web view is at its bottom,
        // downward moves only when the lower layout is shown.
        if ((y - startY) < 0) {
          if (!isWebViewOnBottom) {
            return false;
          }
        } else {
          if (!isRecLayoutShow) {
            return false;
          }
        }

        break;
    }
    // Returning false above leaves the gesture with the child. Other actions, and moves the flags
    // allow, fall through to NestedScrollView.
    return super.onInterceptTouchEvent(event);
  }

  /**
   * Whether downward moves may be intercepted.
   */
  public void setIsRecLayoutShow(boolean flag) {
    isRecLayoutShow = flag;
  }

  /**
   * Whether upward moves may be intercepted.
   */
  public void setIsWebViewOnBottom(boolean flag) {
    isWebViewOnBottom = flag;
  }
}
