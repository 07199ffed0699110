/*
 * Lists location results by name and address and turns a tapped one into a region-resolved
 * address. If the tapped entry lacks a province, city or county, LocationSearcher is asked to look
 * up the address. Otherwise submitLocation matches the names level by level against RegionDatabase
 * and reports to the Handler: message 13 carries the address built by buildAddressJson, and
 * message 4 means a level failed to match. detachHandler drops the Handler reference.
 */
package adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.LocationInfo;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.ui.account.LocationSearcher;

import com.redmagic.shop.R;

import database.RegionDatabase;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

  private List<LocationInfo> locations;
  private Handler handler;
  /**
   * Stores the caller's list and handler as they are. The handler receives every result message.
   */
  public LocationAdapter(List<LocationInfo> locations,Handler handler){
      this.locations=locations;
      this.handler = handler;
  }

  // Resolves the region ids and posts 13 with the address on success, 4 on failure
  private void submitLocation(String province, String city, String county,String street) {
    // 0 means no province matched. With duplicate names, the loop keeps the id of the last match.
    int primitive = 0;
    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
        List<Region> topLevelRegions = RegionDatabase.getTopLevelRegions();
        for (Region c : topLevelRegions) {
            if (province.equals(c.getRegionName())) {
                primitive = c.getId();
            }
        }
        if (primitive == 0) {
            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);
            return;
        }

        // Starts at the province id, so if the value is unchanged after the loop, no city name
        // matched.
        int primitivecity = primitive;
        List<Region> cities = RegionDatabase.getChildRegions(primitive);
        for (Region c : cities) {
            if (city.equals(c.getRegionName())) {
                primitivecity = c.getId();
            }
        }
        if (primitivecity == primitive) {
            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);
            return;
        }

        // Same rule one level down: an unchanged value means no county matched.
        int primitivetown = primitivecity;
        List<Region> towns = RegionDatabase.getRegionsByParentId(primitivecity);
        if(!towns.isEmpty()) {
            for (Region c : towns) {
                // County must not be null here. The click path only calls this after checking that
                // it is non-empty.
                if (county.equals(c.getRegionName())) {
                    primitivetown = c.getId();
                }
            }
        } else {
            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);
            return;
        }
        if (primitivetown == primitivecity) {
            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);
            return;
        }
        Message msg = handler.obtainMessage(13);
        // The fourth argument is the tapped location's name, passed in as street. The id given is
        // the county-level one.
        msg.obj = RegionDatabase.buildAddressJson(province, city, county, street , primitivetown);
        handler.sendMessage(msg);
    } else {
        Message msg = handler.obtainMessage(4);
        handler.sendMessage(msg);
    }
  }

  /**
   * submitLocation uses the handler without a null check, so taps must not reach it after this
   * call.
   */
  public void detachHandler() {
    if (handler != null) {
      handler = null;
    }
  }

  /**
   * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
   */
  public void setLocations(List<LocationInfo> locations) {
    this.locations = locations;
  }
  @Override
  public int getCount() {
    return locations == null ? 0 : locations.size();
  }

  @Override
  public Object getItem(int position) {
    return locations.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if(convertView==null){
      viewHolder=new ViewHolder();
      // Inflated with the application context and no parent. Recycled rows reuse the cached views
      // through the tag.
      convertView=LayoutInflater.from(AppContext.getContext()).inflate(R.layout.locate_info_item,null);
      viewHolder.nameText=(TextView)convertView.findViewById(R.id.locate_info_name);
      viewHolder.addressText=(TextView)convertView.findViewById(R.id.locate_info_address);
      viewHolder.itemLayout=(RelativeLayout) convertView.findViewById(R.id.locate_item);
      convertView.setTag(viewHolder);
    }else {
      viewHolder=(ViewHolder)convertView.getTag();
    }
    viewHolder.nameText.setText(locations.get(position).getName());
    viewHolder.addressText.setText(locations.get(position).getAddress());
    // The listener reads locations.get(position) at tap time, so after setLocations it uses the
    // new list's entry at that index.
    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any missing region name sends the entry to LocationSearcher. Only complete entries are
        // resolved against the local region tables.
        if (TextUtils.isEmpty(locations.get(position).getProvince()) || TextUtils.isEmpty(locations.get(position).getCity()) || TextUtils.isEmpty(locations.get(position).getCounty())) {
            LocationSearcher.getInstance(AppContext.getContext()).requestAddress(AppContext.getContext(),locations.get(position),200.0F);
        } else {
            submitLocation(locations.get(position).getProvince(), locations.get(position).getCity(), locations.get(position).getCounty(), locations.get(position).getName());
        }
      }
    });
    return convertView;
  }

  static class ViewHolder{
    TextView nameText;
    TextView addressText;
    RelativeLayout itemLayout;
  }
}
