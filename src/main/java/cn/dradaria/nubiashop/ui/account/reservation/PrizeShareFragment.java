/*
 * Shows the prize-record page of the share screen. requestData asks BrowseService for the member's
 * share prizes with no paging arguments. onRequestResult passes the returned list to the inherited
 * setData, and a PrizeRecordAdapter over the inherited items list displays it.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.PrizeShareItem;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.utils.LogUtils;

import reservation.adapter.BaseShareAdapter;
import reservation.adapter.PrizeRecordAdapter;

public class PrizeShareFragment extends BaseShareFragment<PrizeShareItem> {
    @SuppressLint("ValidFragment")
    public PrizeShareFragment() {
        super();
    }

    @Override
    protected BaseShareAdapter<PrizeShareItem> createAdapter() {
        return new PrizeRecordAdapter(context, items);
    }

    @Override
    protected void onRequestResult(Object obj, String requestCode) {
        LogUtils.infoWithTag("PrizeShareFragment", "onPullComplete requestCode" + requestCode);
        // Only the getMemberSharePrize response is handled; a null result becomes (null, 0).
        if (requestCode.equals("getMemberSharePrize")) {
            if (obj != null) {
                PrizeShareList shareList = (PrizeShareList) obj;
                // The offset goes back to 0 before setData, as this request sends no offset.
                pageOffset = 0;
                setData(shareList.getResult(), shareList.getResult().size());
            } else {
                setData(null, 0);
            }
        }
    }

    @Override
    protected void requestData() {
        LogUtils.infoWithTag("PrizeShareFragment", "requestData");
        BrowseService.INSTANCE.getMemberSharePrize(requestListener);
    }
}
