/*
 * Turns a PhonePage's entry list into list rows. setPhonePage stores the page and refreshes the
 * list, and the row count comes from getAllInfo. getView builds each row from the entry at its
 * position, loading its picture through the shared image cache and making a tap open WebActivity.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

/**
 * The rows RedMagicMainActivity makes of its phone page: type 1, the picture of a 1401/1402
 * exhibit; type 2, an information entry with its picture, title and subtitle. A tap on a row opens
 * its detail link. The rows look the same in either orientation.
 */
public class ExhibitAdapter extends BaseAdapter {

    private final Activity activity;

    private PhonePage phonePage;

    public ExhibitAdapter(Activity activity, String orientation) {
        this.activity = activity;
    }

    public void setPhonePage(PhonePage phonePage) {
        this.phonePage = phonePage;
        // Makes the attached list ask for getCount again and rebuild its rows from the new page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until a page is set, so no row is requested while phonePage is null.
        return phonePage == null ? 0 : phonePage.getAllInfo().size();
    }

    @Override
    public Object getItem(int pos) {
        return phonePage.getAllInfo().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so an id does not follow its entry across page changes.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        final PhonePage.Information info = phonePage.getAllInfo().get(pos);
        // A new row is inflated on every call and the passed view is not reused, so nothing from a
        // previous row carries over.
        view = LayoutInflater.from(activity).inflate(R.layout.main_adapter_view_one, parent, false);
        ImageCacheManager.getInstance().displayImage(info.getImage(), (ImageView) view.findViewById(R.id.image),
                CommonUtils.getImageOptions(AppContext.getContext()), null);
        // Type 1 rows fill only the picture, so their title and subtitle views keep the layout's
        // defaults.
        if (info.getType() == 2) {
            ((TextView) view.findViewById(R.id.title)).setText(info.getTitle());
            ((TextView) view.findViewById(R.id.subtitle)).setText(info.getSubTitle());
        }
        // The listener holds this row's own entry, so a tap opens that entry's link.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(activity, info.getDetailLink());
            }
        });
        return view;
    }
}
