/*
 * Mutable holder for a phone's factory lookup result. Each of its six string fields has a plain
 * getter and setter with no checking, so any field may be null until it is set.
 */
package cn.dradaria.nubiashop.model;

/**
 * The factory record of a phone looked up by its serial: model, colour, memory, production
 * time, warranty time and name.
 */
public class FactQueryResult {
    private String model;
    private String color;
    private String memory;
    /**
     * time and bxTime are kept as the strings received; nothing here parses, compares or validates
     * them as dates.
     */
    private String time;
    private String bxTime;
    private String name;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBxTime() {
        return bxTime;
    }

    public void setBxTime(String bxTime) {
        this.bxTime = bxTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
