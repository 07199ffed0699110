/*
 * Single-method listener that receives the new checked state as a boolean.
 */
package cn.dradaria.nubiashop.model;

public interface ISelectCallback {
    public void onChecked(boolean checked);
}
