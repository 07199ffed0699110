/*
 * Holds one product search hit that can be passed between Android components as a Parcelable or
 * through Java serialization, together with a sale-point badge (SalePoint wrapping a
 * BlackImageIcon with text and color). showDetail opens ProductDetailActivity on the hit's
 * visit_url and then calls reportSearch. reportSearch sends a "search" analytics event and fills
 * the shared static CommonUtils.cachedSource with the product name when that field is empty.
 * Equality and hashing depend on product_id alone. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MemberPrice;
import cn.dradaria.nubiashop.utils.CommonUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class SearchResult implements Parcelable, Serializable {
    private int product_id;
    private String product_name;
    private String visit_url;
    private String image;
    private double price;
    private long spec_id;
    private String product_point;
    private double original_price;
    private String member_price;
    /**
     * Not written by writeToParcel or read by the Parcel constructor, so a copy rebuilt from a
     * Parcel always has this null even when the original had a value.
     */
    private MemberPrice memberPrice;

    /**
     * 销售卖点
     */
    @SerializedName("sale_point")
    private SalePoint salePoint = new SalePoint();

    public static class SalePoint implements Parcelable, Serializable {
        @SerializedName("block_image_icon")
        private BlackImageIcon blackImageIcon = new BlackImageIcon();

        public SalePoint() {

        }

        public SalePoint(Parcel in) {
            // Mirrors the single writeParcelable in writeToParcel, using the nested class's loader
            // so the CREATOR can be found.
            blackImageIcon  = in.readParcelable(BlackImageIcon.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeParcelable(blackImageIcon, flags);
        }

        public static final Creator<SalePoint> CREATOR = new Creator<SalePoint>() {
            @Override
            public SalePoint createFromParcel(Parcel in) {
                return new SalePoint(in);
            }

            @Override
            public SalePoint[] newArray(int size) {
                return new SalePoint[size];
            }
        };

        public BlackImageIcon getBlackImageIcon() {
            return blackImageIcon;
        }
    }

    public static class BlackImageIcon implements Parcelable, Serializable {
        /**
         * 文案
         */
        private String text = "";

        /**
         * 颜色
         */
        private String color = "";

        public BlackImageIcon() {

        }

        public BlackImageIcon(Parcel in) {
            // Reads text then color, the same order writeToParcel writes them; swapping either
            // side swaps the two values.
            text = in.readString();
            color = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(color);
        }

        public static final Creator<BlackImageIcon> CREATOR = new Creator<BlackImageIcon>() {
            @Override
            public BlackImageIcon createFromParcel(Parcel in) {
                return new BlackImageIcon(in);
            }

            @Override
            public BlackImageIcon[] newArray(int size) {
                return new BlackImageIcon[size];
            }
        };

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(MemberPrice memberPrice) {
        this.memberPrice = memberPrice;
    }

    /**
     * Builds the event map from the product name under "search" and the given source under
     * "search_name". The static cachedSource is set only when it is empty, so the first product
     * reported while it is empty keeps that slot until other code clears it.
     */
    public void reportSearch(Context context, String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("search", product_name);
        if (TextUtils.isEmpty(CommonUtils.cachedSource)) {
            CommonUtils.cachedSource = product_name;
        }
        map.put("search_name", source);
        AnalyticsHelper.trackEvent(context, "search", map);
    }

    /**
     * The source is read before reportSearch runs. Example: with cachedSource empty, tapping
     * product "A" reports source empty and then caches "A". A later tap on "B" reports source "A"
     * and leaves the cache at "A".
     */
    public void showDetail(Context mContext) {
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtra("title", mContext.getString(R.string.product_detail));
        intent.putExtra("load_url", visit_url);
        mContext.startActivity(intent);
        reportSearch(mContext, CommonUtils.cachedSource);
    }

    public SearchResult() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, three strings, double,
     * long, string, double, string, parcelable). Adding or moving a field means changing both
     * methods at the same position.
     */
    public SearchResult(Parcel in) {
        product_id = in.readInt();
        product_name = in.readString();
        visit_url = in.readString();
        image = in.readString();
        price = in.readDouble();
        spec_id = in.readLong();
        product_point = in.readString();
        original_price = in.readDouble();
        member_price = in.readString();
        salePoint = in.readParcelable(SalePoint.class.getClassLoader());
    }

    /**
     * Two results are equal when their product_id values match, whatever their spec_id, price or
     * name, which keeps this consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, and a subclass instance can compare equal to a
        // plain SearchResult.
        if (o == null || !(o instanceof SearchResult)) {
            return false;
        }

        final SearchResult other = (SearchResult) o;
        if (product_id != other.getId()) {
            return false;
        } else {
            return true;
        }

    }

    public long getSpecId() {
        return spec_id;
    }

    public void setSpecId(long spec_id) {
        this.spec_id = spec_id;
    }

    public int getId() {
        return product_id;
    }

    public void setId(int id) {
        product_id = id;
    }

    public String getName() {
        return product_name;
    }

    public void setName(String name) {
        product_name = name;
    }

    public String getUrl() {
        return visit_url;
    }

    public void setUrl(String url) {
        visit_url = url;
    }

    public String getPic() {
        return image;
    }

    public void setPic(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductPoint() {
        return product_point;
    }

    public void setProductPoint(String product_point) {
        this.product_point = product_point;
    }

    public String getMember_price() {
        return member_price;
    }

    public void setMember_price(String member_price) {
        this.member_price = member_price;
    }

    public double getOriginalPrice() {
        return original_price;
    }

    public void setOriginalPrice(double price) {
        original_price = price;
    }

    public SalePoint getSalePoint() {
        return salePoint;
    }

    public void setSalePoint(SalePoint salePoint) {
        this.salePoint = salePoint;
    }

    @Override
    public int hashCode() {
        // Hash is 31 * 1 + product_id, so product_id 5 gives 36; only the id feeds it, matching
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + product_id;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(product_id);
        dest.writeString(product_name);
        dest.writeString(visit_url);
        dest.writeString(image);
        dest.writeDouble(price);
        dest.writeLong(spec_id);
        dest.writeString(product_point);
        dest.writeDouble(original_price);
        dest.writeString(member_price);
        // Written last and read last by the Parcel constructor; a null salePoint set through
        // setSalePoint is written as null and comes back null.
        dest.writeParcelable(salePoint, flags);
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public String toString() {
        // Shows only id, name, url, pic and price; spec and member price values are left out.
        return "SearchResult{" + "id=" + product_id + ", name='" + product_name + '\'' + ", url='"
                + visit_url + '\'' + ", pic='" + image + '\'' + ", price=" + price + '}';
    }
}
