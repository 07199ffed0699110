package cn.dradaria.nubiashop.gson;

/**
 * The event posted on the EventBus by EventBusUtils.post: a type code and the data that goes
 * with it (an Integer count, an order number, ...).
 */
public class EventInfo {
    private int type;
    private Object object;

    public EventInfo(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
