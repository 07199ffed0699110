/*
 * Mutable holder for one place: a display name, a street address, three region names and a
 * coordinate pair. Each field has a plain getter and setter that neither checks nor converts the
 * value, so strings stay null until set.
 */
package cn.dradaria.nubiashop.gson;

/**
 * A place found by the map search or the location service: name, address, region names and
 * coordinates.
 */
public class LocationInfo {
    private String name;
    private String address;
    private String province;
    private String city;
    private String county;
    /**
     * Both coordinates are primitives starting at 0.0, so a place whose position was never set
     * reads as 0.0, 0.0 and cannot be told apart from a real point there.
     */
    private double latitude;
    private double lonTitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLonTitude() {
        return lonTitude;
    }

    public void setLonTitude(double lonTitude) {
        this.lonTitude = lonTitude;
    }
}
