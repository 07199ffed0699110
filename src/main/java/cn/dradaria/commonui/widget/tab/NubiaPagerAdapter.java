/*
 * Empty abstract subclass of the support PagerAdapter, adding no members.
 */
package cn.dradaria.commonui.widget.tab;

import android.support.v4.view.PagerAdapter;

public abstract class NubiaPagerAdapter extends PagerAdapter {

}
