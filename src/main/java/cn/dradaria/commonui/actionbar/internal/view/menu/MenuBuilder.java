/*
 * Adapts the support library's menu so that callers work with this subclass. setCallback wraps the
 * given Callback in a support-library callback that hands over MenuBuilder.this in place of the
 * menu argument it is given. setDefaultShowAsAction is overridden to return this type, so chained
 * calls keep it.
 */
package cn.dradaria.commonui.actionbar.internal.view.menu;

import android.content.Context;
import android.view.MenuItem;

/**
 * The menu of an action mode: the support library's MenuBuilder, reporting to a Callback that
 * receives this type.
 */
public class MenuBuilder extends android.support.v7.view.menu.MenuBuilder {

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }

    public MenuBuilder(Context context) {
        super(context);
    }

    @Override
    public MenuBuilder setDefaultShowAsAction(int defaultShowAsAction) {
        super.setDefaultShowAsAction(defaultShowAsAction);
        return this;
    }

    /**
     * The callback is captured by the wrapper, so a null callback fails only when the first
     * selection or mode change arrives, not here.
     */
    public void setCallback(final Callback callback) {
        super.setCallback(new android.support.v7.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(android.support.v7.view.menu.MenuBuilder menu, MenuItem item) {
                // Reports MenuBuilder.this, whatever menu the support library passes, so the
                // Callback always receives this type.
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(android.support.v7.view.menu.MenuBuilder menu) {
                callback.onMenuModeChange(MenuBuilder.this);
            }
        });
    }
}
