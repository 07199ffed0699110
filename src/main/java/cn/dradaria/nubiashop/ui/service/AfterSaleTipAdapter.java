/*
 * Displays after-sale tips in a RecyclerView. Each tip has a title, a description, an image
 * caption and an optional image loaded with Glide. Callers fill the package-visible tips list,
 * which starts empty, and getItemCount follows its size. onCreateViewHolder captures the parent's
 * context, and onBindViewHolder uses it for Glide. RecyclerView always creates a holder before
 * binding it, so the context is set by the time a bind runs.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.AfterSaleTipInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleTipAdapter extends RecyclerView.Adapter<AfterSaleTipAdapter.TipViewHolder> {
    /**
     * Package-visible and filled by callers. RecyclerView shows changes to it only after one of
     * the adapter's notify methods is called.
     */
    List<AfterSaleTipInfo> tips = new ArrayList<AfterSaleTipInfo>();
    Context context;

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        AfterSaleTipInfo info = tips.get(position);
        holder.descView.setText(info.desc);
        holder.titleView.setText(info.title);
        holder.imgDescView.setText(info.imgdesc);
        // The image is loaded only when a URL is present. With no URL the image view is
        // cleared.
        if (!TextUtils.isEmpty(info.img)) {
            Glide.with(context).load(info.img).into(holder.image);
        } else {
            // Holders are recycled. Clearing removes an image left by an earlier tip and cancels
            // any Glide load still pending into this view.
            Glide.with(context).clear(holder.image);
        }
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because onBindViewHolder has no parent from which to get a context for
        // Glide.
        context = parent.getContext();
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_after_sale_tip, parent, false));
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    /**
     * Looks up the four views once per holder, so binding only sets their content.
     */
    public static class TipViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView titleView;
        private TextView descView;
        private TextView imgDescView;

        public TipViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            image = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            imgDescView = (TextView) itemView.findViewById(R.id.tv_img_desc);
        }
    }
}
