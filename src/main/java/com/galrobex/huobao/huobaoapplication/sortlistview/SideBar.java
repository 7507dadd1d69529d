/*
 * Draws the letters A–Z and "#" stacked down the view in equal slots, and turns a touch's vertical
 * position into one of them. Each touch that lands on a new slot updates the chosen index, tells
 * the listener and shows the letter in an optional dialog TextView. Lifting the finger clears the
 * choice and hides that TextView. The chosen letter is drawn in a highlight colour on the next
 * redraw, which every touch event requests.
 */
package com.galrobex.huobao.huobaoapplication.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条，按下时在中间的TextView显示当前字母
 */
public class SideBar extends View {

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal integer share of the height, and the text size is 70% of a
        // slot. For example, 540 px / 27 letters gives 20 px slots with 14 px text.
        int singleHeight = getHeight() / letters.length;
        paint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float xPos = getWidth() / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slot i, so the glyph fills that slot upward.
            canvas.drawText(letters[i], xPos, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps touch Y to a slot. For example, y = 270 in a 540 px bar gives 270/540*27 = 13.5,
        // cast to 13, the letter N. Touches below the bar, or more than one slot above it, give
        // indexes outside 0–26 that the range check ignores.
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < letters.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Every event is consumed without calling super, so the bar receives the whole gesture
        // through ACTION_UP.
        return true;
    }
}
