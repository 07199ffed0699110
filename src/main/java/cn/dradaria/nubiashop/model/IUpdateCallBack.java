/*
 * Single-method listener that receives one boolean refresh flag.
 */
package cn.dradaria.nubiashop.model;

public interface IUpdateCallBack {
    public void onUpdateCallBack(boolean refresh);
}
