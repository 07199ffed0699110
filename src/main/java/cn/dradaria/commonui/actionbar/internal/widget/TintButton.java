package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button that ViewInflater puts in place of the framework one. The platform tints it from the
 * theme's control colours.
 */
public class TintButton extends Button {

    public TintButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
