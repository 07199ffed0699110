/*
 * Holds a phone entry's text attributes (isyhdx, class name, brand, id, series, model, color) plus
 * an int idNum, each read and written through a plain getter and setter. The strings stay null and
 * idNum stays 0 until set.
 */
package cn.dradaria.nubiashop.model;

public class PhoneNewModel {

    private String isyhdx;
    private String classname;
    private String brand;
    /**
     * id is a string and idNum a separate int; setting one never updates the other, so callers
     * that use both must keep them consistent.
     */
    private String id;
    private String series;
    private String model;
    private String color;
    private int idNum;

    public String getBrand() {
        return brand;
    }

    public String getClassname() {
        return classname;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public int getIdNum() {
        return idNum;
    }

    public String getIsyhdx() {
        return isyhdx;
    }

    public String getModel() {
        return model;
    }

    public String getSeries() {
        return series;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdNum(int idNum) {
        this.idNum = idNum;
    }

    public void setIsyhdx(String isyhdx) {
        this.isyhdx = isyhdx;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSeries(String series) {
        this.series = series;
    }
}
