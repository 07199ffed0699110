/*
 * Shows PhonePage.Exhibit tiles in a RecyclerView, each set to a width of a quarter of the screen
 * width in pixels after 80 px are taken off, with a title and a large image. The item layout is
 * chosen when each view is created: tablets get their own layout, and every other device gets a
 * second one, both read by the same holder. A tap on a tile sends the position it had when bound
 * to the OnItemClickListener, if one is set.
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

public class ZhiNengAdapter extends RecyclerView.Adapter<ZhiNengAdapter.ZhiNengViewHolder>{
    Context context;
    List<PhonePage.Exhibit> exhibits  = new ArrayList<>();
    OnItemClickListener listener;


    /**
     * Drops the click when no listener is set, and passes only the position on.
     */
    private void dispatchClick(int position, View v) {
        if (listener !=null){
            listener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(ZhiNengViewHolder holder, int position) {
        PhonePage.Exhibit exhibit = exhibits.get(position);
        holder.title.setText(exhibit.getTitle());
        float screenWidthPx = DisplayUtils.getScreenWidthPx();
        // On a 1080 px wide screen, each tile is (1080 - 80) / 4 = 250 px wide, and the int cast
        // drops any fraction.
        float itemWidth = (screenWidthPx -80)/4;
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width =(int) itemWidth;
        holder.container.setLayoutParams(layoutParams);
        ImageCacheManager.getInstance().displayImage(exhibit.getBigImage(), holder.image, CommonUtils.getImageOptions(AppContext.getContext()), null);

        // The lambda keeps the position from bind time, and setting a new one on each bind
        // replaces the old listener.
        holder.itemView.setOnClickListener(v -> dispatchClick(position,v));
    }

    @Override
    public ZhiNengViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       context = parent.getContext();
       // Both layouts have to provide the ids ll_zhineng, iv and tv, because the same holder looks
       // them up.
       if (DisplayUtils.isTablet(context)){
          return new ZhiNengViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_zhineng_pad,parent,false));
       }else {
           return new ZhiNengViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_zhineng1,parent,false));
       }

    }

    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        // Null becomes an empty list, so getItemCount always has a list to count.
        if (exhibits==null){
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    class ZhiNengViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        LinearLayout container;
        public ZhiNengViewHolder(View view) {
            super(view);
              container = (LinearLayout) view.findViewById(R.id.ll_zhineng);
             image = (ImageView) view.findViewById(R.id.iv);
             title = (TextView) view.findViewById(R.id.tv);
        }
    }
}
