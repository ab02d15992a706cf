/*
 * Draws the indexer's sections as equal bands down the view and maps the height of a touch to a
 * band. onTouchEvent moves the list to that section's position through the indexer and calls
 * onSelected; lifting or cancelling calls onUnselected.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A vertical index of a list's sections (A, B, C...): touching a letter scrolls the list to its
 * section and tells the listener; lifting the finger tells it the touch ended.
 */
public class AlphabetBar extends View {

    public interface OnSelectedListener {
        void onSelected(int index);

        void onUnselected();
    }

    private SectionIndexer sectionIndexer;
    private ListView listView;
    private OnSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphabetBar(Context context) {
        this(context, null);
    }

    public AlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setSectionIndexter(SectionIndexer indexer) {
        sectionIndexer = indexer;
        invalidate();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private Object[] sections() {
        Object[] s = sectionIndexer == null ? null : sectionIndexer.getSections();
        // A missing indexer or null sections count as none, so drawing and touch handling need no
        // null checks.
        return s == null ? new Object[0] : s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // Example: a 260 px view with 26 sections gives 10 px bands, with the first letter's
        // baseline at 7.5 px.
        float h = getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, h * i + h * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length == 0) {
            // With nothing to pick, touches get View's default handling.
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onUnselected();
            }
            return true;
        }
        // Example: y = 55 in that view gives 55 / 260 * 26 = 5.5, truncated to 5. The clamp keeps
        // a finger dragged above or below the view on the first or last section.
        int index = (int) (event.getY() / getHeight() * sections.length);
        index = Math.max(0, Math.min(sections.length - 1, index));
        if (listView != null) {
            // sectionIndexer is non-null here, because sections() is empty without it.
            listView.setSelection(sectionIndexer.getPositionForSection(index));
        }
        if (listener != null) {
            listener.onSelected(index);
        }
        return true;
    }
}
