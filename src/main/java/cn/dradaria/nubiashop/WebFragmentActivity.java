package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;

/**
 * Routes a URL either to product detail or to the intelligence ecology screen, then finishes.
 */
public class WebFragmentActivity extends FragmentActivity {
    private String url = "";

    /**
     * Case and spaces are ignored before the substring test.
     */
    private boolean isIntelligenceUrl(String url) {
        if (url.toLowerCase().replace(" ", "").contains("https://m.store.example/shop/intelligence")) {
            return true;
        }
        return false;
    }

    private boolean isProductUrl(String url) {
        if (url.toLowerCase().replace(" ", "").contains("a=show.product.show")) {
            return true;
        }
        return false;
    }

    private void openIntelligenceEcology() {
        Intent intent = new Intent(this, IntelligentEcologyActivity.class);
        startActivity(intent);
    }

    private void openProductDetail(String productUrl) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("load_url", productUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL comes under "load_url", the key every URL-taking screen of the app reads.
        String loadUrl = getIntent().getStringExtra("load_url");
        if (loadUrl != null) {
            this.url = loadUrl;
        }
        // Product URLs are tested first, so a URL matching both goes to product detail. A URL
        // matching neither opens no screen and this activity still finishes.
        if (isProductUrl(this.url)) {
            openProductDetail(this.url);
        } else if (!isIntelligenceUrl(this.url)) {
            finish();
            return;
        } else {
            openIntelligenceEcology();
        }
        finish();
    }
}
