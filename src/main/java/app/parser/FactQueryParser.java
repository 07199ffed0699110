/*
 * Copies the model, color, memory, time, bxTime and name strings into a new FactQueryResult, each
 * only when its key exists.
 */
package app.parser;

import cn.dradaria.nubiashop.model.FactQueryResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FactQueryParser extends BaseParser {

    
	private FactQueryResult queryResult;

    public FactQueryParser(){
    }
	@Override
	public Object getData() {
		return queryResult;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
		// Each call replaces the previous result, and absent keys leave that field at its default.
		queryResult = new FactQueryResult();
		if(meta.has("model")){
			queryResult.setModel(meta.getString("model"));
		}
		if(meta.has("color")){
			queryResult.setColor(meta.getString("color"));
		}
		if(meta.has("memory")){
			queryResult.setMemory(meta.getString("memory"));
		}
		if(meta.has("time")){
			queryResult.setTime(meta.getString("time"));
		}
		if(meta.has("bxTime")){
			queryResult.setBxTime(meta.getString("bxTime"));
		}
		if(meta.has("name")){
			queryResult.setName(meta.getString("name"));
		}
	}
}
