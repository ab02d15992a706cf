/*
 * Draws a column of strings, each centred in an equal slice of the view's height, and turns the
 * vertical position of a touch into the index of the slice under it. The listener hears each new
 * index while the finger is down, and onActionUp once when the finger lifts or the gesture is
 * cancelled.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the country-code list: it draws the letters top to bottom and tells its
 * listener which one a finger is on, and when the finger lifts.
 */
public class QuickAlphabeticBar extends View {

    public interface OnLetterTouchListener {
        void onTouchingLetterChanged(int index);

        void onActionUp();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] alphas = new String[0];
    private OnLetterTouchListener listener;
    /**
     * Index last reported to the listener, or -1 when no finger is down; a move that stays on the
     * same letter is not reported again.
     */
    private int touched = -1;

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The letters' colour, and their size in sp. */
    public void setTextSizeAndColor(int color, int textSizeSp) {
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setAlphas(String[] alphas) {
        // A null array becomes an empty one, so drawing and touch handling never meet null.
        this.alphas = alphas == null ? new String[0] : alphas;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphas.length == 0) {
            return;
        }
        // Each letter gets an equal cell: a height of 260 px with 26 letters gives 10 px cells, so
        // letter 3 is centred at y 35.
        float cell = (float) getHeight() / alphas.length;
        for (int i = 0; i < alphas.length; i++) {
            // Subtracting half of ascent plus descent (ascent is negative) moves the baseline so
            // the glyph's middle sits on the cell centre; a null entry draws as empty text.
            canvas.drawText(alphas[i] == null ? "" : alphas[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters or no height no index can be worked out, so the event gets View's own
        // handling.
        if (alphas.length == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // The fraction of the height is scaled to the letter count, truncated, then clamped to
        // 0..length-1: y 135 in 260 px with 26 letters gives 13.5, so 13; a finger above the top
        // or below the bottom maps to the first or last letter.
        int index = Math.max(0, Math.min(alphas.length - 1, (int) (event.getY() / getHeight() * alphas.length)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touched) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(index);
                    }
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset, so the next press on the same letter is reported again.
                touched = -1;
                if (listener != null) {
                    listener.onActionUp();
                }
                return true;
            default:
                return true;
        }
    }
}
