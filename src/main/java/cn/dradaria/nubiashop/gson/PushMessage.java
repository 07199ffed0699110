package cn.dradaria.nubiashop.gson;

/**
 * A push message as the push service delivers it (JSON). actionType says what action holds:
 * 2 a URL to load, 3 an activity name; other values open the main screen.
 */
public class PushMessage {
    private String title;
    private String content;
    private String action;
    private int actionType;
    private String activeType;
    private String beginDate;
    private String endDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActiveType() {
        return activeType;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
