package cn.dradaria.nubiashop.model;

/**
 * The instalment (qufen) payment page of an order.
 */
public class QuFenUrl {
    public String qrCode;
}
