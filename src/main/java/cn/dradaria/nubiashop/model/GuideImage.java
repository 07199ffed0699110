/*
 * Plain container of eight public String fields, start and end times, sort number and image type
 * included, with no behaviour.
 */
package cn.dradaria.nubiashop.model;

public class GuideImage {
    public String id;
    public String link;
    public String image;
    public String title;
    public String startTime;
    public String endTime;
    public String sortNum;
    public String imageType;
}
