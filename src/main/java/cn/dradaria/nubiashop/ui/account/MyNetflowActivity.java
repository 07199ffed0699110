/*
 * Loads netflow data for the signed-in account and shows a two-tab pager once it arrives. onCreate
 * builds the views and then calls loadNetflow. The service reports to couponCallback, which wraps
 * each result in a Message for NetflowHandler on the main looper, so all view changes run on the
 * UI thread. The handler only checks whether data arrived: success hides the loading view and
 * calls showPage(1), which builds the pager adapter the first time, while an error or null data
 * keeps couponContent hidden. Tab clicks move the pager, and pageChangeListener recolors the tabs.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICouponCallback;
import cn.dradaria.nubiashop.model.IUpdateCouponCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyNetflowActivity extends BaseFragmentActivity implements
      View.OnClickListener {

   private TextView unusedText;
   
   private TextView usedText;
   
   private ViewPager pager;
   
   private NetflowPagerAdapter pagerAdapter;
   
   private NetflowHandler handler;
   
   private LinearLayout couponContent;
   
   private LoadingView loadingView;

   /**
    * Listeners registered through addCallback. The list is null until the first add and is set
    * back to null once the last listener is removed, so anything reading it must check for null
    * first.
    */
   private ArrayList<IUpdateCouponCallback> callbacks;
   
   /**
    * Shows the spinner and starts the request; the reply arrives later through couponCallback. The
    * loading view's retry click also calls this, and it must not run before initViews has created
    * handler, because the callback posts to it.
    */
   private void loadNetflow() {
      loadingView.showLoading();
      BrowseService.INSTANCE.getNetflow(couponCallback, String.valueOf(0),  20, 0, Account.INSTANCE.getTokenId());
   }
   
   /**
    * Position 0 hides couponContent and any other position shows it. The adapter is created only
    * the first time position 1 is requested and is reused afterwards, so a repeated successful
    * load does not rebuild the pages.
    */
   private void showPage(int position) {
      couponContent.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      if (position == 1 && pagerAdapter == null) {
         pagerAdapter = new NetflowPagerAdapter(getSupportFragmentManager());
         pager.setAdapter(pagerAdapter);
         pager.setOnPageChangeListener(pageChangeListener);
      }
      
   }
   
   private void initViews() {
      setTitle(R.string.my_netflow);
      // Bound to the main looper so that messages posted from the service callback are handled on
      // the UI thread.
      handler = new NetflowHandler(getMainLooper(), this);
      pager = (ViewPager)findViewById(R.id.content);
      unusedText = (TextView)findViewById(R.id.unused);
      usedText = (TextView)findViewById(R.id.used);
      unusedText.setOnClickListener(this);
      usedText.setOnClickListener(this);
      couponContent = (LinearLayout)findViewById(R.id.coupon_content);
      loadingView = (LoadingView)findViewById(R.id.loading);
      loadingView.setRefreshClick(new View.OnClickListener() {
         
         @Override
         public void onClick(View view) {
            loadNetflow();
         }
      });
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mynetflow_layout);
      initViews();
      loadNetflow();
      
   }
   
   /**
    * Colors the tab that matches the selected page red and the other tab black. Page 0 pairs with
    * the unused tab, and every other page pairs with the used tab.
    */
   private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
         if (position == 0) {
            unusedText.setTextColor(ResourceUtil.getColor(MyNetflowActivity.this, R.color.ark_color_red_light));
            usedText.setTextColor(ResourceUtil.getColor(MyNetflowActivity.this, android.R.color.black));
         } else {
            usedText.setTextColor(ResourceUtil.getColor(MyNetflowActivity.this, R.color.ark_color_red_light));
            unusedText.setTextColor(ResourceUtil.getColor(MyNetflowActivity.this, android.R.color.black));
         }
         
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
         
      }
      
      @Override
      public void onPageScrollStateChanged(int state) {
         
      }
   };

   /**
    * Fixed two-page adapter: page 0 holds NetflowFragment.newInstance(2) and page 1 holds
    * newInstance(1), matching the unused and used tabs. Any other position throws.
    */
   private class NetflowPagerAdapter extends FragmentPagerAdapter {

      private NetflowPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public int getCount() {
         return 2;
      }

      @Override
      public Fragment getItem(int position) {
         switch(position) {
         case 0:
            return NetflowFragment.newInstance(2);
         case 1:
            return NetflowFragment.newInstance(1);
         default:
            throw new UnsupportedOperationException();
         }
      }
   }
   
   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.unused:
         pager.setCurrentItem(0);
         break;
      case R.id.used:
         pager.setCurrentItem(1);
         break;
      }
      
   }
   
   /**
    * onError posts for every request tag, while onComplete posts only for get_netflow. A
    * completion with any other tag posts nothing and leaves the loading view as it was.
    */
   private ICouponCallback couponCallback = new ICouponCallback() {
      
      @Override
      public void onError(AppException e, String requestTag) {
         Message msg = handler.obtainMessage(NetflowHandler.ERROR);
         msg.obj = e.getDescription();
         handler.sendMessage(msg);
      }
      
      @Override
      public void onComplete(Object data, String requestTag) {
         if (requestTag.equals("get_netflow")) {
            Message msg = handler.obtainMessage(NetflowHandler.NETFLOW_LOADED);
            msg.obj = data;
            handler.sendMessage(msg);
         }
      }
   };
   
   private static class NetflowHandler extends Handler {

      public static final int NETFLOW_LOADED = 0x02;
      public static final int ERROR = 0x01;
      /**
       * A weak reference, so a queued message does not keep a finished activity alive.
       * handleMessage drops the message once the reference has been cleared.
       */
      WeakReference<MyNetflowActivity> activityRef;

      public NetflowHandler(Looper looper, MyNetflowActivity activity) {
         super(looper);
         activityRef = new WeakReference<MyNetflowActivity>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         MyNetflowActivity activity = activityRef.get();
         if (activity == null) {
            return;
         }
         switch (msg.what) {
         case ERROR:
            activity.loadingView.showFailedView();
            activity.showPage(0);
            if (msg.obj != null) {
               ToastUtil.showXToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
            break;
         // Only whether obj is null matters here. The loaded object is not passed on; the pages
         // come from the adapter.
         case NETFLOW_LOADED:
            if (msg.obj == null) {
               activity.loadingView.showFailedMessageRes(R.string.no_netflow);
               activity.showPage(0);
            } else {
               activity.loadingView.hide();
               activity.showPage(1);
            }
            break;
         }
      }
   }


   public void addCallback(IUpdateCouponCallback callback) {
      if (callbacks == null) {
         callbacks = new ArrayList<IUpdateCouponCallback>();
      }
      callbacks.add(callback);
   }
   
   /**
    * Each call removes one occurrence. A listener added twice needs two calls before the list is
    * empty and reset to null.
    */
   public void removeCallback(IUpdateCouponCallback callback) {
      if (callbacks != null && callbacks.contains(callback)) {
         callbacks.remove(callback);
      }
      
      if (callbacks != null && callbacks.size() < 1) {
         callbacks = null;
      }
   }



}
