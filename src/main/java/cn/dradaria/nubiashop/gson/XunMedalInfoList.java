/*
 * Holds medal pictures and receive log records in public fields with no accessors; toString joins
 * both lists using each element's own toString.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;

public class XunMedalInfoList implements Serializable {

    public List<XunPictureItem> medals;
    public List<YunRecordItem> receiveLogs;


    @Override
    public String toString() {
        return "XunMedalInfoList{" +
                "medals=" + medals +
                ", receiveLogs=" + receiveLogs +
                '}';
    }
}
