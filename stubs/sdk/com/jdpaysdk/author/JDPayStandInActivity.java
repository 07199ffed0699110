package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for JD Pay's pay screen: it answers at once with result code 1024 and the
 * "jdpay_Result" JSON carrying the pay status that {@link JDPayAuthor} put in its intent.
 */
public class JDPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String status = getIntent().getStringExtra(JDPayAuthor.EXTRA_PAY_STATUS);
        JSONObject json = new JSONObject();
        try {
            json.put("payStatus", status != null ? status : JDPayAuthor.STATUS_CANCEL);
            json.put("extraMsg", "");
        } catch (JSONException e) {
            // put with a String key and value does not throw.
        }
        Intent data = new Intent();
        data.putExtra("jdpay_Result", json.toString());
        setResult(JDPayAuthor.JDPAY_RESULT, data);
        finish();
    }
}
