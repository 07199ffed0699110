package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bar an action mode shows its title, subtitle, custom view and menu in: the support
 * library's ActionBarContextView.
 */
public class ActionBarContextView extends android.support.v7.widget.ActionBarContextView {

    public ActionBarContextView(Context context) {
        super(context);
    }

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
