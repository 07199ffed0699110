/*
 * Extends SubmitParam with a public ExtraIModel field.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.gson.SubmitParam;

public class KeziSubmitParam extends SubmitParam {
    public ExtraIModel extra;

    /**
     * toString appends the ExtraIModel's own text directly after the parent's output, with no
     * separator between them.
     */
    @Override
    public String toString() {
        return super.toString()+
                "KeziSubmitParam{" +
                "extra=" + extra +
                '}';
    }
}
