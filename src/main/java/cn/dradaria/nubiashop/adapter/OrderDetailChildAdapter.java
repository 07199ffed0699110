/*
 * Shows the child items of one order line inside a nested RecyclerView: the picture, the name with
 * bracket content removed, the bracket-derived feature text and the quantity. isGift chooses
 * whether the label on the first row uses the gift string or the set string. A splitter is drawn
 * between rows but not after the last one. OrderDetailAdapter creates one of these on each bind,
 * fills it through setMerchandises and, for gifts, sets isGift before attaching it.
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

public class OrderDetailChildAdapter extends RecyclerView.Adapter<OrderDetailChildAdapter.ChildItemHolder> {

    public Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setMerchandises is called.
     */
    ArrayList<Merchandise> merchandises = new ArrayList<>();
    Context parentContext;

    public OrderDetailChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * Read on each bind to choose the label text, so changing it affects only rows bound
     * afterwards.
     */
    public boolean isGift;

    @Override
    public ChildItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentContext = parent.getContext();
        return new ChildItemHolder(LayoutInflater.from(parentContext).inflate(R.layout.new_product_child_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChildItemHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        Merchandise merchandise = merchandises.get(i);
        if (merchandise != null && context != null) {
            // A missing picture URL clears the image so a reused holder does not show another
            // child's picture.
            if (!TextUtils.isEmpty(merchandise.getPic())) {
                ImageCacheManager.getInstance().displayImage(merchandise.getPic(), viewHolder.image, CommonUtils.getImageOptions(AppContext.getContext()));
            } else {
                viewHolder.image.setImageDrawable(null);
            }
            // The feature is filled only when the extracted bracket content differs from the full
            // name; otherwise it is blanked.
            if (!CommonUtils.extractBracketContent(merchandise.getName()).equals(merchandise.getName())) {
                viewHolder.feature.setText(CommonUtils.extractBracketContent(merchandise.getName()));
            } else {
                viewHolder.feature.setText("");
            }
            viewHolder.name.setText(CommonUtils.removeBracketContent(merchandise.getName()));

            // The label is the tx_zp or tx_tz string wrapped in square brackets.
            if (isGift) {
                viewHolder.tzText.setText("[" + context.getResources().getString(R.string.tx_zp)+"]");
            } else {
                viewHolder.tzText.setText("["+context.getResources().getString(R.string.tx_tz)+"]");
            }

            // The label appears only on the first row, and the splitter on every row but the last:
            // with three children, row 0 shows the label and a splitter, row 1 only a splitter,
            // and row 2 neither.
            if (i == 0) {
                viewHolder.tzText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tzText.setVisibility(View.GONE);
            }
            if (i == merchandises.size() - 1) {
                viewHolder.splitter.setVisibility(View.GONE);
            } else {
                viewHolder.splitter.setVisibility(View.VISIBLE);
            }

            // The quantity is inserted as text into the product_numner format string.
            String number = String.format(context.getResources().getString(R.string.product_numner), merchandise.getNumber() + "");
            viewHolder.number.setText(number);

        }


    }

    /**
     * Stores the given list by reference and rebinds every row.
     */
    public void setMerchandises(ArrayList<Merchandise> merchandises) {
        if (this.merchandises == null) {
            this.merchandises = new ArrayList<>();
        }
        this.merchandises = merchandises;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return merchandises.size();
    }

    class ChildItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView feature;
        TextView number;
        TextView tzText;
        View splitter;

        public ChildItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.phone_image);
            name = (TextView) itemView.findViewById(R.id.phone_name);
            feature = (TextView) itemView.findViewById(R.id.phone_feature);
            number = (TextView) itemView.findViewById(R.id.phone_number);
            tzText = (TextView) itemView.findViewById(R.id.tv_tz);
            splitter = itemView.findViewById(R.id.view_splite);
        }
    }
}
