/*
 * Shrinks pages in width as they move away from the center of a ViewPager, down to a floor scale
 * taken from the screen width.
 */
package cn.dradaria.nubiashop.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.nubiashop.utils.DisplayUtils;

public class ScaleTransFormer implements ViewPager.PageTransformer{
    public ScaleTransFormer() {
        float screenWidthDp = DisplayUtils.getScreenWidthDp();
         // With a 400 dp wide screen, the floor is (400 - 80) / 400 = 0.8.
         scaleRatio = (screenWidthDp - 80) / screenWidthDp;
    }

    /**
     * Static, so each new instance sets the floor for every instance.
     */
    public  static  float scaleRatio = 0.80f;

    @Override
    public void transformPage(View view, float position) {

        // With a floor of 0.8, position 0 gives 1.0, position ±0.5 gives 1 - 0.2 × 0.5 = 0.9, and
        // positions at ±1 or beyond stay at 0.8.
        float scale = Math.max(scaleRatio, 1 - (1 - scaleRatio) * Math.abs(position));
        view.setScaleX(scale);
    }
}
