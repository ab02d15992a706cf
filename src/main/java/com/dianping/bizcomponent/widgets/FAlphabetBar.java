/*
 * Draws the titles of a SectionIndexer's sections, spaced evenly from top to bottom inside the
 * padding, and turns touches into section choices. onTouchEvent maps the finger's y to a section
 * through sectionAt, stores it in selectedSection and redraws, and onDraw reads the same field to
 * draw that title black. The listener gets the indexer's list position for the section, not the
 * section index, and is told when the touch ends. Set the indexer before touches are expected;
 * until then the bar draws nothing and ignores selection.
 */
package com.dianping.bizcomponent.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

/**
 * A narrow bar listing the sections of a list (their titles, top to bottom). Touching or dragging
 * over a title selects that section; lifting the finger ends the selection.
 */
public class FAlphabetBar extends View {

    /**
     * onSelected fires each time the finger enters a different section, and onUnselected fires on
     * up or cancel.
     */
    public interface OnSelectedListener {
        void onSelected(int position);

        void onUnselected();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer sectionIndexer;
    private OnSelectedListener onSelectedListener;
    /**
     * A value of -1 means no section is under the finger; any other value is the index drawn
     * black.
     */
    private int selectedSection = -1;

    public FAlphabetBar(Context context) {
        this(context, null);
    }

    public FAlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, converted with scaledDensity so the text follows the user's font size
        // setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSectionIndexter(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Never returns null: with no indexer, or with an indexer that returns null, it gives an empty
     * array, so callers test only the length.
     */
    private Object[] sections() {
        Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // The height inside the padding is split evenly. With a height of 260, padding of 10 top
        // and bottom, and 24 sections, each title gets a 10px slot.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down far enough to centre the glyphs in their slot rather than sitting them on its
            // middle.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            paint.setColor(i == selectedSection ? Color.BLACK : Color.DKGRAY);
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    /**
     * The section under a point of the bar, or -1 when the bar lists none.
     */
    public int sectionAt(float y) {
        Object[] sections = sections();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (sections.length == 0 || height <= 0) {
            return -1;
        }
        // Example: top padding 10, inner height 240, 24 sections, y = 130 gives (120 * 24 / 240) =
        // 12. Touches in the padding or dragged past either end are clamped to the first or last
        // section.
        int section = (int) ((y - getPaddingTop()) * sections.length / height);
        return Math.max(0, Math.min(sections.length - 1, section));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int section = sectionAt(event.getY());
                // Reporting only on a change keeps a drag within one title from repeating the
                // call. A section of 0 or more means the sections were non-empty, so
                // sectionIndexer is set.
                if (section >= 0 && section != selectedSection) {
                    selectedSection = section;
                    invalidate();
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(sectionIndexer.getPositionForSection(section));
                    }
                }
                // Consuming ACTION_DOWN is what makes the view receive the later MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedSection = -1;
                invalidate();
                if (onSelectedListener != null) {
                    onSelectedListener.onUnselected();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
