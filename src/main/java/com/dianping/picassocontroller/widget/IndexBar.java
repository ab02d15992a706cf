package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.dianping.picasso.PicassoUtils;

/**
 * The index bar at a list's side: one row per section of the list's indexer (letters, say); a
 * touch on a row selects its section and hands on the list position it starts at, and lifting
 * the finger unselects.
 */
public class IndexBar extends View {

    private static final int ITEM_HEIGHT_DP = 16;

    private SectionIndexer sectionIndexer;
    private OnSelectedListener onSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;

    public IndexBar(Context context) {
        super(context);
        itemHeight = PicassoUtils.dip2px(context, ITEM_HEIGHT_DP);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(PicassoUtils.dip2px(context, 11));
    }

    /** The height of one section's row, in pixels. */
    public int getItemHeight() {
        return itemHeight;
    }

    public void setSectionIndicator(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /** The colour of the section names ("#RRGGBB" or a colour name); one the app cannot read is ignored. */
    public void setIndexColor(String color) {
        try {
            paint.setColor(Color.parseColor(color));
            invalidate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private Object[] sections() {
        Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length == 0 || onSelectedListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int section = Math.max(0, Math.min(sections.length - 1, (int) (event.getY() / itemHeight)));
                onSelectedListener.onSelected(section, sectionIndexer.getPositionForSection(section));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onSelectedListener.onUnselected();
                return true;
            default:
                return true;
        }
    }

    /** Hears the bar's touches: the section touched and where it starts in the list. */
    public interface OnSelectedListener {
        void onUnselected();

        void onSelected(int section, int position);
    }
}
