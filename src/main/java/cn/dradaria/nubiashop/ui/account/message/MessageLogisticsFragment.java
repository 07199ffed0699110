/*
 * Supplies message type 2 and a LogisticsMessageAdapter to the base fragment, which does all
 * loading, paging and empty-state handling.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

import app.message.adapter.BaseListAdapter;
import app.message.adapter.LogisticsMessageAdapter;

/**
 * The shipping messages tab of the message centre (type 2).
 */
public class MessageLogisticsFragment extends BaseMessageFragment<MessageItem> {

    @Override
    protected int getMessageType() {
        return 2;
    }

    @Override
    protected BaseListAdapter<MessageItem> createAdapter(Context context, List<MessageItem> items) {
        return new LogisticsMessageAdapter(context, items);
    }
}
