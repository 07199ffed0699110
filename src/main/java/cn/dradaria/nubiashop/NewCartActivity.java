/*
 * Shows the cart on its own screen by placing a CartFragment1 into fragment_container under the
 * cart title. start() is the entry point; it does nothing for a null context and otherwise
 * launches this activity with an explicit intent.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.nubiashop.ui.cart.CartFragment1;

public class NewCartActivity extends BaseFragmentActivity implements View.OnClickListener {
    CartFragment1 cartFragment = new CartFragment1();


    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NewCartActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_cart);
        setTitle(getText(R.string.cart));
        // Adds the activity's CartFragment1 into fragment_container on first creation; a restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,cartFragment).commit();
        }

    }

    @Override
    public void onClick(View v) {
    }

}
