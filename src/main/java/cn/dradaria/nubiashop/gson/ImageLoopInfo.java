/*
 * Holds one image URL, which starts as an empty string, and prints it through toString.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * @Info: 图片轮播的数据体
 */
public class ImageLoopInfo implements Serializable {

    /**
     * isSelected is static, so it is one value shared by every instance, and Java serialization
     * does not write it out.
     */
    public String url = "";
    /**
     * 选中器的状态
     */
    public static boolean isSelected = false;

    @Override
    public String toString() {
        return "ImageLoopInfo{" +
                "url='" + url + '\'' +
                '}';
    }
}
