/*
 * Shows the normal reservation list. requestData asks BrowseService for one page, using the
 * inherited page size and offset and the current account token. onRequestResult then hands the
 * returned list to the inherited setData, and a NormalReservationAdapter over the inherited items
 * list displays it.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.NormalReservationItem;
import cn.dradaria.nubiashop.gson.NormalReservationList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.LogUtils;

import reservation.adapter.BaseReservationAdapter;
import reservation.adapter.NormalReservationAdapter;

public class NormalReservationFragment extends BaseReservationFragment<NormalReservationItem> {

    @SuppressLint("ValidFragment")
    public NormalReservationFragment() {
        super();
    }

    @Override
    protected BaseReservationAdapter<NormalReservationItem> createAdapter() {
        return new NormalReservationAdapter(context, items);
    }

    @Override
    protected void onRequestResult(Object obj, String requestCode) {
        LogUtils.infoWithTag("NormalReservationFragment", "onPullComplete requestCode" + requestCode);
        if (requestCode.equals("get_normal_reservation")) {
            if (obj != null) {
                NormalReservationList reservationList = (NormalReservationList) obj;
                setData(reservationList.getResult(), reservationList.getResult().size());
            } else {
                setData(null, 0);
            }
        }
    }

    @Override
    protected void requestData() {
        LogUtils.infoWithTag("NormalReservationFragment", "requestData");
        // Arguments go as page size then offset, the reverse order of the share pages'
        // getMemberShareLog call, followed by the account token.
        BrowseService.INSTANCE.getNormalReservationList(requestListener, pageSize, pageOffset, Account.INSTANCE
                .getTokenId());
    }
}
