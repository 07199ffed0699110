/*
 * Takes an IMEI typed on the query screen, checks that it is present and 15 characters long, and
 * sends it through DataSourceProxy. The reply callback only posts a message to the handler. The
 * handler hides the query form, switches the title, and either fills the result view or shows the
 * failed view. The failed view's retry runs the same query again with the text still in the hidden
 * field. onDestroy and the isFinishing check keep late replies from updating a closed screen.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.FactQueryResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import app.ui2.ToastUtil;

/**
 * Looks up a phone's factory record by its 15-digit IMEI and shows the model, colour, memory,
 * production time, warranty time and name that the server keeps for it.
 */
public class FactQueryActivity extends BaseFragmentActivity {

    private EditText imeiEdit;
    private View queryView;
    private View resultView;
    private LoadingView loadingView;

    /**
     * Codes: 1 carries the FactQueryResult in obj, 2 is a failed query. Messages after finish are
     * dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // Both outcomes replace the form, so on failure the failed view takes its place rather
            // than the form coming back.
            setTitle(R.string.query_result);
            queryView.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    loadingView.hide();
                    showResult((FactQueryResult) msg.obj);
                    break;
                case 2:
                    loadingView.showFailedView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fact_query);
        setTitle(R.string.fact_query);
        imeiEdit = (EditText) findViewById(R.id.imei);
        queryView = findViewById(R.id.query_view);
        resultView = findViewById(R.id.result_view);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry skips the length check; the text it sends was already accepted by the query
        // button, since the failed view appears only after a query.
        loadingView.setRefreshClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
        findViewById(R.id.query).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String imei = imeiEdit.getText().toString();
                if (TextUtils.isEmpty(imei)) {
                    ToastUtil.showXToast(R.string.query_content_empty, Toast.LENGTH_SHORT);
                } else if (imei.length() != 15) {
                    ToastUtil.showXToast(R.string.imei_error, Toast.LENGTH_SHORT);
                } else {
                    query();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops replies still queued, so handleMessage never runs for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void query() {
        loadingView.showLoading();
        DataSourceProxy.getInstance().queryFactInfo(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestCode) {
                // A null result is handled the same way as an error.
                if (result != null) {
                    handler.obtainMessage(1, result).sendToTarget();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(AppException ex, String requestCode) {
                handler.sendEmptyMessage(2);
            }
        }, imeiEdit.getText().toString());
    }

    private void showResult(FactQueryResult result) {
        resultView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.model)).setText(result.getModel());
        ((TextView) findViewById(R.id.color)).setText(result.getColor());
        ((TextView) findViewById(R.id.memory)).setText(result.getMemory());
        ((TextView) findViewById(R.id.time)).setText(result.getTime());
        ((TextView) findViewById(R.id.bx_time)).setText(result.getBxTime());
        ((TextView) findViewById(R.id.name)).setText(result.getName());
    }
}
