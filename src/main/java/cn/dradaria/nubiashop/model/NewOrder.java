/*
 * Order subclass that holds a private list of Merchandise items, created empty.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;

public class NewOrder extends Order {

    private ArrayList<Merchandise> mMerchandiseList = new ArrayList<Merchandise>();

}
