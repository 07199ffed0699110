/*
 * Describes one message: title, content, image id, an app link, a flag, type and subtype codes,
 * and begin and end times. Values are stored and returned as given, with no checks between fields.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class MessageItem implements Serializable {

    private String appLink;
    /**
     * beginTime and endTime are ints with no unit fixed here, and nothing checks that begin
     * precedes end; as ints they hold at most 2147483647.
     */
    private int beginTime;
    private String content;
    private int endTime;
    private String imageId;
    /**
     * messageFlag is a string while messageType and subType are ints; this class interprets none
     * of these codes.
     */
    private String messageFlag;
    private int messageType ;
    private int subType;
    private String title;

    public String getAppLink() {
        return this.appLink;
    }

    public int getBeginTime() {
        return this.beginTime;
    }

    public String getContent() {
        return this.content;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public String getImageId() {
        return this.imageId;
    }

    public String getMessageFlag() {
        return this.messageFlag;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public int getSubType() {
        return this.subType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setMessageFlag(String messageFlag) {
        this.messageFlag = messageFlag;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
