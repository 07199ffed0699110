/*
 * A bottom-anchored, full-width dialog that requests the signed-in account's address list as soon
 * as it is constructed, and shows itself only once that list arrives. The service callback passes
 * the list to callbackHandler. The handler appends it to addresses, refreshes AddressAdapter and,
 * outside select mode, shows either the list or the empty view. The address the user picks, or in
 * select mode the default one, goes to the caller's handler as message 13, with the JSON string
 * from buildAddressJson as obj. enableSelectMode must run before the list is handled to have any
 * effect.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectDialog extends Dialog implements View.OnClickListener {
  private Activity activity;
  private ListView addressList;
  private ImageView closeButton;
  private TextView completeButton;
  private TextView emptyView;
  private List<Address> addresses = new ArrayList<Address>();
  /**
   * Only the value 1 is treated specially. initView sets -1, and any value other than 1 makes the
   * dialog show itself when the list arrives.
   */
  private int selectMode;
  private AddressAdapter adapter;
  /**
   * The caller's handler, which receives this dialog's results as message 13 with a JSON string in
   * obj.
   */
  private Handler targetHandler;

  public AddressSelectDialog(Activity context, int theme, Handler handler) {
    super(context, theme);
    activity = context;
    targetHandler = handler;
    initView(context);
  }

  /**
   * Runs from the constructor after the field initializers, so addresses, addressCallback and
   * callbackHandler already exist when loadAddresses starts the request.
   */
  private void initView(Activity context) {
    selectMode = -1;
    View view = View.inflate(context, R.layout.select_user_address, null);
    setContentView(view);
    Window window = this.getWindow();
    // Anchors the window to the bottom edge and stretches it to the full width, with the height
    // following the content.
    window.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setAttributes(layoutParams);
    addressList = (ListView) view.findViewById(R.id.select_address);
    emptyView = (TextView) view.findViewById(R.id.no_address);
    adapter = new AddressAdapter();
    addressList.setAdapter(adapter);
    addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An item click reports that row's address to the caller and closes the dialog. The
        // position indexes addresses directly, which matches getCount.
        Message toMsgTarget = targetHandler.obtainMessage(13);
        String address = buildAddressJson(position);
        toMsgTarget.obj = address;
        targetHandler.sendMessage(toMsgTarget);
        dismiss();
      }
    });
    closeButton = (ImageView) view.findViewById(R.id.btn_close);
    closeButton.setOnClickListener(this);
    completeButton = (TextView) view.findViewById(R.id.btn_complete);
    completeButton.setOnClickListener(this);
    // The reply is queued through callbackHandler. A call to enableSelectMode made right after
    // construction on the same thread therefore still takes effect before the reply is handled.
    loadAddresses();
  }

  private void loadAddresses() {
    BrowseService.INSTANCE.getAddressList(addressCallback, Account.INSTANCE.getTokenId());
  }

  /**
   * Only the list callback does anything. It forwards the list to callbackHandler with what 0
   * instead of touching views, so views are updated on the handler's thread whatever thread the
   * service calls back on.
   */
  private final IAddressCallback addressCallback = new IAddressCallback() {

    @Override
    public void onSuccess(AddressOperationType type) {

    }

    @Override
    public void onError(AddressOperationType type, String errorMessage) {

    }

    @Override
    public void onAddressListCallback(List<Address> addressesList) {
      Message msg = callbackHandler.obtainMessage();
      msg.what = 0;
      msg.obj = addressesList;
      callbackHandler.sendMessage(msg);
    }

    @Override
    public void onAddressInfoCallback(Address address) {

    }
  };
  /**
   * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
   * creates the dialog.
   */
  private Handler callbackHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String address = "";
      if (msg.what == 0) {
        // A null list adds nothing, but the adapter is still refreshed and the empty view may
        // still be shown. Each reply is appended, so entries already in addresses are kept.
        List<Address> addresses_tmp = (List<Address>) msg.obj;
        if (addresses_tmp != null) {
          addresses.addAll(addresses_tmp);
        }
        adapter.notifyDataSetChanged();
        // Outside select mode exactly one of these two branches runs: a non-empty list becomes
        // visible, or the empty view does. Both then show the dialog unless the activity is
        // destroyed.
        if ((selectMode != 1 && addresses.size() != 0)) {
          addressList.setVisibility(View.VISIBLE);
          // Showing a dialog for a destroyed activity would fail, so the dialog stays hidden
          // instead.
          if (!activity.isDestroyed()) {
            show();
          }
        }
        if ((selectMode != 1 && addresses.size() == 0)) {
          emptyView.setVisibility(View.VISIBLE);
          if (!activity.isDestroyed()) {
            show();
          }
        }
        // This handler never shows the dialog in select mode. It sends one message 13 for each
        // entry marked default among the first addresses_tmp.size() entries, so nothing is sent
        // when no entry is default.
        if (selectMode == 1 && addresses.size() != 0) {
          for (int i = 0; i < addresses_tmp.size(); i++) {
            if (addresses.get(i).getIsDefault() == 1) {
              Message msgMessage = targetHandler.obtainMessage(13);
              address = buildAddressJson(i);
              msgMessage.obj = address;
              targetHandler.sendMessage(msgMessage);
            }
          }
        } else if (selectMode == 1 && addresses.size() == 0) {
          // With no addresses in select mode, the caller still gets message 13. It holds a data
          // array with one entry whose address and region_id are both empty strings, or an empty
          // string if building the JSON threw.
          JSONObject obj = new JSONObject();
          try {
            JSONArray arr = new JSONArray();
            JSONObject region_tmp = new JSONObject();
            region_tmp.put("address", "");
            region_tmp.put("region_id", "");
            arr.put(region_tmp);
            obj.put("data", arr);
            address = obj.toString();
          } catch (JSONException e) {
            e.printStackTrace();
          }
          Message msgMessage = targetHandler.obtainMessage(13);
          msgMessage.obj = address;
          targetHandler.sendMessage(msgMessage);
        }
      }
    }
  };

  // In select mode the default address is sent back without showing the dialog.
  public void enableSelectMode() {
    selectMode = 1;
  }

  /**
   * Adapter reading the shared addresses list directly, so notifyDataSetChanged must follow every
   * change to that list.
   */
  private class AddressAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Gives the list size, or 0 when the list is null or empty.
      return addresses == null || addresses.size() == 0 ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself as an Integer, not the Address.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses the recycled row's ViewHolder, kept as the view tag, to avoid repeating the
      // findViewById lookups.
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(activity, R.layout.select_user_address_item, null);
        holder = new ViewHolder();
        holder.pictureView = (ImageView) convertView.findViewById(R.id.user_address_picture);
        holder.titleView = (TextView) convertView.findViewById(R.id.user_address_title);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Row text is the region name and the address joined by one space. Both branches below set
      // the colour and the drawable, so a recycled row never keeps the look of a default row.
      holder.titleView.setText(addresses.get(position).getRegionName() + " " + addresses
          .get(position).getAddress());
      if (addresses.get(position).getIsDefault() == 1) {
        holder.titleView.setTextColor(Color.parseColor("#ddff4d4d"));
        holder.pictureView.setBackground(activity.getResources().getDrawable(R.drawable
            .ns_select_address));
      } else {
        holder.titleView.setTextColor(Color.BLACK);
        holder.pictureView.setBackground(activity.getResources().getDrawable(R.drawable
            .ns_unselect_address));
      }
      return convertView;
    }

    private class ViewHolder {
      private ImageView pictureView;
      private TextView titleView;
    }

  }

  @Override
  public void onClick(View v) {
    // Close only dismisses. Complete opens SelectAddressDialog with the same caller handler, then
    // dismisses this dialog even when the activity was destroyed and the new dialog was not shown.
    switch (v.getId()) {
      case R.id.btn_close:
        dismiss();
        break;
      case R.id.btn_complete:
        SelectAddressDialog editDialog = new SelectAddressDialog(activity, R.style.BeanDialogTheme,
            targetHandler);
        if (!activity.isDestroyed()) {
          editDialog.show();
        }
        // The edit dialog replaces this one.
        dismiss();
        break;
    }
  }

  /**
   * Returns {"data":[{"address":...,"region_id":...}]} for one entry; region name A with address B
   * gives the address "A B". Returns an empty string if a JSON put throws, and a position outside
   * addresses throws IndexOutOfBoundsException.
   */
  public String buildAddressJson(int position) {
    StringBuilder addressTmp = new StringBuilder();
    addressTmp.append(addresses.get(position).getRegionName()).append(" ")
        .append(addresses.get(position).getAddress());
    JSONObject obj = new JSONObject();
    String address = "";
    try {
      JSONArray arr = new JSONArray();
      JSONObject region_tmp = new JSONObject();
      region_tmp.put("address", addressTmp.toString());
      region_tmp.put("region_id", addresses.get(position).getRegionId());
      arr.put(region_tmp);
      obj.put("data", arr);
      address = obj.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return address;
  }

}
