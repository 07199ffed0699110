package cn.dradaria.neopush.sdk;

import java.io.Serializable;

/**
 * A pass-through message as the app's PushMessageReceiver gets it; getContent() is the payload the
 * app's server sent.
 */
public class NeoPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long messageId;
    private final String title;
    private final String description;
    private final String content;
    private final String extra;

    public NeoPushMessage(long messageId, String title, String description, String content, String extra) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }
}
