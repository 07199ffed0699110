/*
 * Turns a JSON array into an ArrayList of NBCode that getData returns. parseArray does the
 * mapping, copying each string field and the integer expired value when present. parseData only
 * logs the object it receives and sets nothing.
 */
package app.parser;

import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBCodeParser extends ArrayResponseParser {

    
	/**
	 * This stays null until parseArray runs with a non-null array.
	 */
	private ArrayList<NBCode> codes;

    public NBCodeParser(){
    }
	@Override
	public Object getData() {
		return codes;
	}

	@Override
	protected void parseData(JSONObject meta) {
        if (meta == null)
            return;
        LogUtils.error("TestParser:"+meta.toString());
    		
	}
	@Override
	protected void parseArray(JSONArray meta) throws JSONException {
		if (meta == null)
            return;
		// A new list is made per call. A null array returns earlier and leaves the previous list
		// in place.
		codes = new ArrayList<NBCode>();
		for(int i=0;i<meta.length();i++){
			// Every element must be an object. Otherwise getJSONObject throws, and codes keeps the
			// items built so far.
			JSONObject item = meta.getJSONObject(i);
			NBCode code = new NBCode();
			if(item.has("prioritySn")){
				code.setPrioritySn(item.getString("prioritySn"));
			}
			if(item.has("canUse")){
				code.setCanUse(item.getString("canUse"));
			}
			if(item.has("orderId")){
				code.setOrderId(item.getString("orderId"));
			}
			if(item.has("priorityName")){
				code.setPriorityName(item.getString("priorityName"));
			}
			if(item.has("startTime")){
				code.setStartTime(item.getString("startTime"));
			}
			if(item.has("endTime")){
				code.setEndTime(item.getString("endTime"));
			}
			if(item.has("expired")){
				// getInt also accepts numeric strings, so "1" becomes 1.
				code.setExpired(item.getInt("expired"));
			}
			if(item.has("opname")){
				code.setOpname(item.getString("opname"));
			}
			if(item.has("opurl")){
				code.setOpurl(item.getString("opurl"));
			}
			codes.add(code);
		}
		
	}
}
