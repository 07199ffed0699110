package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.Flag;

/**
 * One message of a PUBLISH, in wire order. type is one of PublishMsg.Publish's message types,
 * notifyType a set of its NOTIFY_TYPE bits; the times are in milliseconds.
 */
public class MessageContent {

    public Flag flag;
    public long messageId;
    public String packageName;
    public int type;
    public String title;
    public String description;
    public String content;
    public int notifyId;
    public int notifyType;
    public int trigger;
    public long showtime;
    public long overDatetime;
    public long randomTime;
    public String extra;

    public MessageContent() {
    }
}
