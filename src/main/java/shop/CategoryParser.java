/*
 * Extracts the integer cateType from a link that contains "intelligence?cateType=". It returns 0
 * for empty input, for links without that marker, and for values that do not parse.
 */
package shop;

import android.text.TextUtils;

public class CategoryParser {
	public static int parseCateType(String data) {
		if (TextUtils.isEmpty(data)) {
			return 0;
		} else if (data.contains("intelligence?cateType=")) {
			String[] result = data.split("cateType=");
			if (result == null || result.length <= 1) {
				return 0;
			}

			// This is the text after the first "cateType=". For example,
			// "a/intelligence?cateType=12&x=1" gives "12&x=1", which is cut at "&" to 12.
			String cateTypeText = result[1];
			if (cateTypeText == null || !cateTypeText.contains("&")) {
				try {
					return Integer.parseInt(cateTypeText);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				String[] aCategory = cateTypeText.split("&");

				try {
					return Integer.parseInt(aCategory[0]);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		} else {
			return 0;
		}
	}
}
