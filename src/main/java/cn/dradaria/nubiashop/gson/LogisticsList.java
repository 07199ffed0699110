/*
 * Holds shipment data: an express name, an image, an invoice number, a number and a list of
 * shipping entries.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class LogisticsList {
    /**
     * Fields are public as well as having accessors, so any class can change them directly without
     * the setters, and logic added to a setter would not cover those writes.
     */
    public String expressName;

    public String image;

    public String invoiceNumber;

    /**
     * number reads 0 until set and is stored apart from shippinginfo, not derived from its size.
     */
    public int number;

    public List<LogisticsInfo> shippinginfo;

    public String getExpressName() {
        return this.expressName;
    }

    public String getImage() {
        return this.image;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public int getNumber() {
        return this.number;
    }

    public List<LogisticsInfo> getShippinginfo() {
        return this.shippinginfo;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setShippinginfo(List<LogisticsInfo> shippinginfo) {
        this.shippinginfo = shippinginfo;
    }

}
