/*
 * Shows a list of image URLs as a RecyclerView of pictures, where a tap on any image calls one
 * listener that gets no position. setImages swaps in a new list, turning null into an empty one,
 * and redraws. The listener field is read on each click, so it can be set before or after rows are
 * bound.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class OrderImageAdapter extends RecyclerView.Adapter<OrderImageAdapter.ImageViewHolder> {

    List<String> images = new ArrayList<>();
    public OnImageClickListener clickListener;
    /**
     * Filled from the parent in onCreateViewHolder, not from the constructor.
     */
    Context context;

    public interface OnImageClickListener {
        void onImageClick();
    }

    /**
     * The context argument is not stored here.
     */
    public OrderImageAdapter(Context context) {
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String image = images.get(position);
        // An empty URL skips the load and leaves the ImageView as it is.
        if (!TextUtils.isEmpty(image)) {
            ImageCacheManager.getInstance().displayImage(image, holder.image, CommonUtils.getImageOptions(AppContext.getContext()));
        }
        // A new listener is set on each bind and replaces the earlier one. It checks clickListener
        // at click time, so taps do nothing until one is set.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onImageClick();
                }
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_img, parent, false));
    }

    public void setImages(List<String> images) {
        // Null becomes an empty list, so getItemCount always has a list to measure.
        if (images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images = images;
        }
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.phone_image1);

        }
    }
}
