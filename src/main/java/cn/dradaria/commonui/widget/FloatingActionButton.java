/*
 * Image view drawn as a round floating button. Once, just before its first draw, it raises itself
 * by a translationZ taken from a dimension resource. It also gives itself an oval outline the size
 * of its bounds, which the platform uses to cast the elevation shadow.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.dradaria.commonui.R;

public class FloatingActionButton extends ImageView {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Setup waits for the pre-draw pass so it runs after the view is attached and laid out.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the setup runs only once; returning true
                // lets this first frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                initElevationAndOutline();
                return true;
            }
        });
    }

    private void initElevationAndOutline() {
        float translationZ = getResources().getDimensionPixelSize(
                R.dimen.fab_shader);
        setTranslationZ(translationZ);

        // use a circular outline matching the view bounds
        setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is rebuilt from the view's current size each time the outline is
                // queried, so it still matches after a resize.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }

        });
    }
}
