/*
 * Shows up to eight menu exhibits, each as a large image and a title, and forwards a tapped row's
 * position to an OnItemClickListener. The row layout is chosen when a holder is created: one
 * layout for tablets, another for phones. On tablets each row is also resized during binding so
 * that eight rows share the screen width.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.MenuViewHolder> {
    /**
     * Starts empty so the adapter shows nothing until setExhibits supplies data.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();

    Context context;

    /**
     * Optional; while it is null, taps are ignored.
     */
    OnItemClickListener listener;

    /**
     * Only the position is passed on; the tapped view is not used.
     */
    private void dispatchClick(int pos, View convertView){
        if(listener != null) {
            listener.onItemClick(pos);
        }
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {

        final PhonePage.Exhibit exhibit = exhibits.get(position);


        // on tablets eight items share the screen width
        if(DisplayUtils.isTablet(AppContext.getContext())){
            float width = DisplayUtils.getScreenWidthPx();
            // 80 px is taken off the width first, then it is split eight ways: a 1680 px screen
            // gives (1680-80)/8 = 200 px per item, truncated by the int cast.
            float w = (width-80)/8;
            ViewGroup.LayoutParams layoutParems = holder.container.getLayoutParams();
            layoutParems.width = (int)w;
            holder.container.setLayoutParams(layoutParems);
        }


        ImageCacheManager.getInstance().displayImage(exhibit.getBigImage(),holder.image,CommonUtils.getImageOptions(AppContext.getContext())
        ,null);

        holder.title.setText(exhibit.getTitle());

        // The position is captured at bind time, and rebinding a recycled row replaces its earlier
        // listener.
        holder.itemView.setOnClickListener((View convertView) -> {
            dispatchClick(position,convertView);
        });



    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();

        // The layout is fixed when the holder is created, by whether the device counts as a
        // tablet.
        if(DisplayUtils.isTablet(AppContext.getContext())){

            View convertViewPad = LayoutInflater.from(context).inflate(R.layout.item_home_pad_menu, parent, false);
            MenuViewHolder holder = new MenuViewHolder(convertViewPad);

            return holder;

        }else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
            MenuViewHolder holder = new MenuViewHolder(convertView);
            return holder;
        }
    }

    /**
     * A null argument becomes an empty list; otherwise the caller's list is kept by reference and
     * every row is rebound.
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
        // Caps the menu at eight: with twelve exhibits only the first eight show, and a shorter
        // list shows in full.
        return Math.min(exhibits.size(),8);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder  {

        ImageView image;
        TextView title;
        LinearLayout container;

        public MenuViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv);
            container = itemView.findViewById(R.id.ll_home_item);
        }
    }



}
