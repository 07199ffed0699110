/*
 * Abstract contextual action mode. Concrete subclasses supply the menu, title, subtitle, custom
 * view, inflater, invalidation and finishing, while this base stores only an arbitrary tag and a
 * title-optional flag. ActionModeCallback is the listener interface that receives the mode on
 * create, prepare, item-click and destroy events.
 */
package ui.actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {

    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);
        boolean onActionItemClicked(ActionMode mode, MenuItem item);
        void onDestroyActionMode(ActionMode mode);
        boolean onPrepareActionMode(ActionMode mode, Menu menu);
    }

    /**
     * Both values are only stored and returned by their own getters and setters; nothing else in
     * this class reads them.
     */
    private Object tag;
    private boolean titleOptional;

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract CharSequence getSubtitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean getTitleOptional() {
        return this.titleOptional;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public abstract MenuInflater getMenuInflater();

    public abstract boolean isUiFocusable();
}
