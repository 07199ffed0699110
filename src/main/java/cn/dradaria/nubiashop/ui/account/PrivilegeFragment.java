/*
 * Pager page for one benefit: inflates privilege_fragment and sets its title text from the "title"
 * string argument. The argument bundle must be set, as PrivilegeDetailActivity's adapter does, or
 * getArguments() returns null.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;

public class PrivilegeFragment extends Fragment {
    private TextView titleView;

    private void bindTitle(View v) {
        String title = (String) getArguments().get("title");
        titleView = (TextView) v.findViewById(R.id.txt_title);
        titleView.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.privilege_fragment, container, false);
        bindTitle(v);
        return v;
    }
}
