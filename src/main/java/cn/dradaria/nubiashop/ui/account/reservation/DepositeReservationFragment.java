/*
 * Shows deposit reservations: requestData asks BrowseService for one page at the base class's
 * pageSize and pageOffset with the account token, and the reply comes back through requestListener
 * into onRequestResult.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.DepositeReservationList;
import cn.dradaria.nubiashop.utils.LogUtils;

import reservation.adapter.BaseReservationAdapter;
import reservation.adapter.DepositeReservationAdapter;

public class DepositeReservationFragment extends BaseReservationFragment<DepositeReservationInfo> {
    private static final String PREFIX = "DepositeReservationFragment";

    @SuppressLint("ValidFragment")
    public DepositeReservationFragment() {
    }

    @Override
    protected BaseReservationAdapter<DepositeReservationInfo> createAdapter() {
        // The adapter shares the base's items list, so setData's in-place updates appear after
        // notifyDataSetChanged.
        return new DepositeReservationAdapter(context, items);
    }

    @Override
    protected void onRequestResult(Object value, String request) {
        LogUtils.infoWithTag(PREFIX, "requestCode:" + request);
        // Only this request key is handled; a null value counts as an empty page, which ends the
        // request and disables pull-up.
        if (request.equals("get_deposite_reservation")) {
            if (value != null) {
                DepositeReservationList result = (DepositeReservationList) value;
                setData(result.getList(), result.getTotal());
            } else {
                setData(null, 0);
            }
        }
    }

    @Override
    protected void requestData() {
        LogUtils.infoWithTag(PREFIX, "requestData");
        BrowseService.INSTANCE.getDepositeReservationList(requestListener, pageSize, pageOffset,
                Account.INSTANCE.getTokenId());
    }

}
