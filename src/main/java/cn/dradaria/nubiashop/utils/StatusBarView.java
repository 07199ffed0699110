/*
 * Plain View subclass adding no behaviour, only the code and XML-inflation constructors.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
  public StatusBarView(Context context) {
    super(context);
  }

  public StatusBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
