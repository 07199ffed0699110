/*
 * Fetches recommended products for the cart screen and shows them two per row. loadRecommendations
 * sends the cart's product ids to getHotProducts; when logged out it sends an empty string. Its
 * callback stores the result in recommendList, refreshes the list and posts event 5 with status 0
 * when products came back, or 1 when none did or the request failed. getCount turns the product
 * count into a row count. getView maps row p to products 2p and 2p+1, and hides the right half of
 * the last row when the count is odd. recommendList is set only by the callback, so getItem and
 * getView rely on getCount having reported rows first.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CartRecommendInfo;
import cn.dradaria.nubiashop.gson.CartRecommendList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.CommonUtils;

import com.redmagic.shop.R;

import java.util.HashMap;
import java.util.List;

public class CartRecommendAdapter extends BaseAdapter
{

  /**
   * Null until the first completed request. Each completed request replaces it, even with a null
   * result.
   */
  private CartRecommendList recommendList;
  private Context context;


  public CartRecommendAdapter(Context context){
        this.context=context;
  }

  /**
   * Can be called again to refresh. Each completed call replaces recommendList and triggers a
   * redraw.
   */
  public void loadRecommendations(){
      String productIds="";
      if(Account.INSTANCE.getLoginStatus()){
        productIds=Cart.mCartProductIds;
      }
    DataSourceProxy.getInstance().getHotProducts(new ResponseCallback() {
      @Override
      public void onComplete(Object object, String title) {
        // Status 0 means there are products to show. Status 1 covers a null response, a null list
        // and an empty list.
        int status=0;
        recommendList=(CartRecommendList)object;
        if(recommendList==null || recommendList.getList()==null || recommendList.getList().size()==0){
          status=1;
        }
        notifyDataSetChanged();
          // Listeners of event 5 get the status after the adapter has already been told to redraw
          // with the new data.
          EventBusUtils.post(5,status);
      }

      @Override
      public void onError(AppException e, String tag) {
        // A failure posts the same event with status 1 but leaves recommendList unchanged, so rows
        // from an earlier load stay visible.
        EventBusUtils.post(5,1);
      }
    },productIds);

  }

  /**
   * Math.round(size / 2.0) rounds halves up. For example, 5 products give round(2.5) = 3 rows and
   * 4 give 2. A null response or a null list gives 0 rows, so getView is never reached.
   */
  @Override
  public int getCount() {
    // two products per row
    return  recommendList == null || recommendList.getList() == null ? 0 : (int)Math.round(recommendList.getList().size()/2.0);
  }

  @Override
  public Object getItem(int position) {
    // Indexes the flat product list with the position it is given.
    return recommendList.getList().get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Rebinds every view on each call, because a recycled row still holds the previous row's
   * products, listeners and visibility.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if(convertView==null){
          viewHolder=new ViewHolder();
          // Inflated without a parent. The view holder is attached as the tag so that recycled
          // rows skip the view lookups.
          convertView=LayoutInflater.from(context).inflate(R.layout.cart_footer,null);
          viewHolder.leftContainer=(LinearLayout)convertView.findViewById(R.id.ll_left_recommend);
          ImageView leftHotPicture=(ImageView)convertView.findViewById(R.id.left_hot_picture);
          TextView leftHotText=(TextView)convertView.findViewById(R.id.left_hot_text);
          viewHolder.leftPicture=(ImageView) convertView.findViewById(R.id.left_recommend_picture);
          viewHolder.leftName=(TextView) convertView.findViewById(R.id.left_recommend_name);
          viewHolder.leftSubtitle=(TextView)convertView.findViewById(R.id.left_subtitle_name);
          viewHolder.leftPrice=(TextView) convertView.findViewById(R.id.left_recommend_price);
          viewHolder.leftOriginPrice=(TextView)convertView.findViewById(R.id.left_origin_price);
          viewHolder.leftMemberName=(TextView)convertView.findViewById(R.id.left_member_name);
          viewHolder.rightContainer=(LinearLayout)convertView.findViewById(R.id.ll_right_recommend);
          viewHolder.rightHotPicture=(ImageView)convertView.findViewById(R.id.right_hot_picture);
          viewHolder.rightHotText=(TextView)convertView.findViewById(R.id.right_hot_text);
          viewHolder.rightPicture=(ImageView) convertView.findViewById(R.id.right_recommend_picture);
          viewHolder.rightName=(TextView) convertView.findViewById(R.id.right_recommend_name);
          viewHolder.rightSubtitle=(TextView)convertView.findViewById(R.id.right_subtitle_name);
          viewHolder.rightPrice=(TextView) convertView.findViewById(R.id.right_recommend_price);
          viewHolder.rightOriginPrice=(TextView)convertView.findViewById(R.id.right_origin_price);
          viewHolder.rightMemberName=(TextView)convertView.findViewById(R.id.right_member_name);
          viewHolder.rightBottomLine=convertView.findViewById(R.id.right_bottom_line);
          convertView.setTag(viewHolder);
      }else{
          viewHolder=(ViewHolder)convertView.getTag();

    }

      final List<CartRecommendInfo> list=recommendList.getList();
      // Row position p starts at product 2p, so row 2 shows products 4 and 5.
      int left=position*2;
      final CartRecommendInfo info=list.get(left);


    // A new listener is set on every bind so that the captured info matches this row and not the
    // one the recycled view last showed.
    viewHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
          intent.putExtra("title", context.getString(R.string.product_detail));
          intent.putExtra("load_url", info.getLink());
          context.startActivity(intent);
          // The same map is first sent with the three product fields for the cart_recommend event.
          // It is then extended with the view, slot and index keys for the second event.
          HashMap<String ,String> map=new HashMap<>();
          map.put("product_name",info.getProductName());
          map.put("product_price",info.getPrice());
          map.put("product_id",info.getSid());
          AnalyticsHelper.trackEvent(AppContext.getContext(), "cart_recommend", map);
          map.put("attr_view","cart");
          map.put("attr_position_id","position_cart_recommend");
          // Flat product index, not row index. The left product of row 2 reports 4.
          map.put("attr_index",""+position*2);
          AnalyticsHelper.trackEvent(context, "evt_exhibit_click", map);
      }
    });


      ImageCacheManager.getInstance().displayImage(info.getImage(), viewHolder.leftPicture, CommonUtils.getImageOptions(AppContext.getContext()));
      viewHolder.leftName.setText(info.getProductName());

      // Status 0 hides the member line. Status 1 shows the rank name and puts the member price in
      // the origin-price view. Any other status leaves whatever visibility the recycled row had.
      if(info.getMemberPrice().getStatus()==0){
        viewHolder.leftMemberName.setVisibility(View.GONE);
        viewHolder.leftOriginPrice.setVisibility(View.GONE);
      }else if(info.getMemberPrice().getStatus()==1){
        viewHolder.leftMemberName.setVisibility(View.VISIBLE);
        viewHolder.leftOriginPrice.setVisibility(View.VISIBLE);
        viewHolder.leftMemberName.setText(info.getMemberPrice().getRankname());
        viewHolder.leftOriginPrice.setText("¥"+info.getMemberPrice().getPrice());
      }

      // Subtitle is shown only for a non-empty product point, so rows without one take no space
      // for it.
      if(!TextUtils.isEmpty(info.getProductPoint())){
          viewHolder.leftSubtitle.setVisibility(View.VISIBLE);
          viewHolder.leftSubtitle.setText(info.getProductPoint());
      }else{
          viewHolder.leftSubtitle.setVisibility(View.GONE);
      }
      viewHolder.leftPrice.setText("¥" + info.getPrice());

      // True only for the final row when the count is odd. With 5 products, rows are 0 to 2;
      // position 2 equals 3 - 1 and 5 % 2 is 1, so index 5, which does not exist, is never read.
      if(position==(int)Math.round(recommendList.getList().size()/2.0)-1 && recommendList.getList().size()%2==1){
      // An empty listener replaces any listener left by a recycled row, so tapping the blank half
      // opens nothing.
      viewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });

      // Every right-side view is hidden here. The else branch makes only some of them visible
      // directly; the rest depend on the subtitle and member-price checks.
      viewHolder.rightHotPicture.setVisibility(View.GONE);
      viewHolder.rightHotText.setVisibility(View.GONE);
      viewHolder.rightPicture.setVisibility(View.GONE);
      viewHolder.rightName.setVisibility(View.GONE);
      viewHolder.rightPrice.setVisibility(View.GONE);
      viewHolder.rightOriginPrice.setVisibility(View.GONE);
      viewHolder.rightMemberName.setVisibility(View.GONE);
      viewHolder.rightSubtitle.setVisibility(View.GONE);
        viewHolder.rightBottomLine.setVisibility(View.GONE);
    }else{

      // Exists because this is not the odd final row, so left + 1 is within the list.
      final CartRecommendInfo rightInfo=list.get(left+1);
      viewHolder.rightHotPicture.setVisibility(View.VISIBLE);
      viewHolder.rightHotText.setVisibility(View.VISIBLE);
      viewHolder.rightPicture.setVisibility(View.VISIBLE);
      viewHolder.rightName.setVisibility(View.VISIBLE);
      viewHolder.rightPrice.setVisibility(View.VISIBLE);
      viewHolder.rightBottomLine.setVisibility(View.VISIBLE);
      viewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent=new Intent(context, ProductDetailActivity.class);
              intent.putExtra("title", context.getString(R.string.product_detail));
              intent.putExtra("load_url", rightInfo.getLink());
              context.startActivity(intent);
            HashMap<String ,String> map=new HashMap<>();
            map.put("product_name",rightInfo.getProductName());
            map.put("product_price",rightInfo.getPrice());
            map.put("product_id",rightInfo.getSid());
            AnalyticsHelper.trackEvent(AppContext.getContext(), "cart_recommend", map);
            map.put("attr_view","cart");
            map.put("attr_position_id","position_cart_recommend");
            // The right product's flat index is 2p + 1, so row 2 reports 5.
            map.put("attr_index",""+(position*2+1));
            AnalyticsHelper.trackEvent(context, "evt_exhibit_click", map);
        }
      });

      ImageCacheManager.getInstance().displayImage(rightInfo.getImage(), viewHolder.rightPicture, CommonUtils.getImageOptions(AppContext.getContext()));
      viewHolder.rightName.setText(rightInfo.getProductName());

     if(!TextUtils.isEmpty(rightInfo.getProductPoint())){
          viewHolder.rightSubtitle.setVisibility(View.VISIBLE);
          viewHolder.rightSubtitle.setText(rightInfo.getProductPoint());
      }else{
          viewHolder.rightSubtitle.setVisibility(View.GONE);
      }

      viewHolder.rightPrice.setText("¥" + rightInfo.getPrice());
      viewHolder.rightBottomLine.setVisibility(View.VISIBLE);

      // Same member-price rule as the left side. A status other than 0 or 1 keeps the recycled
      // row's visibility.
      if(rightInfo.getMemberPrice().getStatus()==0){
        viewHolder.rightMemberName.setVisibility(View.GONE);
        viewHolder.rightOriginPrice.setVisibility(View.GONE);
      }else if(rightInfo.getMemberPrice().getStatus()==1){
        viewHolder.rightMemberName.setVisibility(View.VISIBLE);
        viewHolder.rightOriginPrice.setVisibility(View.VISIBLE);
        viewHolder.rightMemberName.setText(rightInfo.getMemberPrice().getRankname());
        viewHolder.rightOriginPrice.setText("¥"+rightInfo.getMemberPrice().getPrice());
      }

    }

    return  convertView;
  }

  /**
   * Holds the views looked up once per inflated row. Only the right side's hot views are kept,
   * because only they are toggled when the right half is hidden or shown.
   */
  static class ViewHolder{
    LinearLayout leftContainer;
    ImageView leftPicture;
    TextView leftName;
    TextView leftPrice;
    TextView leftOriginPrice;
    TextView leftSubtitle;
    TextView leftMemberName;

    LinearLayout rightContainer;
    ImageView rightHotPicture;
    TextView rightHotText;
    ImageView rightPicture;
    TextView rightName;
    TextView rightPrice;
    TextView rightOriginPrice;
    TextView rightSubtitle;
    TextView rightMemberName;
    View rightBottomLine;
  }

}
