package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse-geocoded address: province, city and district.
 */
public final class RegeocodeAddress {

    private String province = "";
    private String city = "";
    private String district = "";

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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
