/*
 * Shows a fixed set of products as stacked rows inside one LinearLayout. onAttach keeps the
 * activity as context. onCreateView inflates the container and stores the inflater before initView
 * reads the arguments and calls addProductView once for each product. The arguments carry an
 * Object[] of Production under "productList" and a "show_price" flag, and nothing is added when
 * the array is absent.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 将产品添加到同一布局中，作为一个Fragment,并且展示出来
 */

public class ProductListFragment extends Fragment {

    private LinearLayout productContainer;

    private ArrayList<Production> products;

    private Context context;

    private boolean showPrice = true;

    private LayoutInflater inflater;

    /**
     * Inflates one product_item row, fills in the image, name, count and optional price, and
     * appends the row. Rows appear in the order of the calls.
     */
    private void addProductView(Production product) {
        View v = inflater.inflate(
                R.layout.product_item, null);
        ImageView image = (ImageView) v.findViewById(R.id.phone_image);
        ImageCacheManager.getInstance().displayImage(product.getImageId(),
                image, CommonUtils.getImageOptions(AppContext.getContext()));

        TextView name = (TextView) v.findViewById(R.id.phone_feature);
        // The feature line is set only when extractBracketContent returns something other than the
        // full name. Otherwise it keeps the text from the layout.
        if(!CommonUtils.extractBracketContent(product.getProductName()).equals(product.getProductName())){
            name.setText(CommonUtils.extractBracketContent(product.getProductName()));
        }
        TextView phoneName = (TextView) v.findViewById(R.id.phone_name);
        // The main name has the bracketed part removed, so the two views split one product name
        // between them.
        phoneName.setText(CommonUtils.removeBracketContent(product.getProductName()));
        if(product.getShowEnsurance()) {
            Drawable insuranceIcon = ResourceUtil
                    .getDrawable(context, R.drawable.ns_insurance_icon);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first. Without that the bounds stay empty and the icon does not show.
            insuranceIcon.setBounds(0, 0, insuranceIcon.getMinimumWidth(), insuranceIcon.getMinimumHeight());
            int paddding = (int)this.context.getResources().getDimension(R.dimen.ns_5_dp);
            phoneName.setCompoundDrawablePadding(paddding);
            phoneName.setCompoundDrawables(null,null,insuranceIcon,null);
        }else{
            // Clears any icon so that a row without the insurance flag shows none.
            phoneName.setCompoundDrawables(null,null,null,null);
        }
        String text = String.format(context.getResources().getString(
                R.string.product_numner), product.getNumber());

        TextView number = (TextView) v.findViewById(R.id.phone_number);
        number.setText(text);

        TextView price = (TextView) v.findViewById(R.id.phone_price);
        if (showPrice) {
            // Two fixed decimals, so a price of 1999.5 is shown as "1999.50".
            DecimalFormat mFormat = new DecimalFormat("0.00");
            String txt = String.format(context.getResources().getString(
                    R.string.coupon_price),
                    mFormat.format(product.getPrice()));
            price.setText(txt);
        }
        productContainer.addView(v);
    }

    private void initView() {
        // Defaults to true when the flag is missing. When it is false, the price view keeps its
        // layout text.
        showPrice = getArguments().getBoolean("show_price", true);
        boolean needLeftRightPadding = getArguments().getBoolean(
                "need_padding", false);
        Object[] orders = (Object[]) getArguments().getSerializable(
                "productList");
        if (orders == null)
            return;
        products = new ArrayList<Production>();
        for (int i = 0; i < orders.length; i++) {
            // Each element is cast to Production, so an element of any other type throws
            // ClassCastException here.
            Production product = (Production) orders[i];
            products.add(product);
        }
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                addProductView(products.get(i));
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.productlist_layout, container,
                false);
        productContainer = (LinearLayout) v.findViewById(R.id.product_list);

        // Stored before initView runs, because addProductView inflates each row with it.
        this.inflater = inflater;
        initView();

        return v;
    }

}
