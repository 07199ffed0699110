/*
 * Fragment base adding a generic view lookup inside rootView and a UI-thread post that is skipped
 * when no host activity is attached.
 */
package cn.dradaria.nubiashop.ui;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment{

    public View rootView;

    @Nullable
    public <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }

        // The cast is unchecked, so a mismatched T surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) rootView.findViewById(id);
    }

    public void runOnUiThreadSafe(Runnable r) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(r);
    }
}
