/*
 * Three public int ids for province, city and district, each 0 until assigned.
 */
package cn.dradaria.nubiashop.model;

public class RegionUnion {
    public int mProvinceId;
    public int mCityId;
    public int mDistrictId;
}
