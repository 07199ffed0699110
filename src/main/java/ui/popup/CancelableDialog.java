/*
 * Dialog that cancels itself when a single-finger tap lands outside its window. Every touch goes
 * through handleTouch, which records the down position and counts lifted pointers. On the final
 * release it cancels only if one pointer was lifted, movement stayed under popupDistance, the
 * dialog is cancelable, showing and set to cancel on outside touches, and the point lies beyond
 * the window plus the touch slop.
 */
package ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.dradaria.commonui.R;

import reflect.ReflectionUtils;

public class CancelableDialog extends Dialog {

    /**
     * Counts lifts in the current gesture and is reset on every ACTION_UP, so a value above 1
     * there means extra fingers were used.
     */
    private int tapCount = 0;
    private double downX = 0.0;
    private double downY = 0.0;
    /**
     * Largest allowed movement in pixels, on each axis, between down and up for a release to count
     * as a tap.
     */
    private int popupDistance;
    /**
     * Kept here so shouldCancel can read the value set through setCanceledOnTouchOutside.
     */
    private boolean canceledOnTouchOutside;

    public CancelableDialog(Context context, int theme) {
        super(context, theme);
        Resources res = context.getResources();
        popupDistance = res.getDimensionPixelSize(R.dimen.nubia_more_popup_distance);
    }

    /**
     * popupDistance is loaded by the two-argument constructor, which this one calls.
     */
    protected CancelableDialog(Context context, int theme, boolean flag) {
        this(context, theme);
    }

    private boolean isTouchOutside(Context context, MotionEvent event) {

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();

        // Coordinates are relative to the window. With a slop of 16 and a 400-pixel-wide decor
        // view, an x of -20 or 420 counts as outside, while -10 does not.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));

    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                this.tapCount++;
                break;
            }

            case MotionEvent.ACTION_UP: {

                // only a tap that stayed near its down position counts
                boolean withinDistance = ((Math.abs(((double) event.getRawX() - this.downX)) < popupDistance)
                        && (Math.abs(((double) event.getRawY() - this.downY)) < popupDistance));

                this.tapCount++;
                if (tapCount <= 1) {

                    boolean needCancel = true;
                    // Reads Dialog's mCancelable field by reflection; if the lookup yields null,
                    // the dialog is treated as cancelable.
                    Object object = ReflectionUtils.getFieldValue(this, "mCancelable");
                    if (object != null) {
                        needCancel = (Boolean) object;
                    }

                    if ((withinDistance) && (needCancel)
                            && isShowing()) {
                        if(shouldCancel(getContext(), event)) {
                            tapCount = 0;
                            cancel();
                            return true;
                        }
                    }
                }

                // Reached on every release that does not cancel, so the next gesture counts from
                // zero.
                tapCount = 0;

                break;

            }
            default:
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);

        this.canceledOnTouchOutside = cancel;
    }

    private boolean shouldCancel(Context context, MotionEvent event) {
        return (this.canceledOnTouchOutside)
                && (event.getAction() == MotionEvent.ACTION_UP)
                && (getWindow().getDecorView() != null) && (isTouchOutside(context, event));
    }


}
