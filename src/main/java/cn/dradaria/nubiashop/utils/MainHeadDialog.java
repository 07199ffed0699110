package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.GetHeadMenu;
import cn.dradaria.nubiashop.gson.main.GetHeadMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen menu of the page header: the shop's head menu from the server, one row per entry.
 * A row opens its page in the in-app browser; "×" or back closes the menu.
 */
public class MainHeadDialog extends DialogFragment {

    private final List<GetHeadMenuItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static MainHeadDialog getInstance() {
        return new MainHeadDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);

        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = items.get(position).getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("load_url", url);
                startActivity(intent);
                dismiss();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        loadMenu();
        return root;
    }

    private void loadMenu() {
        DataSourceProxy.getInstance().getHeadMenu(new ResponseCallback() {
            @Override
            public void onComplete(final Object data, String requestCode) {
                final Activity activity = getActivity();
                if (activity == null || !(data instanceof GetHeadMenu)) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GetHeadMenuItem> result = ((GetHeadMenu) data).getResult();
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
                LogUtils.warnWithTag("MainHeadDialog", "head menu: " + requestCode);
            }
        });
    }
}
