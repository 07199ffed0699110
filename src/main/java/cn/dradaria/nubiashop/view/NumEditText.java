/*
 * Builds the cart's quantity stepper in code as three horizontal TextViews: minus, number and
 * plus. The buttons are public fields and carry fixed ids, so the row's owner attaches click
 * handlers and decides the new quantity, and setNum only writes the number that is shown.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;

/**
 * Quantity stepper of a cart row: a minus button, the number and a plus button. The row's owner
 * sets the number and listens to the two buttons, which carry the ids iv_product_num_des and
 * iv_product_num_add.
 */
public class NumEditText extends LinearLayout {

    /**
     * Public so that the owner can set listeners on the buttons directly.
     */
    public TextView addButton;
    public TextView reduceButton;
    private TextView numView;

    public NumEditText(Context context) {
        super(context);
        init(context);
    }

    public NumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        reduceButton = newCell(context, "-");
        // The id lets a shared click listener tell the buttons apart through v.getId().
        reduceButton.setId(R.id.iv_product_num_des);
        // The view shows 1 until the owner calls setNum.
        numView = newCell(context, "1");
        addButton = newCell(context, "+");
        addButton.setId(R.id.iv_product_num_add);
        addView(reduceButton);
        addView(numView);
        addView(addButton);
    }

    private TextView newCell(Context context, String text) {
        TextView cell = new TextView(context);
        // 8dp of horizontal padding on each side of every cell; at a density of 2 this is 16px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        cell.setPadding(padding, 0, padding, 0);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    /**
     * No range check is done here; any int, zero or negative included, is shown as given.
     */
    public void setNum(int num) {
        numView.setText(String.valueOf(num));
    }
}
