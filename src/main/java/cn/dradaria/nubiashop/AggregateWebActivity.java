/*
 * Shows a web page inside a DiscoverFragment, built from the "load_url" extra, and keeps the head
 * view's cart badge current. onCreate registers a receiver for cart-count broadcasts, seeds the
 * badge from Account and loads the fragment. onNewIntent swaps in a fragment for the new URL, and
 * onDestroy unregisters the receiver.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;

public class AggregateWebActivity extends BaseFragmentActivity {
	
	private HeadView headView;
    private String loadUrl;
    /**
     * Reads "count" from each cart refresh broadcast, defaulting to 0, and puts it on the head
     * view's cart tab.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh_cart_count".equals(intent.getAction())) {
                int cartCount = intent.getIntExtra("count", 0);
                headView.setCartTab(cartCount);
            }
        }
    };
    
	private void initHead() {
	    headView = (HeadView) findViewById(R.id.main_head);
	    headView.setCartTab(Account.INSTANCE.getCartNum());
	}
	
	private void loadDiscoverFragment() {
	    // An empty or missing URL leaves whatever fragment is already shown.
	    if (!TextUtils.isEmpty(loadUrl)) {
	        DiscoverFragment fragment = new DiscoverFragment();
	        fragment.setUrl(loadUrl);
	        fragment.reload();
	        getSupportFragmentManager().beginTransaction().replace(R.id.aggregate_web, fragment).commit();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aggregate_web_layout);
		IntentFilter cartFilter = new IntentFilter();
        cartFilter.addAction("action_refresh_cart_count");
        // Registered before initHead; a broadcast arriving in between would find headView still
        // unset.
        this.registerReceiver(cartReceiver, cartFilter);
        loadUrl = getIntent().getStringExtra("load_url");
        initHead();
	    loadDiscoverFragment();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (cartReceiver != null) {
            unregisterReceiver(cartReceiver);
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 // Reuses this activity for a new URL by replacing the fragment in the aggregate_web
		 // container.
		 loadUrl = intent.getStringExtra("load_url");
		 loadDiscoverFragment();
	}
}
