/*
 * Shows up to eight hot-sale exhibits, each with image, title, subtitle and a price prefixed by
 * the ￥ sign, and forwards a tapped row's position to an OnItemClickListener. setExhibits swaps in
 * a new list and rebinds every row.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

import app.ui2.OnItemClickListener;

public class HotSalesAdapter extends RecyclerView.Adapter<HotSalesAdapter.SalesViewHolder> {
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();

    Context context;

    OnItemClickListener listener;
    public HotSalesAdapter(){
        DisplayUtils.getScreenWidthDp();

    }

    /**
     * Only the position reaches the listener; nothing happens while no listener is set.
     */
    private void dispatchClick(int pos, View convertView){
        if(listener != null) {
            listener.onItemClick(pos);
        }
    }

    @Override
    public void onBindViewHolder(SalesViewHolder holder, final int position) {

        final PhonePage.Exhibit exhibit = exhibits.get(position);

        // The image goes through the shared ImageCacheManager with the common display options; the
        // final argument is passed as null.
        ImageCacheManager.getInstance().displayImage(exhibit.getBigImage(),holder.image,CommonUtils.getImageOptions(AppContext.getContext()),
        null);

        // The position is captured at bind time, and rebinding replaces the earlier listener on a
        // recycled row.
        holder.itemView.setOnClickListener(v -> {
            dispatchClick(position, v);
        });


        holder.name.setText(exhibit.getTitle());
        holder.subtitle.setText(exhibit.getSubTitle());

        // The price is inserted through %s, so a price of 1999 is shown as "￥1999".
        holder.price.setText(String.format("￥%s",exhibit.getPrice()));

    }

    @Override
    public SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_main_hot_salces, parent, false);
        SalesViewHolder holder = new SalesViewHolder(convertView);

        return holder;
    }

    /**
     * A null argument becomes an empty list; otherwise the list is kept by reference.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if(exhibits == null){
            this.exhibits = new ArrayList<>();
        }else {
            this.exhibits = exhibits;
        }

        notifyDataSetChanged();

    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Caps the list at eight rows, so extra exhibits are never shown.
        return Math.min(exhibits.size(),8);
    }

    /**
     * Caches the four views looked up once per inflated row.
     */
    class SalesViewHolder extends RecyclerView.ViewHolder  {

        ImageView image;
        TextView name;
        TextView subtitle;
        TextView price;

        public SalesViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            subtitle = (TextView) itemView.findViewById(R.id.tv_detail);
            price = (TextView) itemView.findViewById(R.id.tv_price);

        }
    }


}
