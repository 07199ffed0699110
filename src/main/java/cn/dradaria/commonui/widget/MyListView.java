/*
 * List view whose height spec is limited to a pixel maximum, read from a dimension resource,
 * before the standard ListView measuring runs. The width spec passes through unchanged.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.dradaria.commonui.R;

public class MyListView extends ListView {
    /**
     * Read in pixels while the instance is being created, after the superclass constructor has set
     * up the resources.
     */
    private float maxHeight = getResources().getDimensionPixelSize(
            R.dimen.nubia_character_list_view_max_height);

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every branch below overwrites this starting value, so only the size part of the spec
        // matters.
        int height = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The spec's size is capped at maxHeight and its mode is kept, e.g. 2000 with a 600 px cap
        // becomes 600. An unspecified mode becomes at-most maxHeight.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = (int) maxHeight;
            heightMode = MeasureSpec.AT_MOST;
        } else if (heightSize < maxHeight) {
            height = heightSize;
        } else {
            height = (int) maxHeight;
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, heightMode));
    }
}
