/*
 * Holds one subsidy tip's text, link and link label in public fields; toString quotes each value
 * and prints a null as 'null'.
 */
package cn.dradaria.nubiashop.model;

public class SubsidyModel {
    public String text;
    public String link;
    public String link_text;

    @Override
    public String toString() {
        return "SubsidyModel{" +
                "text='" + text + '\'' +
                ", link='" + link + '\'' +
                ", link_text='" + link_text + '\'' +
                '}';
    }
}
