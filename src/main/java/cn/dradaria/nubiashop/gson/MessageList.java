/*
 * Wraps a list of messages with a total and an unread count. Both counts are stored as set and are
 * not computed from the list, so total may differ from list.size() when only part of the messages
 * is held.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;

public class MessageList implements Serializable {

    private List<MessageItem> list;

    private int total ;

    private int unreadnumber;

    public List<MessageItem> getList() {
        return this.list;
    }

    public int getTotal() {
        return this.total;
    }

    public int getUnreadnumber() {
        return this.unreadnumber;
    }

    public void setList(List<MessageItem> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnreadnumber(int unreadnumber) {
        this.unreadnumber = unreadnumber;
    }
}
