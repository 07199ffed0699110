/*
 * Shows one type of NB code in a list, where the type comes from the "type" argument set in
 * newInstance. Pulling up from the end of the list loads the next 10 codes. Requests go through
 * BrowseService with the current offset, and couponCallback forwards matching replies to
 * NBcodeHandler on the main looper. The handler calls onCodesLoaded or onLoadFailed and then ends
 * any pull-up refresh. Every onResume clears the list and reloads from offset 0. The host, which
 * must be a MyNbCodeActivity, can also trigger a reload through updateCallback while the view
 * exists. Tapping a usable, unexpired code opens its opurl in WebActivity.
 */
package cn.dradaria.nubiashop.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NBcodeFragment extends Fragment {
   private PullToRefreshListView listView;
   private NBcodeAdapter adapter;
   private LoadingView loadingView;
   /**
    * Read from the arguments in onCreateView before the first loadCodes, which sends it as a
    * string. Defaults to 0 when the argument is absent.
    */
   private int type;
   /**
    * Can be replaced wholesale by a list received in onCodesLoaded. After that, pull-up pages are
    * appended to that received list.
    */
   private ArrayList<NBCode> codes;
   /**
    * The host activity, stored in onAttach. It is used for the network check, for colors, and for
    * the update-callback casts.
    */
   private Context context;
   private int pageSize = 10;
   /**
    * Item offset of the next request. It moves in steps of pageSize: 0, 10, 20 and so on.
    */
   private int offset = 0;

   private NBcodeHandler handler;

   private void initViews(View view, LayoutInflater inflater) {
      if (codes == null) {
         codes = new ArrayList<NBCode>();
      }
      listView = (PullToRefreshListView) view.findViewById(R.id.nbcodelist);
      listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

         @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (CommonUtils.isNetworkConnected(context)) {
               // Moves to the next page before requesting it, for example from 10 to 20.
               // onCodesLoaded steps it back if that page comes back empty.
               offset += pageSize;
               loadCodes();
            } else {
               ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            }
         }
      });

      adapter = new NBcodeAdapter(inflater);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
               long id) {
            NBCode nbCode = (NBCode) parent.getItemAtPosition(position);
            if (nbCode != null) {
                // A tap opens a page only when canUse is anything other than "0" (a null canUse
                // passes this test), expired is 0, and opurl is not empty.
                if (!"0".equals(nbCode.getCanUse())
                        && nbCode.getExpired() == 0) {
               if (!TextUtils.isEmpty(nbCode.getOpurl())) {
                  Intent intent = new Intent(getActivity(), WebActivity.class);
                  intent.putExtra("load_url", nbCode.getOpurl());
                  startActivity(intent);
               }
            }
         }

      }
   });

      loadingView = (LoadingView)view.findViewById(R.id.loading);
      loadingView.setRefreshClick(new View.OnClickListener() {
         
         @Override
         public void onClick(View clicked) {
            // Retry restarts from the first page. No pull-up is in progress, so the reply replaces
            // the list.
            offset = 0;
            loadCodes();            
         }
      });
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Bound to the activity's main looper, so service callbacks from other threads update the
      // views on the UI thread.
      handler = new NBcodeHandler(getActivity().getMainLooper(), this);
      context = getActivity();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.nbcodefragment_layout, container, false);
      initViews(view, inflater);
      ((MyNbCodeActivity) context).addUpdateCallback(updateCallback);
      // type must be set here, before loadCodes below sends it. The host registration on the line
      // above is undone in onDestroyView.
      type = getArguments().getInt("type", 0);
      loadingView.showLoading();
      loadCodes();
      return view;
   }
   
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      ((MyNbCodeActivity) context).removeUpdateCallback(updateCallback);
   }

   public static Fragment newInstance(int type) {
      NBcodeFragment nbCodeFragment = new NBcodeFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("type", type);
      nbCodeFragment.setArguments(bundle);
      return nbCodeFragment;
   }
   
   @Override
   public void onResume() {
      // Runs on every resume: it clears the shown codes and reloads from offset 0. On first
      // display, this request follows the one already started in onCreateView.
      super.onResume();
      if (codes != null) {
         codes.clear();
         adapter.notifyDataSetChanged();
      }
      offset = 0;
      loadCodes();
   }

   /**
    * Sends the type, the page size and the current offset together with the account token. The
    * reply returns through couponCallback.
    */
   private void loadCodes() {
      BrowseService.INSTANCE.getNBcode(couponCallback, String.valueOf(type),
         pageSize, offset, Account.INSTANCE.getTokenId());
   }

   /**
    * There are three outcomes: an empty pull-up page ends the refresh and returns without touching
    * the list; a non-empty page is merged or replaces the list; and an empty reply outside a
    * pull-up falls through with codes unchanged.
    */
   private void onCodesLoaded(ArrayList<NBCode> nbcodes) {
      if (listView.isRefreshing()
            && (nbcodes == null || nbcodes.size() < 1)) {
         ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
         listView.onRefreshComplete();
         // Nothing more to load: step the offset back
         if (offset >= pageSize) {
            // Example: offset 30 returns to 20, and offset 10 returns to 0.
            offset -= pageSize;
         }
         return;
      } else if (nbcodes != null && nbcodes.size() > 0) {
         if (listView.isRefreshing()) {
            codes.addAll(nbcodes);
         } else {
            codes = nbcodes;
         }
      }
      // Decides from the whole list, so an empty first page shows the no_nbcode message.
      if (codes == null || codes.size() < 1) {
         loadingView.showFailedMessageRes(R.string.no_nbcode);
      } else {
         loadingView.hide();
      }
      adapter.notifyDataSetChanged();
   }

   private void onLoadFailed() {
      // Also ends the pull-up spinner, so a failed next-page request does not leave it spinning.
      loadingView.showFailedWithText(context.getString(R.string.load_fail));
      listView.onRefreshComplete();
   }

   /**
    * onError reacts only to the tag rest.user.user.getNBcode, and onComplete only to get_nbcode.
    * Replies with any other tag post nothing.
    */
   private ICouponCallback couponCallback = new ICouponCallback() {

      @Override
      public void onError(AppException e, String requestTag) {
         if (requestTag.equals("rest.user.user.getNBcode")) {
            Message msg = handler.obtainMessage(NBcodeHandler.ERROR);
            msg.obj = e.getDescription();
            handler.sendMessage(msg);
         }
      }

      @Override
      public void onComplete(Object data, String requestTag) {
         if (requestTag.equals("get_nbcode")) {
            Message msg = handler.obtainMessage(NBcodeHandler.NBCODE_LOADED);
            msg.obj = data;
            handler.sendMessage(msg);
         }
      }
   };

   private static class NBcodeHandler extends Handler {

      public static final int NBCODE_LOADED = 0x00;
      public static final int ERROR = 0x01;
      WeakReference<NBcodeFragment> fragmentRef;

      public NBcodeHandler(Looper looper, NBcodeFragment fragment) {
         super(looper);
         fragmentRef = new WeakReference<NBcodeFragment>(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         NBcodeFragment fragment = fragmentRef.get();
         if (fragment == null) {
            return;
         }
         switch (msg.what) {
         case ERROR:
            fragment.onLoadFailed();
            break;
         case NBCODE_LOADED:
            // Any exception from the cast or from onCodesLoaded is caught and discarded, which
            // leaves the list and loading view as they were.
            try {
            fragment.onCodesLoaded((ArrayList<NBCode>) msg.obj);
            } catch (Exception e) {
               e.toString();
            }
            break;
         default:
            break;
         }

         // Runs after every message, so the pull-up spinner stops even when onCodesLoaded returned
         // early or threw.
         if (fragment.listView.isRefreshing()) {
            fragment.listView.onRefreshComplete();
         }
      }
   }

   private class NBcodeAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      
      private NBcodeAdapter(LayoutInflater inflater) {
         this.inflater = inflater;
      }

      public int getCount() {
         // Reports no rows while codes is null.
         return codes != null ? codes.size() : 0;
      }

      public Object getItem(int position) {
         return codes != null ? codes.get(position) : null;
      }

      public long getItemId(int position) {
         return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         NBcodeViewHolder holder = null;
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.nbcode_fragment_item, null);
            holder = new NBcodeViewHolder();
            holder.nameText = (TextView) convertView
                  .findViewById(R.id.pname_txt);
            holder.snText = (TextView) convertView.findViewById(R.id.psn_txt);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
            holder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired);
            holder.useText = (TextView)convertView.findViewById(R.id.use_nbcode);
            convertView.setTag(holder);
         } else {
            holder = (NBcodeViewHolder) convertView.getTag();
         }
         
         if (codes == null || codes.size() < 1) {
            return null;
         }
         
         NBCode code = codes.get(position);
         if (code == null) {
            return null;
         }

         holder.nameText.setText(code.getPriorityName());
         holder.snText.setText(code.getPrioritySn());
         // endTime must be a decimal string that fits in a long. Otherwise Long.parseLong throws
         // NumberFormatException while the row is being bound.
         String time = String.format(context.getResources().getString(R.string.valid_time),
               CommonUtils.formatDateTime(Long.parseLong(code.getEndTime())));
         holder.dateText.setText(time);
         // Any non-zero expired value marks the row as expired, with faded colors and the expired
         // icon. Zero sets the normal colors and hides the icon; both branches set every style
         // because rows are recycled.
         if (code.getExpired() != 0) {
         holder.dateText.setTextColor(
               ResourceUtil.getColor(context, R.color.color_red_light_transparent_26));
         holder.snText.setTextColor(
               ResourceUtil.getColor(context, R.color.color_red_light_transparent_26));
         holder.nameText.setTextColor(ResourceUtil.getColor(context, R.color.color_black_transparent_26));
         holder.expiredIcon.setVisibility(View.VISIBLE);
      } else {
         holder.dateText.setTextColor(ResourceUtil.getColor(context, R.color.color_black_transparent_54));
         holder.snText.setTextColor(
               ResourceUtil.getColor(context, R.color.ark_color_red_light));
         holder.nameText.setTextColor(ResourceUtil.getColor(context,
               R.color.color_black_87));
         holder.expiredIcon.setVisibility(View.GONE);
      }
      // canUse "0" shows the used label in gray. "1" on an unexpired code shows the use label in
      // red. Any other value hides the label.
      if (code.getCanUse() != null) {
        if (code.getCanUse().equals("0")) {
          holder.useText.setVisibility(View.VISIBLE);
          holder.useText.setTextColor(getResources().getColor(R.color.ark_color_gray));
          holder.useText.setText(R.string.used_netflow);
        } else if (code.getExpired() == 0 && code.getCanUse().equals("1")) {
          holder.useText.setVisibility(View.VISIBLE);
          holder.useText.setTextColor(getResources().getColor(R.color.color_red_80));
          holder.useText.setText(R.string.use_netflow);
        } else {
          holder.useText.setVisibility(View.GONE);
         }
      }
         return convertView;
      }

      private class NBcodeViewHolder {
         public TextView nameText;
         public TextView snText;
         public TextView dateText;

         public ImageView expiredIcon;

         public TextView useText;
      }
   }

   /**
    * Registered with the host in onCreateView and removed in onDestroyView.
    */
   private IUpdateCouponCallback updateCallback = new IUpdateCouponCallback() {
      
      // Reloads the first page without clearing. Because this is not a pull-up, the result
      // replaces the list.
      @Override
      public void onUpdate() {
         loadingView.showLoading();
         offset = 0;
         loadCodes();
      }
   };

}
