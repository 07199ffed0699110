/*
 * Logs the received object at error level, along with its msg when present, then keeps the
 * object's string text as the result.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TestLogParser extends BaseParser {

	
	private String text=null;

	@Override
	public Object getData() {
		return text;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
        if (meta == null)
            return;
        LogUtils.error("TestParser:"+meta.toString());
        if(meta.has("msg")){
        	LogUtils.error("TestParser MSG:" + meta.getString("msg"));
        }
        text= meta.toString();
    		
	}
}
