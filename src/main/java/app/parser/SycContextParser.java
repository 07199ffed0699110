/*
 * Collects the entries of the sync_context array as strings on a new SycContextInfo. A null object
 * keeps the previous result. A missing key yields a SycContextInfo with no list set.
 */
package app.parser;

import cn.dradaria.nubiashop.model.SycContextInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SycContextParser extends BaseParser {

    private SycContextInfo syncContext = null;


    @Override
    public Object getData() {
        return syncContext;
    }

    @Override
    protected void parseData(JSONObject meta) throws JSONException {
    	if(meta==null)return ;
        syncContext= new SycContextInfo();
        
        if(meta.has("sync_context")){
        	List<String> lists = new ArrayList<String>();
        	JSONArray array =meta.getJSONArray("sync_context");
        	for(int i=0;i<array.length();i++){
        		// getString turns non-string entries into text, so [1,"a"] gives "1" and "a".
        		lists.add(array.getString(i));
        	}
        	
        	syncContext.setmSyncContext(lists);
        }
    }
		

    
}
