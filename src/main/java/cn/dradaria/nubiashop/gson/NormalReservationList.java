/*
 * Wraps a list of reservation entries under the field result; the getter returns the stored list
 * itself, which stays null until set.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;

public class NormalReservationList implements Serializable{

    private List<NormalReservationItem> result;

    public List<NormalReservationItem> getResult() {
        return result;
    }

    public void setResult(List<NormalReservationItem> result) {
        this.result = result;
    }
}
