/*
 * Draws the shared letter table down the view in equal cells and maps each touch's y to a cell.
 * When the touched cell changes, it reports that cell's letter to the listener and shows it in the
 * overlay text view. Up or cancel hides the overlay and resets the touched cell.
 */
package com.sankuai.xm.ui.view.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter strip beside an index list: touching a letter shows it in the overlay text and tells
 * the listener; the first letter stands for the top of the list.
 */
public class SideIndexBar extends View {

    /**
     * There are 28 entries: the up arrow, A to Z, and "#". Drawing and touch both divide the
     * height by this length, so the two stay aligned if it changes.
     */
    public static String[] mLetters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the cell last reported, or -1; it keeps the listener from hearing the same letter
     * again while the finger moves within one cell.
     */
    private int touched = -1;

    public SideIndexBar(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / mLetters.length;
        // Text takes 80% of a cell and sits on a baseline a fifth of a cell above the cell's
        // bottom. With a 560 px height, each cell is 20 px, text is 16 px, and letter i's baseline
        // is 20 * (i + 1) - 4.
        paint.setTextSize(cell * 0.8f);
        for (int i = 0; i < mLetters.length; i++) {
            canvas.drawText(mLetters[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell index. With a 560 px height, y = 30 gives 30 / 560 * 28 = 1.5, which
        // truncates to 1, "A". A y past the bottom gives 28 or more and is ignored below.
        int index = getHeight() <= 0 ? -1 : (int) (event.getY() / getHeight() * mLetters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (textView != null) {
                textView.setVisibility(GONE);
            }
            // Up and cancel only hide the overlay; the listener is not told.
            return true;
        }
        if (index != touched && index >= 0 && index < mLetters.length) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(mLetters[index]);
            }
            if (textView != null) {
                textView.setText(mLetters[index]);
                textView.setVisibility(VISIBLE);
            }
        }
        // Returning true for every event, the down included, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
