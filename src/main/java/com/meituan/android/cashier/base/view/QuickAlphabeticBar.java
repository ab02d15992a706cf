/*
 * A view that draws the given letters evenly from top to bottom and maps touches to letter
 * indexes. A press or slide reports an index to the listener only when it differs from the last
 * one reported. Lifting or cancelling the touch clears that memory and calls onActionUp. With no
 * letters set, the bar draws nothing and leaves touches to View.
 */
package com.meituan.android.cashier.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of section letters beside a list: touching or sliding over a letter tells the listener
 * that letter's index; lifting the finger tells it the touch is over.
 */
public class QuickAlphabeticBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int section);

        void onActionUp();
    }

    private String[] alphas = new String[0];
    private OnTouchingLetterChangedListener listener;
    /**
     * A value of -1 means no letter is held, so the first press of each gesture always reports.
     */
    private int touched = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setAlphas(String[] alphas) {
        // Turns null into an empty array, so onDraw and onTouchEvent only need to check the
        // length.
        this.alphas = alphas == null ? new String[0] : alphas;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphas.length == 0) {
            return;
        }
        // Each letter gets an equal cell. Subtracting half of descent plus ascent (ascent is
        // negative) puts the text's vertical middle at the cell's middle.
        float cell = (float) getHeight() / alphas.length;
        for (int i = 0; i < alphas.length; i++) {
            canvas.drawText(alphas[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alphas.length == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // Takes the index from the touch's share of the height. For example, with height 260 and
        // 26 letters, y = 55 gives 55 / 260 * 26 = 5.5, which truncates to 5. The index is clamped
        // because a slide can go above or below the view.
        int index = (int) (event.getY() / getHeight() * alphas.length);
        index = Math.max(0, Math.min(alphas.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touched) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (listener != null) {
                    listener.onActionUp();
                }
                return true;
            default:
                // Other actions are consumed too, so the rest of the gesture stays with the bar.
                return true;
        }
    }
}
