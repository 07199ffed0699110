/*
 * Applies a data card to a phone number. initViews reads the card's name, serial and id from the
 * launching Intent and shows the name and serial through format strings. The confirm button checks
 * that a phone was entered, hides the keyboard and opens a confirmation dialog. Its confirm button
 * sends id, serial and phone through DataSourceProxy.useNetflowCard. On success the callback hides
 * the loading view, shows a toast and finishes; on error it shows a toast with the error code and
 * keeps the screen open.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import app.ui2.ToastUtil;

public class UseNetflowActivity extends BaseFragmentActivity {
    private TextView netflowNameView;
    private TextView netflowSnView;
    private EditText phoneInput;
    private Button confirmButton;

    private String netflowName;
    private String netflowSn;
    /**
     * Read from the "id" extra and used only as the first argument of the card request.
     */
    private String netflowId;

    private LoadingView loadingView;

    private void initViews() {
        netflowNameView = (TextView) findViewById(R.id.netflow_name);
        netflowSnView = (TextView) findViewById(R.id.netflow_sn);
        phoneInput = (EditText) findViewById(R.id.bind_phone);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        loadingView = (LoadingView) findViewById(R.id.loading);

        netflowName = getIntent().getStringExtra("netflow_name");
        // The name extra is inserted into the netflow_name format string; the serial is handled
        // the same way below.
        String name = String.format(getResources().getString(R.string.netflow_name), netflowName);
        netflowNameView.setText(name);
        netflowSn = getIntent().getStringExtra("netflow_sn");
        String sn = String.format(getResources().getString(R.string.netflow_sn), netflowSn);
        netflowSnView.setText(sn);
        netflowId = getIntent().getStringExtra("id");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phoneInput.getText().toString();
                // An empty phone field only shows the hint toast; no other format check is made
                // before the request.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showXToast(R.string.bind_phone_hint, Toast.LENGTH_SHORT);
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the dialog opens, using the window token of the
                // focused view.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                Context context = UseNetflowActivity.this;
                View parentView = LayoutInflater.from(context).inflate(
                        R.layout.use_netflow_dlg_layout, null);
                // The entered number is shown in the confirmation text so the user can check it.
                String msg = String.format(UseNetflowActivity.this.getResources().getString(R.string.use_netflow_dlg_confirm), phone);
                ((TextView) parentView.findViewById(R.id.message)).setText(msg);

                DialogPlus.newDialog(UseNetflowActivity.this)
                        .setContentHolder(new ViewHolder(parentView))
                        .setCancelable(true)
                        .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                            @Override
                            public void onClick(DialogPlus dialog, View view) {
                                switch (view.getId()) {
                                    case R.id.confirm:
                                        // The loading view stays until a callback hides it.
                                        loadingView.showLoading();
                                        DataSourceProxy.getInstance().useNetflowCard(new ResponseCallback() {
                                            @Override
                                            public void onComplete(Object attachment,
                                                    String responseStr) {
                                                // Once the activity is finishing, the callback
                                                // returns without touching views.
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                loadingView.hide();
                                                LogUtils.verboseWithTag("UseNetflowActivity", "" + responseStr);
                                                ToastUtil.showXToast(R.string.use_netflow_success, Toast.LENGTH_SHORT);
                                                finish();
                                            }

                                            @Override
                                            public void onError(AppException e,
                                                    String errorMessage) {
                                                // The error is logged before the finishing check, so
                                                // it is recorded even after the screen has closed.
                                                LogUtils.verboseWithTag("UseNetflowActivity", "" + e.getMessage());
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                loadingView.hide();
                                                // The toast shows the numeric code from the
                                                // AppException in the use_netflow_error format.
                                                ToastUtil.showXToast(String.format(UseNetflowActivity.this.getResources().getString(R.string.use_netflow_error), e.getCode()), Toast.LENGTH_SHORT);
                                            }
                                        }, netflowId, netflowSn, UseNetflowActivity.this.phoneInput.getText().toString());
                                        break;
                                    // Cancel and confirm both reach dialog.dismiss() below. Clicks on
                                    // any other view return without it.
                                    case R.id.cancle:
                                        break;
                                    default:
                                        return;
                                }
                                dialog.dismiss();
                            }
                        }).setFooter(R.layout.remove_cart_item_footer).create().show();


            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.use_netflow_layout);
        setTitle(R.string.netflow_title);
        initViews();
    }

}
