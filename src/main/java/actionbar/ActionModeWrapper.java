/*
 * Adapts an ActionMode to an ActionBarContextView: title, subtitle and custom view go to that
 * view, while menu events go to the supplied ActionModeCallback. The wrapper registers itself as
 * its MenuBuilder's callback. Item clicks therefore reach onActionItemClicked. A menu mode change
 * re-runs onPrepareActionMode through invalidate before the overflow menu is shown. Only the first
 * finish call does any work.
 */
package actionbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.dradaria.commonui.actionbar.internal.view.menu.MenuBuilder;
import cn.dradaria.commonui.actionbar.internal.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

import ui.actionmode.ActionMode;

public class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    private Context context;
    private ActionBarContextView contextView;
    private ActionMode.ActionModeCallback callback;
    /**
     * Set by the first finish call, so onDestroyActionMode runs at most once per wrapper.
     */
    private boolean finished;
    private MenuBuilder menu;
    /**
     * Taken from the isFloating constructor argument and only reported back through isUiFocusable.
     */
    private boolean focusable;

    /**
     * A weak reference, so the wrapper alone does not keep the custom view alive, and
     * getCustomView can return null once the view is collected.
     */
    private WeakReference<View> customViewRef;

    public ActionModeWrapper(Context context, ActionBarContextView contextView, ActionMode.ActionModeCallback callback,
                             boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        this.focusable = isFloating;
        this.menu = new MenuBuilder(context).setDefaultShowAsAction(1);
        // Registering the wrapper routes menu clicks and mode changes into onMenuItemSelected and
        // onMenuModeChange below.
        this.menu.setCallback(this);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // The callback prepares the menu first, so the overflow menu shows the updated items.
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }

        // The flag is set before notifying, so a finish call made from inside onDestroyActionMode
        // returns early.
        finished = true;
        contextView.sendAccessibilityEvent(32);
        callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }


    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is made on every call, bound to the wrapper's context.
        return new MenuInflater(context);
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }


    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Re-runs the callback's prepare step on the same menu, letting it add, remove or change
        // items.
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isUiFocusable() {
        return focusable;
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Passing null clears the reference as well, so getCustomView then returns null.
        customViewRef = (view != null) ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // The resource id is resolved through the context, and the text goes to the CharSequence
        // overload.
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        // The base class keeps its own flag, and the context view is then told too.
        super.setTitleOptional(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }
}
