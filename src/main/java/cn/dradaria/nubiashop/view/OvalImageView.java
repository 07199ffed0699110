/*
 * Clips an ImageView's drawing to a rectangle with all four corners rounded by the same radius,
 * recomputed from the view size on every draw.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OvalImageView extends ImageView {
    /**
     * Raw pixels, used as both x and y radius of each corner, not scaled by screen density.
     */
    float radius = 30f;
    public OvalImageView(Context context) {
        super(context);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    RectF bounds = new RectF(0,0,0,0);
    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0,0,w,h);
        // Cleared on each draw so the reused path does not accumulate rectangles from earlier
        // frames.
        path.reset();
        path.addRoundRect(bounds, radius,radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);

    }
}
