/*
 * Shows the child products of a checkout order item, one row each: product image, name with
 * bracketed content removed by CommonUtils, and quantity. A bracketed tag, taken from one of two
 * string resources depending on showGift, appears only on the first row. The divider is hidden on
 * the last row. setItems replaces the list and triggers a full rebind.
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
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;

public class DanDetailChildAdapter extends RecyclerView.Adapter<DanDetailChildAdapter.DetailViewHolder> {
    ArrayList<CheckoutOrder.ChildrenInfo> items = new ArrayList<>();

    /**
     * Context from the constructor, used for string resources; rows are not bound when it is null.
     */
    public Context viewContext;

    /**
     * Reset from the parent in onCreateViewHolder and used only for inflation.
     */
    Context context;

    /**
     * Chooses which string resource fills the bracketed tag; it is read at bind time, so a change
     * shows only after the rows are rebound.
     */
    public boolean showGift;

    public DanDetailChildAdapter(Context context){
        this.viewContext = context;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final CheckoutOrder.ChildrenInfo item = items.get(position);

        if(item != null && viewContext != null){

            // An empty image URL clears the drawable so a recycled row does not keep the previous
            // product's picture.
            if(!TextUtils.isEmpty(item.getImg())){
                ImageCacheManager.getInstance().displayImage(item.getImg(),holder.image, CommonUtils.getImageOptions(AppContext.getContext()));
            } else {
                holder.image.setImageDrawable(null);
            }

            holder.name.setText(CommonUtils.removeBracketContent(item.getProductName()));

            if(showGift){
                holder.tag.setText("["+viewContext.getResources().getString(R.string.tx_zp)+"]");
            }else {
                holder.tag.setText("["+viewContext.getResources().getString(R.string.tx_tz)+"]");
            }

            // Only the first row shows the tag: with three items, row 0 shows it and rows 1 and 2
            // hide it.
            if(position == 0){
                holder.tag.setVisibility(View.VISIBLE);
            }else {
                holder.tag.setVisibility(View.GONE);
            }

            // The last row hides its divider: with three items that is index 2, and with one item
            // row 0 both shows the tag and hides the divider.
            if(position == items.size()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The count is turned into a string for the resource's format pattern, so a quantity
            // of 2 is passed as "2".
            String numberString = String.format(viewContext.getResources().getString(R.string.product_numner),item.getNum()+"");

            holder.number.setText(numberString);



        }


    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.new_product_child_item1, parent, false);
        return new DetailViewHolder(convertView);

    }


    /**
     * The given list is stored by reference, replacing the current one, and every row is rebound.
     */
    public void setItems(ArrayList<CheckoutOrder.ChildrenInfo> items) {
        if(this.items == null){
            this.items = new ArrayList<>();
        }

        this.items = items;

        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the row's views, looked up once when the row is inflated.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder  {

        ImageView image;
        TextView name;
        TextView feature;

        TextView number;
        TextView tag;

        View divider;

        public DetailViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.phone_image);
            name = itemView.findViewById(R.id.phone_name);
            feature = itemView.findViewById(R.id.phone_feature);
            number = itemView.findViewById(R.id.phone_number);
            tag = itemView.findViewById(R.id.tv_tz);
            divider = itemView.findViewById(R.id.view_splite);

        }
    }


}
