/*
 * Builds guide pages: newInstance packs a position into the fragment's arguments, and onCreateView
 * inflates one of two layouts, chosen by whether DisplayUtils reports a tablet.
 */
package cn.dradaria.nubiashop.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.DisplayUtils;

/**
 * One page of the first-run guide: the local guide page, in its tablet or phone layout.
 */
public class NavigationFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    /**
     * Arguments set here survive when the system re-creates the fragment, which plain constructor
     * fields would not.
     */
    public static NavigationFragment newInstance(int position) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout = DisplayUtils.isTablet(getContext()) ? R.layout.layout_pad_welcome_1
                : R.layout.layout_new_welcome_1;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layout, container, false);
    }
}
