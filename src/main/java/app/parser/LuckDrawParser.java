/*
 * On success parse keeps the whole raw response string in a new doLuckDrawItem through setAllJson.
 * Before that it records ret and msg and throws when ret is non-zero. parseData maps individual
 * prize fields, but parse in this class never calls it.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.doLuckDrawItem;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckDrawParser extends BaseParser {

	
	private doLuckDrawItem luckDraw;

	@Override
	public Object getData() {
		return luckDraw;
	}

	@Override
	public void parse(String json) throws AppException {
		try {
			JSONObject meta = new JSONObject(json);
			if (meta.has("ret")) {
				code = meta.getInt("ret");
			}
			if (meta.has("msg")) {
				// msg is stored and logged before the ret check, so the error text is kept even
				// when parse then throws.
				message = meta.getString("msg");
				LogUtils.infoWithTag(TAG, "msg"+meta.getString("msg"));
			}
			if (code != 0) {
				// The raw response text is passed along with the code.
				throw AppException.appOperate(code,json);
			}
			if(code==0){
				luckDraw=new doLuckDrawItem();
				luckDraw.setAllJson(json);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
		if (meta == null) 
			return;
		luckDraw= new doLuckDrawItem();
		if(meta.has("ret")){
			// Each prize field is set only when present. getBoolean accepts JSON booleans or the
			// strings "true" and "false" and throws JSONException for anything else.
			luckDraw.setRet(meta.getBoolean("ret"));
		}
		if(meta.has("chancetime")){
			luckDraw.setChancetime(meta.getInt("chancetime"));
		}
		if(meta.has("prizeName")){
			luckDraw.setPrizeName(meta.getString("prizeName"));
		}
		if(meta.has("iscoupon")){
			luckDraw.setIscoupon(meta.getBoolean("iscoupon"));
		}
		if(meta.has("isnetflow")){
			luckDraw.setIsnetflow(meta.getBoolean("isnetflow"));
		}
		if(meta.has("iscredit")){
			luckDraw.setIscredit(meta.getBoolean("iscredit"));
		}
		if(meta.has("prizeimg")){
			luckDraw.setPrizeimg(meta.getString("prizeimg"));
		}
		
	}
}
