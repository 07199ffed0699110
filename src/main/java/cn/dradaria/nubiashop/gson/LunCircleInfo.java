package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * @Info: 轮训状态的数据体
 */
public class LunCircleInfo implements Serializable {

    /**
     * 选中器的状态
     */
    public static boolean isSelected;
}
