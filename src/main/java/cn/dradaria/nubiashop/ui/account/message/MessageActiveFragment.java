/*
 * Supplies message type 1 and an ActiveMessageAdapter to the base fragment, which does all
 * loading, paging and empty-state handling.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

import app.message.adapter.BaseListAdapter;
import app.message.adapter.ActiveMessageAdapter;

/**
 * The activity messages tab of the message centre (type 1).
 */
public class MessageActiveFragment extends BaseMessageFragment<MessageItem> {

    @Override
    protected int getMessageType() {
        return 1;
    }

    @Override
    protected BaseListAdapter<MessageItem> createAdapter(Context context, List<MessageItem> items) {
        return new ActiveMessageAdapter(context, items);
    }
}
