/*
 * Draws the 26 letters A to Z evenly down its height and turns a touch into a letter. onTouchEvent
 * maps the finger's y to a letter index and calls the listener only when that index changes.
 * Lifting or cancelling the touch resets the index, so touching the same letter again reports it
 * again.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A to Z index beside a list. Touching or sliding over a letter reports it once per
 * letter, so the list can jump to the section of that letter.
 */
public class NubiaCharacterListView extends View {

    public interface OnTouchingLetterChangedListener {
        /**
         * The return value is ignored by this view.
         */
        boolean onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means that no letter is under the finger.
     */
    private int touchedIndex = -1;

    public NubiaCharacterListView(Context context) {
        super(context);
        init();
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal cell; a height of 520px gives cells of 20px.
        float cellHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // ascent is negative, so this baseline centres the text's ascent-to-descent box in its
            // cell; with a 20px cell, ascent -11 and descent 3, y = 20*i + (20+11-3)/2 = 20*i +
            // 14.
            float y = cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For a height of 520 and y = 130: 130/520*26 = 6.5, which truncates to 6, giving
                // "G". A y just above the top truncates towards zero to 0 and gives "A", while y
                // at or below the bottom gives 26 or more and is skipped.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index >= 0 && index < LETTERS.length && index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                // Returning true for the down event makes the view receive the following move
                // events of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the next touch on the same letter be reported.
                touchedIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
