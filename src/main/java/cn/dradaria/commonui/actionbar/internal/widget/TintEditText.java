package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText that ViewInflater puts in place of the framework one. The platform tints it from the
 * theme's control colours.
 */
public class TintEditText extends EditText {

    public TintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
