/*
 * Lists saved products with name, price, image and an expired marker, plus a checkbox for
 * selecting them. Mode 1 hides the checkboxes; any other value shows them, and setMode redraws
 * only when the mode actually changes. Each checkbox writes its state into its CollectInfo item
 * and tells the ISelectCallback whether every item is now checked. Tapping an item on sale opens
 * ProductDetailActivity with its URL; tapping an item no longer on sale shows a short toast
 * instead.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.gson.CollectInfo;
import cn.dradaria.nubiashop.model.ISelectCallback;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ToastUtil;

public class CollectAdapter extends BaseAdapter {

  private Context context;
  private List<CollectInfo> collects;
  private ISelectCallback callback;
  /**
   * 1 hides every checkbox; other values show them.
   */
  private int mode;

  public CollectAdapter(Context context,int mode,ISelectCallback callback) {
      this.context = context;
        this.mode=mode;
        this.callback=callback;
    }

  public void setMode(int mode){
    if(this.mode!=mode){
      this.mode=mode;
      notifyDataSetChanged();
    }
  }

  /**
   * Copies the caller's elements into an adapter-owned list, so later changes to the caller's list
   * are not seen. A null argument is not handled.
   */
  public void setCollects(List<CollectInfo> collects) {
        if (this.collects == null) {
           this.collects=new ArrayList<>();
        }
        this.collects.clear();
        this.collects.addAll(collects);
        notifyDataSetChanged();
    }

  @Override
  public int getCount() {
    return collects!=null ? collects.size() : 0 ;
  }

  @Override
  public Object getItem(int position) {
    // Returns null before any list has been set. Otherwise the position must be within range.
    return collects!=null?collects.get(position):null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_collect_item, null);
      viewHolder.phoneImage = (ImageView)convertView.findViewById(R.id.iv_phone);
      viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_check);
        viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
        viewHolder.priceText = (TextView)convertView.findViewById(R.id.tv_price);
        viewHolder.outOfDateImage = (ImageView)convertView.findViewById(R.id.iv_out_date);
       viewHolder.contentLayout=(RelativeLayout) convertView.findViewById(R.id.rl_content);
        convertView.setTag(viewHolder);
    }else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
      final CollectInfo collect = collects.get(position);
     viewHolder.nameText.setText(collect.getProductName());
     viewHolder.priceText.setText("￥:"+collect.getPrice());
      ImageCacheManager.getInstance().displayImage(collect.getImage(),viewHolder.phoneImage, CommonUtils.getImageOptions(AppContext.getContext()), null);
      // Items not on sale get the expired overlay and a gray price; items on sale get a red price.
      // Both branches set both values so that recycled rows are reset.
      if(!collect.isOnSale()){
         viewHolder.outOfDateImage.setVisibility(View.VISIBLE);
         viewHolder.priceText.setTextColor(Color.GRAY);
      }else {
        viewHolder.outOfDateImage.setVisibility(View.GONE);
        viewHolder.priceText.setTextColor(Color.RED);
      }
    viewHolder.checkBox.setVisibility(mode == 1?View.GONE:View.VISIBLE);
    // The listener captures this row's item and checks isOnSale at tap time.
    viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(collect.isOnSale()){
          Intent intent = new Intent(context, ProductDetailActivity.class);
          intent.putExtra("load_url", collect.getUrl());
          context.startActivity(intent);
        }else{
          ToastUtil.showXToast("商品已失效",Toast.LENGTH_SHORT);
        }
      }
    });
    // Replaced on each bind so that checks on a recycled view update this row's item rather than
    // the one it showed before.
    viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        collect.setCheck(isChecked);
        boolean allChecked=true;
        // Stops at the first unchecked item. The result is true only when every item in the list
        // is checked.
        for (CollectInfo info : collects) {
          if(!info.isCheck()){
            allChecked=false;
            break;
          }
        }
        callback.onChecked(allChecked);
      }
    });
    // Runs after the new listener is attached. If the state changes, the listener writes the same
    // value back to this item and reports the all-checked result. An old listener would instead
    // write this state into the previous row's item.
    viewHolder.checkBox.setChecked(collect.isCheck());
    return convertView;
  }

  static class ViewHolder{
     ImageView phoneImage;
     CheckBox checkBox;
     TextView nameText;
     TextView priceText;
     ImageView outOfDateImage;
      RelativeLayout contentLayout;
  }
}
