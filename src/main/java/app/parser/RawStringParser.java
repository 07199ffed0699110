/*
 * Keeps the received JSON object's string text as the result. A null input leaves the earlier text
 * unchanged.
 */
package app.parser;

import org.json.JSONObject;

public class RawStringParser extends BaseParser {

	
	private String text=null;

	@Override
	public Object getData() {
		return text;
	}

	@Override
	protected void parseData(JSONObject meta) {
        if (meta == null)
            return;
        text= meta.toString();
   	
	}
}
