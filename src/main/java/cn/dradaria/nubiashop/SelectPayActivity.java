/*
 * Lets the user pick a payment method for one order and passes that choice on to the next screen.
 * onCreate reads the order fields from the launch intent, and loadPayments then fetches the list
 * of methods. ResultHandler stores that list, shows any tips and chains a second request for
 * installment plans before it hides the loading view. Tapping a row either launches PayActivity
 * with a PayType code plus the installment state, or opens a bottom dialog of installment plans.
 * For "unionpayjfq" a chosen plan leads to a camera-permission check and a URL opened in
 * WebActivity. After the user returns, the payment status is polled every second.
 */
package cn.dradaria.nubiashop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.FqModel;
import cn.dradaria.nubiashop.model.HBInfo;
import cn.dradaria.nubiashop.model.OrderHuabe;
import cn.dradaria.nubiashop.model.OrderPayments;
import cn.dradaria.nubiashop.model.PaymentItem;
import cn.dradaria.nubiashop.model.QuFenUrl;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.DeviceIdUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payment methods for one order and is its own row-click listener, so taps on
 * payListView arrive in onItemClick.
 */
public class SelectPayActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Log tag used by onActivityResult.
     */
    private final String tag = SelectPayActivity.class.getSimpleName();

    private ListView payListView;

    private LayoutInflater inflater;
    /**
     * ResultHandler case 4 replaces this whole list. PaymentAdapter reads the field on every call,
     * and getCount treats null as an empty list.
     */
    private List<PaymentItem> payments = new ArrayList<>();

    private TextView moneyView;
    private PaymentAdapter paymentAdapter;
    private HbAdapter hbAdapter;
    /**
     * Installment plans from the second request. HbAdapter and showHbDialog read and change the
     * select flag on these objects directly.
     */
    private List<HBInfo> hbInfos = new ArrayList<>();
    private ResultHandler resultHandler;
    private LoadingView loadingView;
    private TextView tipsView;
    /**
     * buildPayBundle copies this installment choice into every pay bundle. resetHbState clears it
     * on each row tap, and only the "alipayhb" confirm sets it again.
     */
    private boolean hbSupport = false;
    private int hbCount = 0;
    private int hbDue = 0;
    private String orderId;
    private String orderSn;
    /**
     * Order amount from the intent, 0 when missing. HbAdapter bases its fee math on it.
     */
    private float price;
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.online_pay);
        setContentView(R.layout.layout_select_pay);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        payListView = (ListView) findViewById(R.id.select_pay_list);
        tipsView = (TextView) findViewById(R.id.pay_tips);
        moneyView = (TextView) findViewById(R.id.pay_money);
        paymentAdapter = new PaymentAdapter();
        payListView.setAdapter(paymentAdapter);
        payListView.setOnItemClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);

        // The handler is bound to the main looper, so network callbacks update views on the UI
        // thread whatever thread they arrive on.
        resultHandler = new ResultHandler(getMainLooper(), this);
        // Must run before loadPayments, which sends the orderId, orderType and orderSn read here.
        readOrderIntent(getIntent());
        loadPayments();
    }

    /**
     * Adds the installment fields and the order type to the launch extras and returns them;
     * callers then add PayType. It reads the current field values, so showHbDialog sets those
     * fields on confirm before it calls this.
     */
    private Bundle buildPayBundle() {
        Bundle b = getIntent().getExtras();
        b.putBoolean("is_support", hbSupport);
        b.putInt("hb_cnt", hbCount);
        b.putInt("hb_due", hbDue);
        b.putInt("order_type", orderType);
        return b;
    }

    /**
     * Static, holding only a weak reference, so pending messages do not keep a finished activity
     * alive. Each case returns early once the activity has been collected.
     */
    private static class ResultHandler extends Handler {

        public ResultHandler(Looper mainLooper, SelectPayActivity selectPayActivity) {
            super(mainLooper);
            activityRef = new WeakReference<SelectPayActivity>(selectPayActivity);
        }

        WeakReference<SelectPayActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 4 means the payment list arrived and 1 means the installment plans
            // arrived. 3 means the payment request failed and 2 means the installment request
            // failed.
            switch (msg.what) {
                case 1:
                    if (activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().hbInfos = ((OrderHuabe)msg.obj).getHbInfos();
                    activityRef.get().loadingView.hide();
                    // The payment rows are refreshed only here, after both requests have
                    // succeeded. If the second request fails, the failed view is shown instead.
                    activityRef.get().paymentAdapter.notifyDataSetChanged();
                    break;
                case 2:
                case 3:
                    if (activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().loadingView.showFailedView();
                    break;
                case 4:
                    if (activityRef.get() == null) {
                        return;
                    }
                    // The payment response supplies the list. Its tips text is shown only when
                    // non-empty; otherwise the view is removed from the layout.
                    activityRef.get().payments = ((OrderPayments)msg.obj).getPayments();
                    if (!TextUtils.isEmpty(((OrderPayments)msg.obj).getTips())) {
                        activityRef.get().tipsView.setText(((OrderPayments)msg.obj).getTips());
                        activityRef.get().tipsView.setVisibility(View.VISIBLE);
                    } else {
                        activityRef.get().tipsView.setVisibility(View.GONE);
                    }
                    // Chains the installment-plan request for the same order. Its callback posts
                    // back into this handler as code 1 or 2, so the loading view stays up until
                    // both calls finish.
                    DataSourceProxy.getInstance().getHuabeiOrder(new ResponseCallback() {
                        @Override
                        public void onComplete(Object data, String requestCode) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = data;
                            ResultHandler.this.sendMessage(msg);
                        }

                        @Override
                        public void onError(AppException error, String requestCode) {
                            ResultHandler.this.sendEmptyMessage(2);
                        }
                    },Account.INSTANCE.getTokenId(), activityRef.get().orderId, activityRef.get().orderType);
                    break;
            }
        }


    }

    /**
     * Missing extras give null strings and 0 for type and price. The price is shown with two
     * decimals inside the coupon_price format, so 12.5 appears as "12.50".
     */
    private void readOrderIntent(Intent intent) {
        orderId = intent.getStringExtra("order_id");
        orderSn = intent.getStringExtra("order_sn");
        orderType = intent.getIntExtra("order_type",0);
        price = intent.getFloatExtra("price", 0);
        DecimalFormat df = new DecimalFormat("0.00");
        String tx_total_money = getString(R.string.coupon_price);
        tx_total_money = String.format(tx_total_money, df.format(price));
        moneyView.setText(String.valueOf(tx_total_money));
    }

    /**
     * Row adapter for payments. Item ids are not used, so getItemId returns 0 for every row.
     */
    private class PaymentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (payments == null) {
                return 0;
            }
            return payments.size();
        }

        @Override
        public Object getItem(int position) {
            return payments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the extra label below is either set and shown or hidden on
            // every path.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_payment_item, null);
            }
            View icon = convertView.findViewById(R.id.pay_image);
            TextView nameView = (TextView) convertView.findViewById(R.id.pay_name);
            TextView payfq = (TextView) convertView.findViewById(R.id.pay_fq);
            final PaymentItem item = payments.get(position);
            nameView.setText(item.getPaymentName());
            // The icon is chosen by exact code match, except for the "unionpayquick" family, which
            // is matched by prefix so all its variants share one icon.
            if (item.getPaymentCode().equals("alipay")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.zfb));

            } else if (item.getPaymentCode().equals("wxapppay")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.wxzf));

            } else if (item.getPaymentCode().equals("alipayhb")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.hbfq));

            } else if (item.getPaymentCode().equals("unionpayapp")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.yl));

            } else if (item.getPaymentCode().equals("cmblifepay")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.cmb));
            } else if (item.getPaymentCode().equals("snpay")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.suning));
            } else if (item.getPaymentCode().equals("jdpay")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.jdpay));
            } else if (item.getPaymentCode().startsWith("unionpayquick")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.yun_pay));
            } else if (item.getPaymentCode().equals("unionpayjfq")) {
                icon.setBackground(ResourceUtil.getDrawable(convertView.getContext(),
                        R.drawable.yl));
            }

            // For "unionpayjfq" the label shows the largest installment count in the item's list;
            // counts 3, 6 and 12 give 12. An empty list, or counts that are all zero, hide the
            // label.
            if (item.getPaymentCode().equals("unionpayjfq")) {
                int maxFq = 0;
                ArrayList<FqModel> list = item.getFqList();
                if (list != null && list.size() > 0) {

                    for (FqModel fq : list) {
                        if (fq.fqNum > maxFq) {
                            maxFq = fq.fqNum;
                        }
                    }

                    if(maxFq != 0){
                        payfq.setVisibility(View.VISIBLE);
                        payfq.setText(getResources().getString(R.string.tx_fenqi_q,maxFq));
                        return convertView;
                    }

                }
            } else {
                // Other methods show their description in parentheses, or hide the label when the
                // description is empty.
                String desc = item.getPaymentDesc();
                if (!TextUtils.isEmpty(desc)) {
                    payfq.setText("(" + desc + ")");
                    payfq.setVisibility(View.VISIBLE);
                    return convertView;
                }
                payfq.setText("");
            }
            payfq.setVisibility(View.GONE);
            return convertView;
        }

    }

    /**
     * Rows for the installment plans in showHbDialog. Each plan's select flag picks the checked or
     * unchecked drawable.
     */
    private class HbAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hbInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return hbInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hb_item_layout, null);
            }
            HBInfo hbInfo = hbInfos.get(position);
            View select = convertView.findViewById(R.id.select);
            select.setBackground(ResourceUtil.getDrawable(SelectPayActivity.this,
                    hbInfo.isSelect() ? R.drawable.dx2 : R.drawable.dx1));
            TextView totol_stage = (TextView) convertView.findViewById(R.id.total_stage);
            TextView muti_stage = (TextView) convertView.findViewById(R.id.muti_stage);
            TextView cost_stage = (TextView) convertView.findViewById(R.id.cost_per_stage);
            TextView total_detail = (TextView) convertView.findViewById(R.id.total_detail);
            totol_stage.setText(getResources().getString(R.string.total_stage,
                    hbInfo.getIssue()));
            muti_stage.setText(getResources()
                    .getString(R.string.muti_stage, hbInfo.getIssue()));
            //due费用 = 总金额 * 费率百分比 * (100 - 商家承担百分比)百分比
            double due = (price * 1.0 * hbInfo.getRate() *
                    (100 - hbInfo.getMechant_rate()) / 100.0) / 100.0;
            //总费用 = 订单费用 + due费用
            double total = due + price;
            //每期手续费 = due费用 / 期数
            double every = due / hbInfo.getIssue();

            // The per-period amount is total divided by the issue count. Take price 1000, rate 5
            // and merchant share 20: due is 1000*5*80/100/100 = 40 and total is 1040. Over 12
            // issues that is about 86.67 per period, with a fee of about 3.33 each.
            cost_stage.setText(getResources().getString(R.string.to_second_point,
                    total / hbInfo.getIssue()));
            total_detail.setText(getResources()
                    .getString(R.string.total_detail, total, every));
            return convertView;
        }
    }

    /**
     * Sends the payment-method request, which ends in ResultHandler case 4 or 3; a null orderId is
     * sent as an empty string. Showing the loading view after the call still comes before any
     * result, because results reach the views only as messages on this main-thread handler.
     */
    private void loadPayments() {
        if (null == orderId) {
            orderId = "";
        }
        ResponseCallback fetchPaymentListCallback = new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {

                Message msg = new Message();
                msg.what = 4;
                msg.obj = data;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onError(AppException error, String requestCode) {
                resultHandler.sendEmptyMessage(3);
            }
        };
        DataSourceProxy.getInstance()
                .getOrderPaymentMethods(fetchPaymentListCallback,
                        Account.INSTANCE.getTokenId(), orderId, orderType, orderSn);
        loadingView.showLoading();
    }

    /**
     * Builds the installment dialog for "unionpayjfq". The new list holds the same FqModel objects
     * as the payment item, so selection flags set here stay on the item. Each time the dialog
     * opens, the first plan is marked selected and all others are cleared.
     */
    private void showFqDialog(ArrayList<FqModel> list) {
        ArrayList<FqModel> fqModels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            FqModel model = list.get(i);
            if (i == 0) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }

            fqModels.add(model);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.select_fx, null);
        ListView listView = (ListView) view.findViewById(R.id.stage_list);
        FqAdapter adapter = new FqAdapter(fqModels);
        listView.setAdapter(adapter);
        // Single choice: a tap clears every flag except the one on the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int j = 0; j < fqModels.size(); j++) {
                    fqModels.get(j).isSelected = j == position;
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
        final DialogPlus dialog = DialogPlus.newDialog(SelectPayActivity.this)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setGravity(android.view.Gravity.BOTTOM)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View vv) {
                        // Only cancel and confirm fall through to the dialog.dismiss() call after the
                        // switch. Clicks on any other view return before it.
                        switch (vv.getId()) {
                            case R.id.cancle:
                                break;
                            case R.id.confirm:
                                // Confirm stores the first selected plan's count in fqNum, which
                                // loadQuFenUrl and the poll query send, and then starts the camera
                                // check. With nothing selected, nothing is started.
                                for (int i = 0; i < fqModels.size(); i++) {
                                    if (fqModels.get(i).isSelected()) {
                                        fqNum = fqModels.get(i).getFqNum();
                                        checkCameraPermission();
                                        break;
                                    }
                                }
                                break;
                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        // The close view is wired outside the dialog listener and makes the same dialog.dismiss() call.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adapter over the list passed in. The amounts come ready-made from each model instead of
     * being computed as in HbAdapter.
     */
    private class FqAdapter extends BaseAdapter {

        ArrayList<FqModel> fqModels = new ArrayList<>();

        public FqAdapter(ArrayList<FqModel> models) {
            super();
            fqModels = models;
        }

        @Override
        public int getCount() {
            return fqModels.size();
        }

        @Override
        public Object getItem(int position) {
            return fqModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hb_item_layout, null);
            }
            FqModel fqModel = fqModels.get(position);
            View select = convertView.findViewById(R.id.select);
            select.setBackground(ResourceUtil.getDrawable(SelectPayActivity.this,
                    fqModel.isSelected() ? R.drawable.dx2 : R.drawable.dx1));
            TextView totol_stage = (TextView) convertView.findViewById(R.id.total_stage);
            TextView muti_stage = (TextView) convertView.findViewById(R.id.muti_stage);
            TextView cost_stage = (TextView) convertView.findViewById(R.id.cost_per_stage);
            TextView total_detail = (TextView) convertView.findViewById(R.id.total_detail);
            totol_stage.setText(getResources().getString(R.string.total_stage,
                    fqModel.fqNum));
            muti_stage.setText(getResources()
                    .getString(R.string.muti_stage, fqModel.fqNum));
            //总费用
            double total = fqModel.getTotalAmount();
            double every = fqModel.getDueAmount();

            // Shows the model's own per-period amount, followed by its total and due amounts
            // through the total_detail1 format.
            cost_stage.setText(getResources().getString(R.string.to_second_point,
                    fqModel.getPeriodAmount()));
            total_detail.setText(getResources()
                    .getString(R.string.total_detail1, total, every));
            return convertView;
        }
    }

    private void showHbDialog(final PaymentItem item) {
        final View view = LayoutInflater.from(this).inflate(R.layout.select_fx, null);
        ListView listView = (ListView) view.findViewById(R.id.stage_list);
        hbAdapter = new HbAdapter();
        listView.setAdapter(hbAdapter);
        // Single choice over hbInfos: every plan's flag is rewritten, so only the tapped one stays
        // selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int j = 0; j < hbInfos.size(); j ++) {
                    hbInfos.get(j).setSelect(j == position);
                }
                hbAdapter.notifyDataSetChanged();
            }
        });
        hbAdapter.notifyDataSetChanged();
        final DialogPlus dialog = DialogPlus.newDialog(SelectPayActivity.this)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setGravity(android.view.Gravity.BOTTOM)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View vv) {
                        switch (vv.getId()) {
                            case R.id.cancle:
                                break;
                            case R.id.confirm:
                                // Confirm copies the first selected plan into the installment
                                // fields, with the issue count as hbCount and the merchant rate as
                                // hbDue, before buildPayBundle reads them. With nothing selected,
                                // the bundle carries the values cleared by resetHbState.
                                // PayActivity is started with request code 0, which
                                // onActivityResult checks.
                                for (int i = 0; i < hbInfos.size(); i ++) {
                                    if (hbInfos.get(i).isSelect()) {
                                        hbSupport = true;
                                        hbCount = hbInfos.get(i).getIssue();
                                        hbDue = hbInfos.get(i).getMechant_rate();
                                        break;
                                    }
                                }
                                Bundle payBundle = buildPayBundle();
                                payBundle.putString("PayType", "alipayhb");
                                Intent payIntent =  new Intent(SelectPayActivity.this,
                                        PayActivity.class);
                                payIntent.putExtras(payBundle);
                                startActivityForResult(payIntent,0);
                                break;
                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        // The close view dismisses the dialog directly, because it is not routed through the
        // dialog's click listener.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the installment state, so a method other than "alipayhb" does not inherit a choice
     * made earlier in the dialog.
     */
    private void resetHbState() {
        hbSupport = false;
        hbCount = 0;
        hbDue = 0;
    }

    /**
     * Requests a URL for the "unionpayjfq" plan count in fqNum and the order serial. A non-empty
     * qrCode is opened in WebActivity and sets polling, which onResume uses to start status
     * queries. On error, the service's description is shown with the request code appended, or a
     * fallback message if the description is empty.
     */
    public void loadQuFenUrl() {
        DataSourceProxy.getInstance().getJufenUrl(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String requestCode) {
                if(data!=null){
                    QuFenUrl quFenUrl = (QuFenUrl) data;
                    if(!TextUtils.isEmpty(quFenUrl.qrCode)){
                        polling = true;
                        Intent intent = new Intent(SelectPayActivity.this, WebActivity.class);
                        intent.putExtra("load_url", quFenUrl.qrCode);
                        intent.putExtra("isLoad", true);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onError(AppException error, String requestCode) {
                String strMsg = error.getDescription();
                if (!TextUtils.isEmpty(strMsg)) {
                    ToastUtil.showXToast(strMsg + requestCode, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showXToast(R.string.tx_get_fail, Toast.LENGTH_SHORT);
                }
            }
        }, Account.INSTANCE.getTokenId(), "unionpayjfq", fqNum, orderSn);
    }
    /**
     * Installment count picked in the "unionpayjfq" dialog and sent by both loadQuFenUrl and
     * pollTask.
     */
    int fqNum;
    public void openHbPicker(final PaymentItem item) {
        showHbDialog(item);
    }
    /**
     * When the camera permission is missing, shows a toast and requests it with code 10000, and
     * the grant continues in onRequestPermissionsResult. Otherwise it loads the URL at once.
     */
    public void checkCameraPermission(){
        if (ContextCompat.checkSelfPermission(SelectPayActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(SelectPayActivity.this, "支付人脸识别需要相机权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(SelectPayActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    10000);
        }else {
            loadQuFenUrl();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PaymentItem item = payments.get(position);
        // Installment state is cleared before every dispatch, and only the "alipayhb" dialog sets
        // it again.
        resetHbState();
        Bundle bundle;
        Intent intent;

        // Most codes share one path: a bundle whose PayType equals the code, then PayActivity
        // started for result 0 at the end of the method.
        if (item.getPaymentCode().equals("alipay")) {
            bundle = buildPayBundle();
            bundle.putString("PayType", "alipay");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().equals("wxapppay")) {
            bundle = buildPayBundle();
            bundle.putString("PayType", "wxapppay");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().equals("alipayhb")) {
            openHbPicker(item);
            return;
        } else if (item.getPaymentCode().equals("unionpayapp")) {

            bundle = buildPayBundle();
            bundle.putString("PayType", "unionpayapp");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().equals("cmblifepay")) {
            bundle = buildPayBundle();
            bundle.putString("PayType", "cmblifepay");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().equals("snpay")) {
            bundle = buildPayBundle();
            bundle.putString("PayType", "snpay");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().equals("jdpay")) {
            bundle = buildPayBundle();
            bundle.putString("PayType", "jdpay");
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
        } else if (item.getPaymentCode().startsWith("unionpayquick")) {
            // Prefix-matched codes stop with a toast when hasUnionPayInstalled returns false.
            // Otherwise they pass the full code as PayType and launch PayActivity here.
            if(!DeviceIdUtils.hasUnionPayInstalled(this)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showXToast(R.string.tx_guo_inyun, Toast.LENGTH_SHORT);
                    }
                });
                return;
            }
            bundle = buildPayBundle();
            bundle.putString("PayType", item.getPaymentCode());
            intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,0);
            return;
        }   else if (item.getPaymentCode().equals("unionpayjfq")) {
            ArrayList<FqModel> list = item.getFqList();
            if (list != null && list.size() > 0) {

                showFqDialog(list);
            }
            return;
        } else {
            return;
        }

        intent.putExtras(bundle);
        startActivityForResult(intent,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the 10000 request from checkCameraPermission. Only a granted first result
        // continues to loadQuFenUrl; anything else shows the toast again.
        if(requestCode == 10000){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadQuFenUrl();
            } else {
                Toast.makeText(SelectPayActivity.this, "支付人脸识别需要相机权限", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Set once a URL has been opened, and cleared in onDestroy so that error callbacks still in
     * flight stop re-posting the query.
     */
    private boolean polling;
    /**
     * Makes onResume start at most one query chain, however often the screen resumes.
     */
    private boolean pollStarted;
    /**
     * 轮训查询支付结果
     */
    Handler pollHandler = new Handler();
    /**
     * Runs one status query per pass. Success opens PaySuccessActivity and finishes this screen.
     * An error re-posts the task 1 s later while polling is true, so the chain ends only on
     * success or when polling is cleared.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            DataSourceProxy dataSource = DataSourceProxy.getInstance();
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onComplete(Object data, String requestCode) {
                    Intent intent = new Intent(SelectPayActivity.this, PaySuccessActivity.class);
                    startActivity(intent);
                    SelectPayActivity.this.finish();
                }

                @Override
                public void onError(AppException error, String requestCode) {
                    if (polling) {
                        pollHandler.postDelayed(pollTask, 1000);
                    }
                }
            };

            dataSource.queryPayStatus(responseCallback, Account.INSTANCE.getTokenId(), "unionpayjfq", fqNum, orderSn);
        }
    };
    /**
     * Starts the chain after a 1 s delay.
     */
    public void schedulePoll() {
        pollHandler.postDelayed(pollTask, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // polling stays true once a URL has been opened, so the first return to this screen starts
        // one query chain 1 s later.
        if(polling && !pollStarted){
            pollStarted = true;
            schedulePoll();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runs and clearing the flag together stop the chain, since a query
        // already in flight will not re-post.
        super.onDestroy();
        if (polling) {
            pollHandler.removeCallbacks(pollTask);
        }
        polling = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.warnWithTag(tag, "onActivityResult request:" + requestCode
                + " result:" + resultCode);
        // Code 0 is the PayActivity request. Result 1 is passed up to this screen's caller and the
        // screen closes; other results keep it open so another method can be chosen.
        if (requestCode == 0 && resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }
}
