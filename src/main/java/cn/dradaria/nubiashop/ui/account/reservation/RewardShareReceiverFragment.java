/*
 * Shows the received-shares page. requestData fetches one page of the member's share log using the
 * inherited offset and size. onRequestResult stores the server's total in
 * MyShareActivity.receiveCount and then hands the entries to setData. Results carrying any request
 * code other than RewardShareReceiver are ignored.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.gson.RewardShareItem;
import cn.dradaria.nubiashop.gson.RewardShareList;
import cn.dradaria.nubiashop.utils.LogUtils;

import reservation.adapter.BaseShareAdapter;
import reservation.adapter.MyShareAdapter;

public class RewardShareReceiverFragment extends BaseShareFragment<RewardShareItem> {
    @SuppressLint("ValidFragment")
    public RewardShareReceiverFragment() {
        super();
    }

    @Override
    protected BaseShareAdapter<RewardShareItem> createAdapter() {
        return new MyShareAdapter(context, items);
    }

    @Override
    protected void onRequestResult(Object obj, String requestCode) {
        LogUtils.infoWithTag("RewardShareFragment", "requestCode:" + requestCode);
        if (requestCode.equals("RewardShareReceiver")) {
            if (obj != null) {
                RewardShareList shareList = (RewardShareList) obj;
                // Integer.parseInt throws NumberFormatException if the total is not a decimal
                // integer.
                MyShareActivity.receiveCount = Integer.parseInt(shareList.getTotal());
                // With more than 9 entries, setData runs once with the list. Otherwise it runs
                // twice, first with the list and then with moreinfo, and the offset returns to 0;
                // e.g. 10 entries take the first branch and 9 take the second.
                if (shareList.getList().size() > 9) {
                    setData(shareList.getList(), shareList.getList().size());
                } else {
                    setData(shareList.getList(),shareList.getList().size());
                    setData(shareList.getMoreinfo(), shareList.getMoreinfo().size());
                    pageOffset = 0;
                }
            } else {
                setData(null, 0);
            }
        }
    }

    @Override
    protected void requestData() {
        LogUtils.infoWithTag("RewardShareFragment", "requestData");
        // The last argument is 2; the send page passes 1 and matches a different response code.
        DataSourceProxy.getInstance().getMemberShareLog(requestListener, pageOffset, pageSize, 2);
    }

}
