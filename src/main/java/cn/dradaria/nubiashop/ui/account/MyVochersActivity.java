package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.VocherItem;
import cn.dradaria.nubiashop.model.Vochers;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyVochersActivity extends BaseFragmentActivity {
   private RelativeLayout listContainer;   
   private PullToRefreshListView listView;
   
   private TextView numberText;
   private ImageView helpButton;
   private int pageSize = 10;
   /**
    * One-based page index. It starts at 1 and is only ever increased, by the pull-up handler
    * before each extra request.
    */
   private int pageNumber = 1;
   private LoadingView loadingView;
   private VochersHandler pagerHandler;
   /**
    * Every record received so far, across all pages. VocherAdapter reads this list directly, so
    * change it only on the UI thread and follow each change with notifyDataSetChanged.
    */
   private List<VocherItem> items = new ArrayList<VocherItem>();

   private VocherAdapter listAdapter;
   
   private String link="";
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.my_vochers_layout);
      setTitle(R.string.vochers_title);
      initViews();
      loadVochers();
   }

   private static class VochersHandler extends Handler {
      public static final int MSG_LOAD_VOCHERS = 0x01;
      public static final int MSG_LOAD_URL = 0x02;
      public static final int MSG_LOAD_FAILED = 0x03;

      private WeakReference<MyVochersActivity> activityRef;

      /**
       * No Looper is passed, so the handler binds to the looper of the thread that creates it.
       * initViews runs from onCreate, so messages are handled on the main thread.
       */
      public VochersHandler(MyVochersActivity activity) {
         activityRef = new WeakReference<MyVochersActivity>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (activityRef.get() == null) {
            return;
         }
         MyVochersActivity activity = activityRef.get();
         switch (msg.what) {
         case MSG_LOAD_VOCHERS:
            Object data = msg.obj;
            // A null result is dropped without hiding the loading view.
            if (data == null) {
               return;
            }
            activity.onLoadSuccess((Vochers) data);
            break;
         case MSG_LOAD_URL:
            data = msg.obj;
            if (data == null) {
               return;
            }
            activity.openLink((String) data);
            break;
         case MSG_LOAD_FAILED:
            activity.onLoadFailed();
            break;
         }
      }
   }
   
   private void initViews() {
      pagerHandler = new VochersHandler(this);
      listContainer = (RelativeLayout) findViewById(R.id.vochers_layout);
      listView = (PullToRefreshListView) findViewById(R.id.vochers_list);
      listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      numberText = (TextView) findViewById(R.id.number);
      // The count shows 0 until the first response replaces it with the server's total.
      String text = String.format(
            getResources().getString(R.string.vochers_number), 0d);
      numberText.setText(text);
      helpButton = (ImageView) findViewById(R.id.vochers_help);
      loadingView = (LoadingView) findViewById(R.id.loading);
      items.clear();
      listAdapter = new VocherAdapter();
      listView.setAdapter(listAdapter);
      listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
         @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (CommonUtils
                  .isNetworkConnected(MyVochersActivity.this)) {
               // Advances before the request, for example from 1 to 2. The reply is appended to
               // the existing records rather than replacing them.
               pageNumber += 1;
               loadVochers();
            } else {
               ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            }
         }
      });
      helpButton.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            // Reads link when the button is clicked, so it uses the link from the latest
            // successful load.
            if (link != null) {
               if (link.startsWith("http://") || link.startsWith("https://")) {
                  Intent intent = new Intent(MyVochersActivity.this,PrivacyStatementActivity.class);

                  intent.putExtra("url", link);

                  MyVochersActivity.this.startActivity(intent);
               }
               
            }
         }
      });
   }

   private void loadVochers() {
      loadingView.showLoading();
      DataSourceProxy.getInstance().getRecycleCoupons(new ResponseCallback() {

         @Override
         public void onError(AppException e, String requestTag) {
            LogUtils.verboseWithTag("", "" + e.getMessage());
            pagerHandler.sendEmptyMessage(VochersHandler.MSG_LOAD_FAILED);
         }

         @Override
         public void onComplete(Object data, String requestTag) {
            LogUtils.verboseWithTag("", "" + requestTag);
            Message msg = pagerHandler.obtainMessage();
            msg.what = VochersHandler.MSG_LOAD_VOCHERS;
            // The callback data must be a Vochers; any other type makes this cast throw
            // ClassCastException on the callback's thread.
            Vochers vochers = (Vochers) data;
            msg.obj = vochers;
            pagerHandler.sendMessage(msg);
         }
      }, pageSize, pageNumber);
   }
   
   /**
    * Applies the same http/https check as the help button. It is reached through MSG_LOAD_URL.
    */
   private void openLink(String url) {
      if (url != null) {
         if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(MyVochersActivity.this, PrivacyStatementActivity.class);

            intent.putExtra("url", url);

            MyVochersActivity.this.startActivity(intent);
         }   
      }      
   }
   
   /**
    * Also ends the pull-up spinner, so a failed next-page request does not leave it spinning.
    */
   private void onLoadFailed() {
      loadingView.showFailedView();
      listView.onRefreshComplete();
   }

   private void onLoadSuccess(Vochers vochers) {
      loadingView.hide();
      // A null list adds nothing, but the response still updates the total and the link below.
      if (vochers.getVocherItemList() != null) {
         items.addAll(vochers.getVocherItemList());
      }
      // isRefreshing is true only during a pull-up. The no-more-data toast therefore appears only
      // when a requested next page comes back empty, for example page 3 with zero items.
      if (listView.isRefreshing()) {
         listView.onRefreshComplete();
         int size = vochers.getVocherItemList() == null ? 0 : vochers.getVocherItemList().size();
         if (size == 0) {
            ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
         }
      }
      String text = String.format(
            getResources().getString(R.string.vochers_number),
            vochers.getTotal());
      numberText.setText(text);
      link = vochers.getLink();

      // Tests the accumulated list, not this page. An empty later page keeps earlier records on
      // screen, and the no-data message appears only when nothing has been received at all.
      if (items.isEmpty()) {
         listContainer.setVisibility(View.GONE);
         loadingView.showFailedMessageRes(R.string.vochers_nodata);
      } else {
         listContainer.setVisibility(View.VISIBLE);
         listAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Backed directly by items, using positions as ids. The ids are not stable because positions
    * shift whenever the list changes.
    */
   private class VocherAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return items.size();
      }

      @Override
      public Object getItem(int position) {
         return items.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         VocherViewHolder holder = null;
         if (convertView == null) {
            // Inflated with the application context and no parent. The holder stored as the tag
            // lets a recycled row skip the three view lookups.
            convertView = LayoutInflater.from(MyVochersActivity.this.getApplicationContext())
                  .inflate(R.layout.vocher_detail_item, null);
            TextView noteView = (TextView) convertView
                  .findViewById(R.id.vocher_note);
            TextView incomeView = (TextView) convertView
                  .findViewById(R.id.vocher_income);
            TextView timeView = (TextView) convertView
                  .findViewById(R.id.vocher_time);
            holder = new VocherViewHolder(noteView, incomeView, timeView);
            convertView.setTag(holder);
         } else {
            holder = (VocherViewHolder) convertView.getTag();
         }
         VocherItem item = (VocherItem) getItem(position);
         holder.getNoteView().setText(item.getNote());
         String incomest = String.format(
               getResources().getString(R.string.vocher_income),
               item.getIncome());
         holder.getIncomeView().setText(incomest);
         // incomeTime must be a decimal string that fits in a long. Otherwise Long.parseLong
         // throws NumberFormatException while the row is being bound.
         String time = String.format(
               getResources().getString(R.string.vocher_incometime),
               CommonUtils
                     .formatDate(Long.parseLong(item.getIncomeTime())));

         holder.getTimeView().setText(time);
         return convertView;
      }

      @Override
      public boolean hasStableIds() {
         return false;
      }
   }
   
   /**
    * Caches a row's three text views, so getView can rebind a recycled row without searching its
    * hierarchy again.
    */
   private static class VocherViewHolder {
      private TextView noteView;
      private TextView incomeView;
      private TextView timeView;
      public VocherViewHolder(TextView noteView, TextView incomeView,
            TextView timeView) {
         super();
         this.noteView = noteView;
         this.incomeView = incomeView;
         this.timeView = timeView;
      }
      public TextView getIncomeView() {
         return incomeView;
      }
      public TextView getNoteView() {
         return noteView;
      }
      public TextView getTimeView() {
         return timeView;
      }

   }

}
