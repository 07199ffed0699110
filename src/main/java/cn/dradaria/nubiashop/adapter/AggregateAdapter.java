/*
 * RecyclerView adapter that shows one exhibit image per row, loaded with Glide. Tapping a row
 * opens WebActivity on the item's link when it has one. Every tap also posts an evt_exhibit_click
 * event through AnalyticsHelper with the position id, the row index and a view label derived from
 * positionId. updateItems swaps the list and redraws every row.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.ExhibitInfo;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class AggregateAdapter extends RecyclerView.Adapter<AggregateAdapter.ViewHolder> {
    private List<ExhibitInfo.ExhibitItem> items;
    private Context context;
    /**
     * Decides the attr_view label in click events and is also sent unchanged as attr_position_id.
     */
    private String positionId = "";

    public AggregateAdapter(Context context, List<ExhibitInfo.ExhibitItem> items, String positionId) {
        this.items = items;
        this.context = context;
        this.positionId = positionId;
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {  // 绑定数据显示到Item上
        // The placeholder stays until Glide has loaded the image into the recycled ImageView.
        Glide.with(context).load(items.get(position).getImage()).placeholder(R.drawable.img_loading).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A null or empty link skips navigation only; the analytics event below is still
                // sent.
                if (!TextUtils.isEmpty(items.get(position).getLink())) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("load_url", items.get(position).getLink());
                    context.startActivity(intent);
                }

                HashMap<String, String> metaData = new HashMap<String, String>();
                // Both phone and accessories banners of a line share one label. For example,
                // "position_red_accessories_banner" gives phone_red. Any other id leaves attr_view
                // out of the map.
                switch (positionId) {
                    case "position_z_phone_banner":
                    case "position_z_accessories_banner":
                        metaData.put("attr_view", "phone_z");
                        break;
                    case "position_red_phone_banner":
                    case "position_red_accessories_banner":
                        metaData.put("attr_view", "phone_red");
                        break;
                    case "position_intelligence_banner":
                        metaData.put("attr_view", "intelligence");
                        break;
                    default:
                        break;
                }
                metaData.put("attr_position_id", positionId);
                // The zero-based position captured when the row was bound, sent as a decimal
                // string.
                metaData.put("attr_index", position + "");

                AnalyticsHelper.trackEvent(context, "evt_exhibit_click", metaData);
            }
        });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  // 创建ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aggregate_item_one, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list reference without copying it, and refreshes every row since no finer
     * change notice is given.
     */
    public void updateItems(List<ExhibitInfo.ExhibitItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {  // 定义ViewHolder
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_item);
        }
    }
}
