/*
 * Looks up a return-to-factory repair by IMEI, contact phone or express number, and for some
 * statuses lets the user rate it with one to five stars. The query button validates the input and
 * calls queryReturnOrder, whose callback posts 1 with the result list, or 2 on failure. Code 1
 * shows only the first order through showQueryResult, which picks one of two result blocks by
 * status. At status 300 the star and submit listeners are attached. submitEvaluate then sends the
 * score and text, and the handler answers 3 on success, which closes the screen, or 4 on failure.
 * onDestroy drops pending messages, and the handler ignores messages once the screen is finishing.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.ReturnFactoryOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.ToastUtil;

public class ReturnFactoryQueryActivity extends BaseFragmentActivity implements
        OnClickListener {

    private EditText imeiEdit;
    private EditText contactPhoneEdit;
    private EditText expressEdit;
    private Button queryButton;
    private LoadingView loadingView;
    private View queryView;
    /**
     * One-based star rating. It is 0 until a star is tapped or a stored score is shown, and
     * submitEvaluate refuses to send while it is 0.
     */
    private int score;
    /**
     * The five star images in order; index i stands for a score of i + 1.
     */
    private List<ImageView> starViews;

    private ReturnFactoryOrder returnOrder;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after finish would update views of a closing screen, so they
            // are dropped.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
            case 1:
                setTitle(R.string.query_result);
                loadingView.hide();
                queryView.setVisibility(View.GONE);
                // msg.obj holds the list for code 1; only element 0 is shown and any later ones
                // are ignored.
                List<ReturnFactoryOrder> objList = (List<ReturnFactoryOrder>) msg
                        .obj;

                if (objList == null || objList.size() == 0) {
                    loadingView
                            .showFailedMessageRes(R.string.return_factory_empty);
                } else {
                    loadingView.hide();
                    returnOrder = objList.get(0);
                    showQueryResult();
                    // Logs an analytics event keyed by the order number.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key_return_factory",
                            returnOrder.getOrderSn());
                    AnalyticsHelper.trackEvent(AppContext.getContext(),
                            "return_factory",
                            map);
                }
                break;
            case 2:
                // Code 2 covers both a network error and a null result; the query form is hidden
                // and the loading view's retry button runs the same query again.
                loadingView.showFailedView();
                queryView.setVisibility(View.GONE);
                setTitle(R.string.query_result);
                break;
            case 3:
                loadingView.hide();
                ToastUtil.showXToast(R.string.repair_evaluate_success,
                        Toast.LENGTH_SHORT);
                finish();
                break;
            case 4:
                loadingView.hide();
                ToastUtil.showXToast(R.string.repair_evaluate_fail,
                        Toast.LENGTH_SHORT);
                break;
            }
        }

    };

    private boolean validateInput() {
        // -1 is never shown, because each failing branch replaces it before the toast.
        int hintRes = -1;
        String imei = imeiEdit.getText().toString();
        String phone = contactPhoneEdit.getText().toString();
        String express = expressEdit.getText().toString();
        // One filled field is enough, and a field's format is checked only when it is non-empty.
        // Example: an empty phone with IMEI "12345" fails the IMEI rule with imei_error, while all
        // three fields empty gives query_content_empty.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(phone)
                && TextUtils.isEmpty(express)) {
            hintRes = R.string.query_content_empty;
        } else if (!TextUtils.isEmpty(phone)
                && !CommonUtils.isValidPhoneLength(phone)) {
            hintRes = R.string.phone_number_error;
        } else if (!TextUtils.isEmpty(imei) && imei.length() != 15) {
            hintRes = R.string.imei_error;
        } else {
            return true;
        }

        ToastUtil.showXToast(hintRes, Toast.LENGTH_SHORT);
        return false;
    }

    private void initViews() {
        imeiEdit = (EditText) findViewById(R.id.imei);
        contactPhoneEdit = (EditText) findViewById(R.id.contact_phone);
        expressEdit = (EditText) findViewById(R.id.express);
        queryButton = (Button) findViewById(R.id.query);
        queryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    queryReturnOrder();
                }
            }

        });
        queryView = findViewById(R.id.query_view);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry skips validation and sends whatever the fields hold now.
                queryReturnOrder();
            }
        });
        // The order matters: setScore and the star clicks expect star_1 to star_5 at indices 0 to
        // 4.
        starViews = new ArrayList<ImageView>();
        starViews.add((ImageView) findViewById(R.id.star_1));
        starViews.add((ImageView) findViewById(R.id.star_2));
        starViews.add((ImageView) findViewById(R.id.star_3));
        starViews.add((ImageView) findViewById(R.id.star_4));
        starViews.add((ImageView) findViewById(R.id.star_5));
    }

    private void queryReturnOrder() {
        loadingView.showLoading();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onComplete(Object result, String message) {

                if (result != null) {
                    // obtainMessage takes a pooled Message bound to this handler; a null result is
                    // reported as failure.
                    handler.obtainMessage(1, result).sendToTarget();
                } else {
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(2);
            }
        };

        // All three fields are sent as typed, empty ones included.
        DataSourceProxy.getInstance().getReturnFactory(callback,
                imeiEdit.getText().toString(),
                contactPhoneEdit.getText().toString(),
                expressEdit.getText().toString());
    }

    private void showQueryResult() {
        LogUtils.infoWithTag("dev", returnOrder.toString());
        // Below 300 shows the first result block with the receive time only; 300 or more shows the
        // second block.
        if (returnOrder.getStatus() < 300) {
            showUnevaluatedResult();
        } else if (returnOrder.getStatus() >= 300) {
            showEvaluatedResult();
        }
    }

    private void showEvaluatedResult() {
        findViewById(R.id.query_result_1).setVisibility(View.GONE);
        findViewById(R.id.query_result_2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.imei_2)).setText(String.format(
                getResources().getString(R.string.repair_imei),
                returnOrder.getImei()));
        ((TextView) findViewById(R.id.time_2)).setText(returnOrder
                .getReceiveTime());
        ((TextView) findViewById(R.id.time_3)).setText(returnOrder
                .getOutTime());
        ((TextView) findViewById(R.id.ems)).setText(String.format(getResources()
                .getString(R.string.repair_ems), returnOrder.getOutExpressSn()));
        // Exactly 300 opens the rating form and attaches onClick to the stars and the submit
        // button. Any higher status shows the stored feedback and score with no listeners
        // attached.
        if (returnOrder.getStatus() == 300) {

            findViewById(R.id.evaluate_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.evaluate_content).setVisibility(View.GONE);
            findViewById(R.id.submit_evaluate).setOnClickListener(this);
            for (ImageView iv : starViews) {
                iv.setOnClickListener(this);
            }
        } else {
            findViewById(R.id.evaluate_layout).setVisibility(View.GONE);
            findViewById(R.id.evaluate_content).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.evaluate_content))
                    .setText(returnOrder.getUserFeeback());
            try {
                // Example: a stored score of "4" calls setScore(3) and lights four stars. A zero
                // or non-numeric value lights none, and any exception here is swallowed so the
                // rest of the view stays shown.
                int count = Integer.parseInt(returnOrder.getScore());

                if (count > 0) {
                    setScore(count - 1);
                }
            } catch (Exception e) {

            }

        }
    }

    private void showUnevaluatedResult() {
        findViewById(R.id.query_result_1).setVisibility(View.VISIBLE);
        findViewById(R.id.query_result_2).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.imei_1))
        .setText(String.format(getResources().getString(R.string.repair_imei),
                                                             returnOrder.getImei()));
        ((TextView)findViewById(R.id.time_1)).setText(returnOrder.getReceiveTime());
    }

    private void submitEvaluate() {
        String evaluate = ((EditText) findViewById(R.id.evaluate_edit))
                .getText().toString();
        // score stays 0 until a star is tapped, so a rating must be chosen before anything is
        // sent; the text may be empty.
        if (score <= 0) {
            ToastUtil.showXToast(R.string.repair_evaluate_score_empty,
                    Toast.LENGTH_SHORT);
            return;
        }

        loadingView.showLoading();

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onComplete(Object result, String message) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(4);
            }
        };

        DataSourceProxy.getInstance().evaluateReturn(callback,
                returnOrder.getId(), score + "", evaluate);
    }

    /**
     * Takes a zero-based star index and stores it as a one-based score. Example: setScore(2) sets
     * score to 3, fills stars 0 to 2 and clears stars 3 and 4. The index must be 0 to 4.
     */
    private void setScore(int score) {
        this.score = score + 1;
        for (int i = 0; i <= score; i++) {
            starViews.get(i).setImageResource(R.drawable.ns_star_enabled);
        }

        for (int i = score + 1; i < starViews.size(); i++) {
            starViews.get(i).setImageResource(R.drawable.ns_star_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.star_1:
            // Each star passes its zero-based index, so star_1 gives a score of 1 and star_5 a
            // score of 5.
            setScore(0);
            break;
        case R.id.star_2:
            setScore(1);
            break;
        case R.id.star_3:
            setScore(2);
            break;
        case R.id.star_4:
            setScore(3);
            break;
        case R.id.star_5:
            setScore(4);
            break;
        case R.id.submit_evaluate:
            submitEvaluate();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_factory_query);
        setTitle(R.string.return_factory_query);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so a network reply posted after
        // destruction never reaches the views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
