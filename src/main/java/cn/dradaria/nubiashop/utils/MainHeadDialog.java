/*
 * Lists the header menu entries fetched from the server in a full-screen list and turns a tapped
 * entry into an activity launch. onCreateView gives the list an empty adapter and then starts
 * loadMenu. The response fills items and the adapter together on the UI thread, so a list position
 * always names the same entry in items. open chooses the target page from the entry's tag, starts
 * it and closes the dialog.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.dradaria.nubiashop.AggregateNormalActivity;
import cn.dradaria.nubiashop.AggregateRedMagicActivity;
import cn.dradaria.nubiashop.AggregateWebActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.GetHeadMenu;
import cn.dradaria.nubiashop.gson.main.GetHeadMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen menu of the page header: the shop's head menu from the server, one row per entry.
 * A row opens its aggregate page; the close label or back closes the menu.
 */
public class MainHeadDialog extends DialogFragment {

    /**
     * Entries in the same order as the names in adapter, which holds only the display text; row n
     * of the list is items.get(n).
     */
    private final List<GetHeadMenuItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static MainHeadDialog getInstance() {
        return new MainHeadDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme without an action bar makes the menu cover the whole page.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_head_dialog, container, false);
        root.findViewById(R.id.head_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = (ListView) root.findViewById(R.id.head_menu_list);
        // This ArrayAdapter constructor places each name in item_main_head, whose root therefore
        // has to be a TextView.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_main_head);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for items because items and the adapter are refilled
                // together in one UI-thread run.
                open(items.get(position));
            }
        });
        // The request starts only after adapter exists, because the response writes into it.
        loadMenu();
        return root;
    }

    /**
     * A phone entry (tag "phone") opens the red-theme aggregate page and an accessory entry
     * ("access") the normal one, each with the page id that ends the entry's link as cate_id;
     * any other entry opens its link in the aggregate web page.
     */
    private void open(GetHeadMenuItem item) {
        String url = item.getUrl();
        // An entry without a link does nothing, and the menu stays open.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if ("phone".equals(item.getCateTag())) {
            intent = new Intent(getActivity(), AggregateRedMagicActivity.class);
            // The last path segment becomes the id; for a link whose path ends in /category/42,
            // cate_id is "42".
            intent.putExtra("cate_id", Uri.parse(url).getLastPathSegment());
        } else if ("access".equals(item.getCateTag())) {
            intent = new Intent(getActivity(), AggregateNormalActivity.class);
            intent.putExtra("cate_id", Uri.parse(url).getLastPathSegment());
        } else {
            intent = new Intent(getActivity(), AggregateWebActivity.class);
            intent.putExtra("load_url", url);
        }
        startActivity(intent);
        // Closing after the start means the menu is gone when the user comes back from the opened
        // page.
        dismiss();
    }

    private void loadMenu() {
        DataSourceProxy.getInstance().getHeadMenu(new ResponseCallback() {
            @Override
            public void onComplete(final Object data, String requestCode) {
                // getActivity() is null once the dialog has been detached, so a late response is
                // dropped instead of touching a dead view.
                final Activity activity = getActivity();
                // Any other response type is ignored, and the list stays as it was.
                if (activity == null || !(data instanceof GetHeadMenu)) {
                    return;
                }
                // The list is changed on the UI thread, because adapter.add notifies the ListView
                // of the new data.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GetHeadMenuItem> result = ((GetHeadMenu) data).getResult();
                        // Both lists are cleared before refilling, so a repeated response replaces
                        // the menu instead of appending to it; a null result leaves the menu
                        // empty.
                        items.clear();
                        adapter.clear();
                        if (result != null) {
                            for (GetHeadMenuItem item : result) {
                                items.add(item);
                                adapter.add(item.getName());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(AppException e, String requestCode) {
                // A failure is only logged; the menu stays empty, but the close label still works.
                LogUtils.warnWithTag("MainHeadDialog", "head menu: " + requestCode);
            }
        });
    }
}
