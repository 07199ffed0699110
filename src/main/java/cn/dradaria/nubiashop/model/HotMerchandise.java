/*
 * Serializable product entry holding a name, an int id, a URL, a picture and an action type, plus
 * showDetail, which opens ProductDetailActivity on the entry's URL and then tracks a "search"
 * analytics event. showDetail reads and may write the static CommonUtils.cachedSource. The first
 * entry opened while that field is empty stores its own name there, and later entries then send
 * that same value as "search_name" unless other code resets it.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;

public class HotMerchandise implements Serializable {
    private String mProductName;
    private int mProductId;
    private String mUrl;
    private String mPic;
    private int mActionType;

    public int getActionType() {
        return mActionType;
    }

    public String getPic() {
        return mPic;
    }

    public int getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * mActionType is the one field not printed.
     */
    @Override
    public String toString() {
        return "HotMerchandise{" +
                "productName='" + mProductName + '\'' +
                ", productId=" + mProductId +
                ", url='" + mUrl + '\'' +
                ", pic='" + mPic + '\'' +
                '}';
    }
    
    /**
     * Launches the detail screen first and records the analytics event afterwards, so the event is
     * sent for every call whether or not the screen shows anything useful.
     */
    public void showDetail(Context context){
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // The title comes from the app's string resources; mUrl is passed as "load_url" even when
        // it is null or empty.
        intent.putExtra("title", context.getString(R.string.product_detail));
        intent.putExtra("load_url",mUrl);
        context.startActivity(intent);
        // "search" always carries this entry's own name, while "search_name" may carry a name
        // cached by an earlier call.
        HashMap<String ,String>hash=new HashMap<String,String>();
        hash.put("search", this.mProductName);
        // TextUtils.isEmpty treats null and "" alike, so either one lets this product's name
        // become the cached value.
        if (TextUtils.isEmpty(CommonUtils.cachedSource))
            CommonUtils.cachedSource = this.mProductName;
        hash.put("search_name", CommonUtils.cachedSource);
        AnalyticsHelper.trackEvent(context, "search", hash);
    }
}
