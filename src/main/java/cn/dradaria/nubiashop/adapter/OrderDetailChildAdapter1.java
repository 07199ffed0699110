/*
 * Shows an order's Merchandise list as RecyclerView rows, each with a picture, a name without its
 * bracketed part, a feature line, a bracketed label and a count. setMerchandises swaps the list
 * and redraws all rows. onBindViewHolder reads the showFeature and giftMode flags at bind time,
 * and setShowFeature does not redraw, so a change to either flag shows only after the rows are
 * bound again. Only the first row shows the label and only the last row hides its divider, so all
 * rows read as one group.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;

public class OrderDetailChildAdapter1 extends RecyclerView.Adapter<OrderDetailChildAdapter1.OrderDetailChildViewHolder> {
    public Context context;
    Context inflaterContext;
    /**
     * When true, the feature line shows the item's own feature text; when false, it is built from
     * the bracketed part of the name.
     */
    public boolean showFeature;
    /**
     * Picks which string resource fills the label: tx_zp when true, tx_tz when false.
     */
    public boolean giftMode;

    /**
     * The caller's list is held as given, not copied, so later edits to it show up on the next
     * rebind.
     */
    ArrayList<Merchandise> merchandises = new ArrayList<>();

    public OrderDetailChildAdapter1(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(OrderDetailChildViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Merchandise merchandise = merchandises.get(position);
        if (null == merchandise || null == context) {
            return;
        }
        // The image is cleared when the item has no picture, because holders are reused and would
        // otherwise keep the picture of an earlier item.
        String phoneImg = merchandise.getPic();
        if (!TextUtils.isEmpty(phoneImg)) {
            ImageCacheManager.getInstance().displayImage(phoneImg, holder.image, CommonUtils.getImageOptions(AppContext.getContext()));
        } else {
            holder.image.setImageDrawable(null);
        }
        // With showFeature off, the feature line shows only the bracketed part of the name. When
        // the name has no bracketed part, the feature text is cleared.
        if (showFeature) {
            holder.feature.setText(merchandise.getFeature());
        } else {
            if (!CommonUtils.extractBracketContent(merchandise.getName()).equals(merchandise.getName())) {
                holder.feature.setText(CommonUtils.extractBracketContent(merchandise.getName()));
            } else {
                holder.feature.setText("");
            }
        }

        holder.name.setText(CommonUtils.removeBracketContent(merchandise.getName()));
        String tx_tz;
        // Both branches wrap the chosen resource text in square brackets.
        if (giftMode) {
            tx_tz = "[" + context.getResources().getString(R.string.tx_zp) + "]";
        } else {
            tx_tz = "[" + context.getResources().getString(R.string.tx_tz) + "]";
        }
        holder.tzLabel.setText(tx_tz);
        // Only the first row shows the label, so it heads the whole group.
        if (position == 0) {
            holder.tzLabel.setVisibility(View.VISIBLE);
        } else {
            holder.tzLabel.setVisibility(View.GONE);
        }
        // The divider is hidden only after the last row: with 3 items, rows 0 and 1 show it and
        // row 2 does not.
        if (position == merchandises.size() - 1) {
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.splitView.setVisibility(View.VISIBLE);
        }

        // The count is turned into a string before it is put into the product_numner format.
        String count = String.format(context.getResources().getString(R.string.product_numner), merchandise.getNumber() + "");
        holder.number.setText(count);
    }

    @Override
    public OrderDetailChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Keeps the parent's context for inflating, while binding uses the context passed to the
        // constructor.
        inflaterContext = parent.getContext();
        return new OrderDetailChildViewHolder(LayoutInflater.from(inflaterContext).inflate(R.layout.new_product_child_item1, parent, false));
    }

    /**
     * Replaces the whole list by reference and redraws every row.
     */
    public void setMerchandises(ArrayList<Merchandise> merchandises) {
        if (this.merchandises == null) {
            this.merchandises = new ArrayList<>();
        }
        this.merchandises = merchandises;
        notifyDataSetChanged();

    }

    public void setShowFeature(boolean showFeature) {
        this.showFeature = showFeature;
    }

    @Override
    public int getItemCount() {
        return merchandises.size();
    }

    class OrderDetailChildViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView feature;
        TextView number;
        TextView tzLabel;
        View splitView;

        public OrderDetailChildViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.phone_image);
            name = (TextView) itemView.findViewById(R.id.phone_name);
            feature = (TextView) itemView.findViewById(R.id.phone_feature);
            number = (TextView) itemView.findViewById(R.id.phone_number);
            tzLabel = (TextView) itemView.findViewById(R.id.tv_tz);
            splitView = itemView.findViewById(R.id.view_splite);
        }
    }
}
