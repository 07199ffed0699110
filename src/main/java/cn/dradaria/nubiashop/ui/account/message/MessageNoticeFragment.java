/*
 * Supplies message type 3 and a NoticeMessageAdapter to the base fragment, which does all loading,
 * paging and empty-state handling.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

import app.message.adapter.BaseListAdapter;
import app.message.adapter.NoticeMessageAdapter;

/**
 * The coupon, bean and notice messages tab of the message centre (type 3).
 */
public class MessageNoticeFragment extends BaseMessageFragment<MessageItem> {

    @Override
    protected int getMessageType() {
        return 3;
    }

    @Override
    protected BaseListAdapter<MessageItem> createAdapter(Context context, List<MessageItem> items) {
        return new NoticeMessageAdapter(context, items);
    }
}
