/*
 * Shows category entries as grid cells, each with a name and an image loaded through
 * ImageCacheManager. The constructor stores the caller's list reference, so changes the caller
 * makes to it show up after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.CategoryInfoEntity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
    private List<CategoryInfoEntity> categories;
    private Context context;

    public CategoryGridAdapter(Context context, List<CategoryInfoEntity> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. getItem and getView are then never called.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated once per new cell. Recycled cells reuse the views cached in the holder.
            convertView = View.inflate(context, R.layout.category_sub_grid_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        CategoryInfoEntity categoryInfoEntity = categories.get(position);
        // A null entry skips binding, so the cell keeps the text and image of whatever entry the
        // recycled view showed before.
        if (categoryInfoEntity != null) {
            viewHolder.name.setText(categoryInfoEntity.obtainName());
            ImageCacheManager.getInstance().displayImage(categoryInfoEntity.obtainPicUrl(), viewHolder.icon, CommonUtils.getImageOptions(AppContext.getContext()));
        }
        return convertView;
    }


    /**
     * Filled once when a cell is inflated and read back from the view's tag on reuse.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout contentLayout;
    }
}
