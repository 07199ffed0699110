/*
 * Fills a Vochers object with the total amount, the link and a list of VocherItem built by
 * fillItem from the datas array. vochers is created lazily and kept across calls, so a later parse
 * overwrites only the fields it finds and leaves the others.
 */
package app.parser;

import cn.dradaria.nubiashop.model.VocherItem;
import cn.dradaria.nubiashop.model.Vochers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocherParser extends BaseParser {
	private Vochers vochers = null;
	
	/**
	 * Copies income, change_time (as the income time) and note, each only when present.
	 */
	private void fillItem(VocherItem vocher, JSONObject jo) throws JSONException{
		if(jo.has("income")){
			vocher.setIncome(jo.getString("income"));
		}
		if(jo.has("change_time")){
			vocher.setIncomeTime(jo.getString("change_time"));
		}
		if(jo.has("note")){
			vocher.setNote(jo.getString("note"));
		}
	}
	
	@Override
	public Object getData() {
		
		return vochers;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
		
		// This runs before the null check, so getData is non-null after any parse.
		if(vochers==null){
			vochers = new Vochers();
		}
		JSONArray jas;
		if(meta==null){
			return;
		}
		
		if(meta.has("amount")){
			vochers.setTotal(meta.getDouble("amount"));
		}
		if(meta.has("link")){
			vochers.setLink(meta.getString("link"));
		}
		
		// Without datas, the item list from an earlier parse stays.
		if(!meta.has("datas")){
			return;
		}
		jas = meta.getJSONArray("datas");
		if(jas==null){
			return;
		}
		
		List<VocherItem> items = new ArrayList<VocherItem>();
		
		for (int i = 0; i < jas.length(); i++) {
			VocherItem item = new VocherItem();
			fillItem(item,jas.getJSONObject(i));
			items.add(item);
		}
		// An empty datas array leaves any existing item list untouched.
		if(items.size()==0){
			return ;
		}
		if(this.vochers==null){
			vochers = new Vochers();
		}
		vochers.setVocherItemList(items);
		
	}

}
