/*
 * Binds deposit reservations into list rows and drives the action each row offers: a refund,
 * paying a balance, or paying the deposit. Row buttons lead either to another screen or to a
 * network request through BrowseService, which reports back to the single shared orderCallback;
 * that callback routes by tag to a pay-screen launch or to a refund toast and refresh. Each
 * request path shows the loading indicator first, and the callback hides it on success and error
 * alike. All of this goes through the base class's activity field, so the adapter needs a
 * MyReservationActivity as its context.
 */
package reservation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.EarnestOrderInfo;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import app.ui2.ToastUtil;

import com.orhanobut.dialogplus.DialogPlus;
import com.redmagic.shop.R;

import java.util.List;

public class DepositeReservationAdapter extends BaseReservationAdapter<DepositeReservationInfo> {

    public DepositeReservationAdapter(Context context, List<DepositeReservationInfo> items) {
        super(context, items);
    }

    /**
     * One callback instance serves every request this adapter makes; the tag string tells which
     * request finished, and a tag matching none of the three branches only hides the loading
     * indicator.
     */
    private IOrderCallback orderCallback = new IOrderCallback() {

        @Override
        public void onComplete(Object data, String tag) {
            activity.hideLoading();
            if (tag.equals("get_order_info")) {
                LogUtils.infoWithTag("DepositeReservationAdapter", "RequestCode.GET_ORDER_INFO");
                startOnlinePay((Order) data);
            } else if (tag.equals("get_earnest_order")) {
                LogUtils.infoWithTag("DepositeReservationAdapter", "RequestCode.GET_EARNEST_ORDER");
                startEarnestPay((EarnestOrderInfo) data);
            } else if (tag.equals("apply_refunds")) {
                LogUtils.infoWithTag("DepositeReservationAdapter", "RequestCode.APPLY_REFUNDS");
                ToastUtil.showXToast(R.string.refunds_success, Toast.LENGTH_SHORT);
                // Passes 1, the type number ReservationFragmentFactory maps to
                // DepositeReservationFragment.
                activity.refreshFragment(1);
            }
        }

        // Every failed request gets the same generic retry toast, whatever its tag.
        @Override
        public void onError(AppException exception, String tag) {
            LogUtils.infoWithTag("DepositeReservationAdapter", "exception:" + exception.getDescription());
            activity.hideLoading();
            ToastUtil.showXToast(R.string.error_try_again, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Asks the server for an earnest order for one reservation; the id, serial number and amount
     * arrive as strings and the current account token is added.
     */
    private void requestEarnestOrder(String bookId, String bookSn, String amount) {
        // Returns silently on a quick repeat tap so one tap on the pay button does not send two
        // requests.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Without a network connection no loading indicator is shown and only a toast appears, so
        // nothing waits for a callback.
        if (CommonUtils.isNetworkConnected(activity)) {
            activity.showLoading();
            BrowseService.INSTANCE.getEarnestOrder(orderCallback, bookId, bookSn, amount, Account.INSTANCE.getTokenId());
        } else {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the refund request for the earnest id confirmed in the refund dialog; the int id
     * becomes a string for the service call, and success ends in the apply_refunds branch of
     * orderCallback.
     */
    private void applyRefunds(int bookId) {
        LogUtils.infoWithTag("DepositeReservationAdapter", "applyRefunds:" + bookId);
        if (CommonUtils.isNetworkConnected(activity)) {
            activity.showLoading();
            BrowseService.INSTANCE.applyRefunds(orderCallback, String.valueOf(bookId), Account.INSTANCE.getTokenId());
        } else {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens SelectPayActivity with the full details of a regular order, including consignee, phone
     * and address read from the order's address, and starts it for a result with request code 0.
     */
    private void startOnlinePay(Order order) {
        LogUtils.infoWithTag("DepositeReservationAdapter", "startOnlinePay:" + order.getOrderId());
        Intent intent = new Intent();
        intent.setClass(activity, SelectPayActivity.class);
        intent.putExtra("order_sn", order.getOrderSn());
        intent.putExtra("order_id", order.getOrderId());
        intent.putExtra("Consignee", order.getAddress().getConsignee());
        intent.putExtra("Time", order.getShippingTime());
        intent.putExtra("Bill", order.getReceiptTitle());
        intent.putExtra("PayType", order.getOrderPayName());
        intent.putExtra("phone", order.getAddress().getMobile());
        intent.putExtra("order_type", 1);
        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        intent.putExtra("address", order.getAddress().getAddress());
        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("source", "order");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Opens the same pay screen as startOnlinePay but passes only the book serial number, the id
     * as a string, the amount, and the same order_type and source extras.
     */
    private void startEarnestPay(EarnestOrderInfo orderInfo) {
        LogUtils.infoWithTag("DepositeReservationAdapter", "startEeanestPay:" + orderInfo.getBookSn());
        Intent intent = new Intent();
        intent.setClass(activity, SelectPayActivity.class);
        intent.putExtra("order_sn", orderInfo.getBookSn());
        intent.putExtra("order_id", String.valueOf(orderInfo.getId()));
        intent.putExtra("order_type", 1);
        intent.putExtra("price", orderInfo.getOrderAmount());
        intent.putExtra("source", "order");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Shows a cancelable confirmation dialog whose body is the remove-cart layout with its message
     * replaced by the refund prompt, and whose footer holds the confirm and cancel buttons.
     */
    private void showRefundDialog(final DepositeReservationInfo reservationInfo) {
        int targetLayout = R.layout.remove_cart_item_footer;
        View footerView = LayoutInflater.from(activity).inflate(R.layout.remove_cartitem_layout, null);
        TextView textMessage = (TextView) footerView.findViewById(R.id.message);
        textMessage.setText(R.string.confirm_apply_refunds);
        com.orhanobut.dialogplus.DialogPlusBuilder builder = DialogPlus.newDialog(activity);
        com.orhanobut.dialogplus.ViewHolder holder = new com.orhanobut.dialogplus.ViewHolder(footerView);
        DialogPlus dialog = builder.setContentHolder(holder).setCancelable(true).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View footerView) {

                // The confirm case has no break, so after starting the refund it falls into the
                // cancel case and the dialog is dismissed either way; clicks on other views do
                // nothing.
                switch (footerView.getId()) {
                    case R.id.confirm:
                        applyRefunds(reservationInfo.getEarnestId());
                    case R.id.cancle:
                        dialog.dismiss();
                    default:
                        break;
                }
            }
        }).setFooter(targetLayout).create();
        dialog.show();
    }

    /**
     * Inflates and tags a row only when no recycled view is given, otherwise reuses the tagged
     * holder; then sets status, deposit, discount and action buttons, and finally hands the row to
     * the base getView for the product name and time.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final DepositeReservationInfo reservationInfo = getItem(position);
        ReservationHolder holder = null;
        if (convertView == null) {
            holder = new ReservationHolder();
            convertView = getInflater().inflate(R.layout.reservation_deposite_item, null);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            TextView field = (TextView) convertView.findViewById(R.id.address);
            Button complete_info = (Button) convertView.findViewById(R.id.complete_info);
            holder.goodsStatus = (TextView) convertView.findViewById(R.id.goods_status);
            holder.reservationTime = (TextView) convertView.findViewById(R.id.reservation_time);
            holder.reservationDeposit = (TextView) convertView.findViewById(R.id.reservation_deposite);
            holder.separatorLine = (TextView) convertView.findViewById(R.id.seperate_line);
            holder.expandMoney = (TextView) convertView.findViewById(R.id.expand_money);
            LinearLayout reservationDetailLayout = (LinearLayout) convertView.findViewById(R.id.reservation_detail_layout);
            holder.payLayout = (LinearLayout) convertView.findViewById(R.id.pay_layout);
            holder.payButton = (Button) convertView.findViewById(R.id.pay_money);
            holder.refundButton = (Button) convertView.findViewById(R.id.apply_refunds);
            convertView.setTag(holder);
        } else {
            holder = (ReservationHolder) convertView.getTag();
        }
        holder.goodsStatus.setText(reservationInfo.getStatusDesc());
        holder.goodsStatus.setVisibility(View.VISIBLE);
        holder.reservationDeposit.setText(activity.getResources().getString(R.string.reservation_money,
                reservationInfo.getOrderAmount()));

        holder.expandMoney.setText(activity.getResources().getString(R.string.inflate_money,
                reservationInfo.getDiscountAmount()));
        // Treats any discount below 1e-6 as none: 0.0 hides the line, while 5.0 shows it with the
        // formatted amount.
        if (reservationInfo.getDiscountAmount() < 1e-6) {
            holder.expandMoney.setVisibility(View.GONE);
        } else {
            holder.expandMoney.setVisibility(View.VISIBLE);
        }
        // The operate code picks the action area: 1 shows only refund, 2 and 4 show a pay-balance
        // button, 3 shows a pay-now button, and any other value hides the separator and pay
        // layout.
        int oper = reservationInfo.getOperate();
        switch(oper) {
            case 1:
                //申请退款
                holder.refundButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.GONE);
                holder.separatorLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                // Each bind sets a fresh listener capturing this row's item, so a recycled row
                // acts on the item it now shows.
                holder.refundButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showRefundDialog(reservationInfo);
                    }
                });
                break;
            case 2:
                holder.refundButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(R.string.pay_balance);
                holder.separatorLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                // Paying the balance in this case only opens the order list screen.
                holder.payButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OrderListActivity.class);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 3:
                holder.refundButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(R.string.pay_immediately);
                holder.separatorLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.payButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The earnest id is boxed and turned into a string and the amount goes
                        // through toString, so getOrderAmount must not be null when the button is
                        // tapped.
                        requestEarnestOrder(new Integer(reservationInfo.getEarnestId()).toString(), reservationInfo.getEarnestOrderSn(), reservationInfo.getOrderAmount().toString());
                    }
                });
                break;
            case 4:
                holder.refundButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(R.string.pay_balance);
                holder.separatorLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.refundButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showRefundDialog(reservationInfo);
                    }
                });
                // Opens the item's URL in WebActivity and finishes the reservation activity, so
                // going back does not return to this list.
                holder.payButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("load_url", reservationInfo.getUrl());
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
                break;
            default:
                // Only the separator and pay layout are hidden; the buttons keep whatever
                // visibility they had, which is not seen while their container is gone.
                holder.separatorLine.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
                break;
        }
        // Must come after setTag above, because the base getView reads the holder from the tag to
        // fill the name and time.
        return super.getView(position, convertView, parent);
    }
}
