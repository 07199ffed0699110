/*
 * Builds a Spec describing a product's variants from the data object. It holds a deduplicated
 * "allSpec" list and an "allColor" array of arrays, where each inner array holds the SpecItem
 * variants of one color. Lookups use opt accessors, so missing keys give default values instead of
 * throwing.
 */
package app.parser;

import cn.dradaria.nubiashop.model.Spec;
import cn.dradaria.nubiashop.model.SpecItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecParser extends BaseParser
{
	private Spec spec;

	private SpecItem parseSpecItem(JSONObject object)
	{
		SpecItem item = new SpecItem();

		item.setId(object.optString("id"));
		item.setProductId(object.optString("productId"));
		item.setColorName(object.optString("colorName"));
		item.setSpecValue(object.optString("specValue"));
		item.setProductName(object.optString("productName"));
		item.setPrice(object.optString("price"));
		item.setStock(object.optBoolean("stock"));
		item.setDefaultImage(object.optString("defaultImage"));
		item.setShopUrl(object.optString("shopUrl"));
		item.setUrl(object.optString("url"));
		return item;
	}

	@Override
	public Object getData()
	{
		return spec;
	}

	@Override
	protected void parseData(JSONObject object)
	{
		// A fresh Spec is made before the null check, so a null data object yields an empty Spec
		// rather than a stale one.
		spec = new Spec();
		if (object == null)
		{
			return;
		}

		spec.setStock(object.optBoolean("stock"));
		spec.setUrl(object.optString("url"));


		// A missing or non-array "allSpec" or "allColor" is treated as empty.
		JSONArray jsonArraySpec = object.optJSONArray("allSpec");
		int lenSpec = jsonArraySpec == null ? 0 : jsonArraySpec.length();
		List<String> allspecs = new ArrayList<String>();
		String tmpStr;
		// Keeps the first occurrence of each value in order, so ["64G", "128G", "64G"] becomes
		// ["64G", "128G"].
		for (int i = 0; i < lenSpec; ++i)
		{
			tmpStr = jsonArraySpec.optString(i);
			if (!allspecs.contains(tmpStr))
			{
				allspecs.add(tmpStr);
			}

		}
		spec.setAllSpec(allspecs);

		HashMap<String, List<SpecItem>> color_size_list;
		color_size_list = new HashMap<String, List<SpecItem>>();
		List<String> colors = new ArrayList<String>();
		List<SpecItem> color_size;

		{
			JSONArray colorArray = object.optJSONArray("allColor");
			int lenColor = colorArray == null ? 0 : colorArray.length();
			for (int j = 0; j < lenColor; ++j)
			{
				JSONArray sizeArray = colorArray.optJSONArray(j);
				color_size = new ArrayList<SpecItem>();
				int lenSize = sizeArray.length();
				for (int k = 0; k < lenSize; ++k)
				{
					JSONObject specObj = sizeArray.optJSONObject(k);
					SpecItem item = parseSpecItem(specObj);
					color_size.add(item);
					// the first item of the first color is the default selection
					if (j == 0 && k == 0)
					{
						spec.setDefaultSpecItem(item);
					}
				}

				// Each color is named by its first item's colorName. If two inner arrays share a
				// name, colors lists it twice while the map keeps only the later list.
				colors.add(color_size.get(0).getColorName());
				color_size_list.put(color_size.get(0).getColorName(),
						color_size);

			}
		}

		spec.setColors(colors);
		spec.setColorSpecList(color_size_list);
	}

}
