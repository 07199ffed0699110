/*
 * Builds an EarnestOrderInfo from an order JSON object, copying each field only when its key is
 * present. The nested receiptInfo title and content are flattened onto the same object. A null
 * object returns before any allocation, so getData then returns the result of the previous parse,
 * or null if there was none.
 */
package app.parser;

import cn.dradaria.nubiashop.model.EarnestOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnestOrderParser extends BaseParser {

    
	private EarnestOrderInfo info;

	@Override
	public Object getData() {
		return info;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
        // This check comes before creating info, so the info from an earlier call survives a null
        // input.
        if (meta == null)
            return;
        info= new EarnestOrderInfo();
        JSONObject receiptInfo= null;
        if(meta.has("id")){
        	info.setId(meta.getInt("id"));
        }
        if(meta.has("memberId")){
        	info.setMemberId(meta.getInt("memberId"));;
        }
        if(meta.has("orderAmount")){
        	// The amount is read as text and then converted, so "99.50" becomes 99.5f. Non-numeric
        	// text throws NumberFormatException, not JSONException.
        	info.setOrderAmount(Float.parseFloat(meta.getString("orderAmount")));;
        }
        if(meta.has("mobile")){
        	info.setMobile(meta.getString("mobile"));;
        }
        if(meta.has("email")){
        	info.setEmail(meta.getString("email"));;
        }
        if(meta.has("consignee")){
        	info.setConsignee(meta.getString("consignee"));;
        }
        if(meta.has("address")){
        	info.setAddress(meta.getString("address"));;
        }
        if(meta.has("shippingTime")){
        	info.setShippingTime(meta.getString("shippingTime"));;
        }
        if(meta.has("bookSn")){
        	info.setBookSn(meta.getString("bookSn"));;
        }
        if(meta.has("regionName")){
        	info.setRegionName(meta.getString("regionName"));;
        }
        if(meta.has("receiptInfo")){
        	// receiptInfo must be a JSON object, otherwise getJSONObject throws JSONException.
        	receiptInfo = meta.getJSONObject("receiptInfo");
        	if(receiptInfo.has("title")){
        		info.setReceiptTitle(receiptInfo.getString("title"));
        	}
        	if(receiptInfo.has("content")){
        		info.setReceiptContent(receiptInfo.getString("content"));
        	}
        }

	}
}
