/*
 * An activity that only runs the base class setup and sets no layout or views of its own.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.os.Bundle;

import cn.dradaria.nubiashop.BaseFragmentActivity;

public class ServiceActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
