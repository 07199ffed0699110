package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plug-in's pay screen: it answers at once with the "pay_result" that
 * {@link UPPayAssistEx} put in its intent.
 */
public class UPPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", getIntent().getStringExtra(UPPayAssistEx.EXTRA_RESULT));
        setResult(RESULT_OK, data);
        finish();
    }
}
