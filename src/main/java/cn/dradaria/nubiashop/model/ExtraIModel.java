/*
 * Serializable holder of four public fields (text, font_name, an int font_code and secret) whose
 * toString prints each one, even the int font_code, inside single quotes.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

public class ExtraIModel implements Serializable {
    public String text;
    public String font_name;
    public int font_code;
    public String secret;
    @Override
    public String toString() {
        return "ExtraIModel{" +
                "text='" + text + '\'' +
                ", font_name='" + font_name + '\'' +
                ", font_code='" + font_code + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }
}
