/*
 * Lists the products of a checkout order, one row each. A row shows the image loaded through
 * ImageCacheManager, the product name and the quantity formatted with the product_numner string.
 * The divider below each row is hidden only on the last row.
 */
package cn.dradaria.nubiashop.adapter;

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

import java.util.List;

public class BillProductAdapter extends RecyclerView.Adapter<BillProductAdapter.ViewHolder> {
    private List<CheckoutOrder.CheckoutProductInfo> products;
    private Context context;

    public BillProductAdapter(Context context, List<CheckoutOrder.CheckoutProductInfo> items) {
        this.products = items;
        this.context = context;
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {  // 绑定数据显示到Item上
        CheckoutOrder.CheckoutProductInfo product = products.get(position);
        // A null entry returns before any view is set, so a recycled holder keeps what it showed
        // last.
        if (product == null) {
            return;
        }
        String imageUrl = product.getImage();

        // Both branches use the same display options. A missing url is passed as "", so
        // displayImage is called for every row.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageCacheManager.getInstance()
                .displayImage(imageUrl, holder.productImage,
                    CommonUtils.getImageOptions(AppContext.getContext()));
        } else {
            ImageCacheManager.getInstance()
                .displayImage("", holder.productImage,
                    CommonUtils.getImageOptions(AppContext.getContext()));
        }

        String title = product.getProductName();

        if (!TextUtils.isEmpty(title)) {
            holder.productName.setText(title);
        } else {
            // Setting an empty title stops a recycled row from showing the previous product's
            // name.
            holder.productName.setText("");
        }

        int number = product.getNumber();

        // The quantity is passed as a String, so the placeholder in product_numner must accept a
        // string. A number of 3 is substituted as "3".
        String textnumber =
            String.format(context.getResources().getString(R.string.product_numner), number + "");
        holder.productNumber.setText(textnumber);

        // With 3 products, index is 2: the third row hides its divider and the first two show it.
        int index = products.size() - 1;
        if (position == index) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  // 创建ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_product_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override public int getItemCount() {
        // A null list shows zero rows.
        return products == null ? 0 : products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {  // 定义ViewHolder
        ImageView productImage;
        TextView productName;
        TextView productNumber;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            productNumber = (TextView) itemView.findViewById(R.id.product_number);
            // view_line is a plain View, used only for its visibility.
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
