package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Weibo client's share screen: the Weibo client cannot be reached, so it answers
 * the share at once (a result with data): failed, unless a test has set it sent
 * ({@link WbShareHandler#setNextShareSent}); and closes.
 */
public class WbShareStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(WbShareHandler.SENT, WbShareHandler.takeNextShareSent()));
        finish();
    }
}
