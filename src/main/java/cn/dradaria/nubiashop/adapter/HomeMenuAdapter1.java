/*
 * Shows up to ten menu exhibits, each as a Glide-loaded image and a title, in one of three
 * layouts: tablet vertical, tablet horizontal or phone. In tablet horizontal mode each row's width
 * is set so ten fit across the screen. A tap on an exhibit that has a subtitle posts that subtitle
 * on the event bus; otherwise the position goes to the OnItemClickListener. Both click paths need
 * a listener to be set. The vertical flag is read when holders are created and when rows are
 * bound, so it should be set before the adapter builds its rows.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.ui2.OnItemClickListener;

public class HomeMenuAdapter1 extends RecyclerView.Adapter<HomeMenuAdapter1.Menu1ViewHolder> {
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();

    Context context;

    OnItemClickListener listener;

    /**
     * Defaults to true; only tablets use it, to pick a layout and to decide whether rows are
     * resized.
     */
    public boolean vertical = true;

    /**
     * With no listener set, a tap does nothing, even for an exhibit with a subtitle.
     */
    private void dispatchClick(PhonePage.Exhibit exhibit , int pos, View convertView){
        if(listener != null) {
            // a subtitle is posted as an event instead of the normal item click
            if(exhibit != null && !TextUtils.isEmpty(exhibit.getSubTitle())) {
                // The subtitle is sent as event 6 in place of the normal item click.
                EventBusUtils.post(6, exhibit.getSubTitle());
            }else {
                listener.onItemClick(pos);
            }
        }
    }

    @Override
    public void onBindViewHolder(Menu1ViewHolder holder, final int position) {

        final PhonePage.Exhibit exhibit = exhibits.get(position);

        if(DisplayUtils.isTablet(AppContext.getContext()) && !vertical){

            float width = DisplayUtils.getScreenWidthPx();
            // Example: a 1680 px screen gives (1680-80)/10 = 160 px per item, truncated by the int
            // cast.
            float w = (width-80)/10;
            ViewGroup.LayoutParams layoutParems = holder.container.getLayoutParams();
            layoutParems.width = (int)w;
            holder.container.setLayoutParams(layoutParems);

        }

        // An empty image URL loads nothing, so the view is cleared of any earlier image.
        if(!TextUtils.isEmpty(exhibit.getBigImage())) {

            Glide.with(AppContext.getContext()).load(exhibit.getBigImage()).into(holder.image);
        }else {
            Glide.with(AppContext.getContext()).load((String) null).into(holder.image);
        }

        holder.title.setText(exhibit.getTitle());

        // The captured exhibit and position replace any listener the recycled row had before.
        holder.itemView.setOnClickListener((View convertView) -> {
            dispatchClick(exhibit,position,convertView);
        });



    }

    @Override
    public Menu1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        // On tablets the layout depends on vertical; phones always use the same layout whatever
        // the flag says.
        if(DisplayUtils.isTablet(AppContext.getContext())){
            if(vertical){
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu1_pad_shu, parent, false);
                Menu1ViewHolder holder = new Menu1ViewHolder(convertView);
                return holder;
            }else {
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu1_pad_h, parent, false);
                Menu1ViewHolder holder = new Menu1ViewHolder(convertView);
                return holder;
            }
        }else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu1, parent, false);
            Menu1ViewHolder holder = new Menu1ViewHolder(convertView);
            return holder;
        }


    }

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

    /**
     * Does not notify the adapter, so rows already created keep their layout until they are
     * recreated.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public int getItemCount() {
        // Caps the menu at ten: with fifteen exhibits only the first ten appear.
        return Math.min(exhibits.size(),10);
    }

    /**
     * Caches the image, title and container looked up once per inflated row.
     */
    class Menu1ViewHolder extends RecyclerView.ViewHolder  {

        ImageView image;
        TextView title;
        LinearLayout container;

        public Menu1ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv);
            container = itemView.findViewById(R.id.ll_home_item);




        }
    }


}
