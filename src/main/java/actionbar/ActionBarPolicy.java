/*
 * Reads action bar layout limits from the app's resources, theme and target SDK through the
 * Context given to each instance. getInstance builds a new object on every call.
 * getActionBarHeight relies on shouldEmbedTabs: when tabs are not embedded, the themed height is
 * capped at the stacked maximum height.
 */
package actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.dradaria.commonui.R;

public class ActionBarPolicy {

	private Context mContext;

	private ActionBarPolicy(Context context) {
		mContext = context;
	}

	public static ActionBarPolicy getInstance(Context context) {
		return new ActionBarPolicy(context);
	}

	public boolean isLegacyTargetSdk() {
		// Any target SDK below ICE_CREAM_SANDWICH counts as legacy.
		return mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public int getHalfScreenWidth() {
		DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
		// Integer division rounds down, so a 1081 px wide screen gives 540.
		return displaymetrics.widthPixels / 2;
	}

	public int getMaxActionButtons() {
		return mContext.getResources().getInteger(R.integer.abc_max_action_buttons);
	}

	public int getStackedTabMaxWidth() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
	}

	public int getActionBarHeight() {
		TypedArray typedArray = mContext.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
		// The default of 0 is returned when the theme sets no height.
		int i = typedArray.getLayoutDimension(R.styleable.ActionBar_height, 0);
		Resources resources = mContext.getResources();
		if (!shouldEmbedTabs()) {
			i = Math.min(i, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
		}
		// The styled array is recycled only after every value has been read from it.
		typedArray.recycle();
		return i;
	}

	public boolean shouldEmbedTabs() {
		int targetSdk = mContext.getApplicationInfo().targetSdkVersion;
		boolean result;
		// The target SDK decides which of the two bool resources answers, so the result can differ
		// on one device between apps.
		if (targetSdk >= Build.VERSION_CODES.JELLY_BEAN) {
			result = mContext.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
		} else {
			result = mContext.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs_pre_jb);
		}

		return result;
	}
}
