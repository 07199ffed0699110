/*
 * Clips an ImageView's drawing to a rectangle whose two top corners are rounded and whose bottom
 * corners stay square, rebuilding the clip path from the current size on each draw.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.nubiashop.utils.DisplayUtils;

public class OvalBottomImageView extends ImageView {
    float radius = DisplayUtils.dpToPx(10f);
    /**
     * Pairs of x and y radii for the top-left, top-right, bottom-right and bottom-left corners, so
     * only the top two are rounded. Built once from radius at construction, so later changes to
     * radius do not reach it.
     */
    private float[] radii = {radius,radius,radius,radius,0,0,0,0};
    public OvalBottomImageView(Context context) {
        super(context);
    }

    public OvalBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    RectF bounds = new RectF(0,0,0,0);
    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0,0,w,h);
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        // The clip is set before super.onDraw so the image itself is drawn inside it.
        canvas.clipPath(path);
        super.onDraw(canvas);

    }
}
