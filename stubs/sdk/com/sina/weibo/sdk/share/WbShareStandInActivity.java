package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Weibo client's share screen: it answers the share at once with the result
 * that {@link WbShareHandler} put in its intent, and closes.
 */
public class WbShareStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(WbShareHandler.EXTRA_RESULT,
                getIntent().getIntExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_FAIL));
        setResult(RESULT_OK, data);
        finish();
    }
}
