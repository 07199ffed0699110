package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The library's on/off switch.
 */
public class NubiaSwitch extends Switch {

    public NubiaSwitch(Context context) {
        super(context);
    }

    public NubiaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NubiaSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
