/*
 * Adds nothing to ZUserInputActivity; onCreate only calls through to it.
 */
package cn.dradaria.nubiashop.ui.account;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pribelia.view.ZUserInputActivity;

public class FeedbackActivity extends ZUserInputActivity {
    
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
