package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The Spinner that ViewInflater puts in place of the framework one. The platform tints it from the
 * theme's control colours.
 */
public class TintSpinner extends Spinner {

    public TintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
