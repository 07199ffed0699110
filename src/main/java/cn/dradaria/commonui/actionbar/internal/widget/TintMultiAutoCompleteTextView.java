package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * The MultiAutoCompleteTextView that ViewInflater puts in place of the framework one. The platform tints it from the
 * theme's control colours.
 */
public class TintMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    public TintMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
