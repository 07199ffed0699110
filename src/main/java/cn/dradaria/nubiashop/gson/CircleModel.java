/*
 * Holds one public selection flag, which is false until set.
 */
package cn.dradaria.nubiashop.gson;

public class CircleModel{
    public boolean isSelect;
}
