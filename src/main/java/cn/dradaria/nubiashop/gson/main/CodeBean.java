/*
 * Wraps a single code string; Gson sets the package-private field by reflection, and toString
 * prints it.
 */
package cn.dradaria.nubiashop.gson.main;

import java.io.Serializable;

public class CodeBean implements Serializable {
    String code;

    @Override
    public String toString() {
        return "CodeBean{" +
                "code='" + code + '\'' +
                '}';
    }
}
