package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the QQ client's login and share screens: the QQ client cannot be reached, so it
 * answers the request at once (a result with data): with the response a test queued
 * ({@link Tencent#setNextResponse}), or else without one (an error); and closes.
 */
public class QqStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = Tencent.takeNextResponse();
        Intent data = new Intent();
        if (response != null) {
            data.putExtra(Tencent.RESPONSE, response.toString());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
