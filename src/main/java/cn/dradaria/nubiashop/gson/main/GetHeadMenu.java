/*
 * Wraps the header menu list read from "result", which defaults to an empty mutable list when the
 * key is absent.
 */
package cn.dradaria.nubiashop.gson.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetHeadMenu implements Serializable {

    /**
     * Fixed, so Java serialization still accepts stored instances after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private List<GetHeadMenuItem> result = new ArrayList<>();

    public List<GetHeadMenuItem> getResult() {
        return result;
    }

    public void setResult(List<GetHeadMenuItem> result) {
        this.result = result;
    }


}
