/*
 * Response parser for calls whose body is not needed: parseData ignores its input and getData
 * always returns null.
 */
package app.parser;

import org.json.JSONObject;

public class EmptyParser extends BaseResponseParser {

	@Override
	public Object getData() {
		return null;
	}

	@Override
	protected void parseData(JSONObject meta) {
		
		return;
	}

	
}
