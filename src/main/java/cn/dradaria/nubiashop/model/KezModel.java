/*
 * Serializable wrapper around one public list of KeziSubmitParam entries, which is null until
 * assigned.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;
import java.util.ArrayList;

public class KezModel implements Serializable{
    public ArrayList<KeziSubmitParam> list;

}
