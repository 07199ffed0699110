/*
 * Screen that only sets the new_cta_layout content when created, with no other behaviour.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;

public class NewCtatActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_cta_layout);
    }
}
