/*
 * Shows at most eight information entries as cards half the screen wide, each with an image loaded
 * by Glide, a title and a subtitle, and reports taps by position to an optional listener. Callers
 * hand the list in through setItems, which rebinds every row and treats a null list as empty. Card
 * width comes from the screen width read once when the adapter is built.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.DisplayUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.ui2.OnItemClickListener;

public class InformationImgAdapter extends RecyclerView.Adapter<InformationImgAdapter.InfoViewHolder> {
    Context context;
    List<PhonePage.Information> items=new ArrayList<>();

    public void setItems(List<PhonePage.Information> items) {
        if(items==null){
            this.items=new ArrayList<>();
        }else{
            this.items = items;
        }
        notifyDataSetChanged();
    }

    OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This is read once at construction, so a later rotation or size change does not resize the
     * cards created afterwards.
     */
    float screenWidth=DisplayUtils.getScreenWidthPx();
    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_rm_home_video, parent, false);

        // The width is half the screen, truncated. For example, a 1081 px screen gives 540 px
        // cards, so two fit side by side. The height follows the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        InfoViewHolder holder=new InfoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, final int position) {
        final PhonePage.Information information=items.get(position);
        Glide.with(AppContext.getContext()).load(information.getImage()).into(holder.image);
        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener((v)->dispatchItemClick(position, v));
        holder.title.setText(information.getTitle());
        holder.subtitle.setText(information.getSubTitle());
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            holder.title.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    private void dispatchItemClick(int pos, View v){
        if(listener!=null)
            listener.onItemClick(pos);
    }

    @Override
    public int getItemCount() {
        // The row count is capped at eight: a list of 12 shows 8, and a list of 3 shows 3.
        return Math.min(items.size(),8);
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title,subtitle;

        public InfoViewHolder(View view) {
            super(view);
            image=view.findViewById(R.id.iv);
            title=view.findViewById(R.id.tv1);
            subtitle=view.findViewById(R.id.tv2);
        }
    }
}
