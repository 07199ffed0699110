/*
 * Builds OrderHuabe installment options. parseData reads issupport and stops if it is false.
 * Otherwise parseMap turns hbFenqi (term to rate) and hbSellerPercents (term to merchant percent)
 * into string maps. These are joined by term into HBInfo entries, sorted by ascending term, and
 * the first entry is marked selected. hbDefaultCnt and hbDefaultDue are read last.
 */
package app.parser;

import cn.dradaria.nubiashop.model.HBInfo;
import cn.dradaria.nubiashop.model.OrderHuabe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHuabeParser extends BaseParser {

    
	private OrderHuabe huabe;

    /**
     * Reparses JSON object text and reads each key with getString, so {"3":"2.3"} gives "3" mapped
     * to "2.3". On a parse failure it prints the stack trace and returns null.
     */
    public static HashMap<String, String> parseMap(String meta) {
        try {
            JSONObject jsonObject = new JSONObject(meta);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> mapRes = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                mapRes.put(key, value);
            }
            return mapRes;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
	@Override
	public Object getData() {
		return huabe;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
		HashMap<String, String> hbFeqi, hbMer;
        Iterator<String> ite;
		// huabe is created before the null check, so getData is non-null after any parse.
		huabe = new OrderHuabe();
		if (meta == null)
			return;
		huabe.setIssupport(meta.optBoolean("issupport"));

        if (!huabe.isIssupport()) {
            return;
        }
        hbFeqi = new HashMap<>();
        hbMer = new HashMap<>();
		// isNull is true both for a missing key and for JSON null, so in either case the map stays
		// empty.
		if (!meta.isNull("hbFenqi")) {
			// getString on an object value returns its JSON text, and parseMap reparses that text.
			hbFeqi = parseMap(meta.getString("hbFenqi"));
		}
		if (!meta.isNull("hbSellerPercents")) {
			hbMer = parseMap(meta.getString("hbSellerPercents"));
		}
		// Both maps must be non-empty and the same size. Rates are then matched by looking up each
		// hbFenqi key in hbSellerPercents.
		if (!hbFeqi.isEmpty() && !hbMer.isEmpty() && hbFeqi.size() == hbMer.size()) {
			// Elements exist in map.
			List<HBInfo> rateInfo = new ArrayList<>();
			ite = hbFeqi.keySet().iterator();
			while (ite.hasNext()) {
				HBInfo info = new HBInfo();
				String key = ite.next();
				// For example, key "6" with rate "4.5" and seller value "100" gives issue 6, rate
				// 4.5, merchant rate 100. A non-integer value, or a key absent from hbMer, makes
				// parseInt throw NumberFormatException.
				info.setIssue(Integer.parseInt(key));
                info.setRate(Double.parseDouble(hbFeqi.get(key)));
                info.setMechant_rate(Integer.parseInt(hbMer.get(key)));
                info.setSelect(false);
				rateInfo.add(info);
			}
			// HashMap iteration order is unspecified, so sorting fixes the order: terms 12, 3, 6
			// become 3, 6, 12.
			Collections.sort(rateInfo, new Comparator<HBInfo>() {
				@Override
				public int compare(HBInfo hbInfo, HBInfo hbInfo2) {
					if (hbInfo.getIssue() > hbInfo2.getIssue()) {
						return 1;
					} else if (hbInfo.getIssue() == hbInfo2.getIssue()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
            // The shortest term is preselected. The list cannot be empty here because hbFenqi was
            // non-empty.
            rateInfo.get(0).setSelect(true);
            huabe.setHbInfos(rateInfo);
		}
		if (!meta.isNull("hbDefaultCnt")) {
			huabe.setHbDefaultCnt(meta.getInt("hbDefaultCnt"));
		}
		if (!meta.isNull("hbDefaultDue")) {
			huabe.setHbDefaultDue(meta.getDouble("hbDefaultDue"));
		}
		return;
	}
}
