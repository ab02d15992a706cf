/*
 * A ListView that draws a copy of the current section's header over its top rows, using header
 * views the adapter supplies. The owner must call onMyScroll from its scroll listener, with an
 * adapter implementing PinnedSectionedHeaderAdapter. That call picks and measures the header and
 * works out how far the next section's header pushes it up. dispatchDraw then paints it after the
 * rows. The header view is handed back for reuse as long as the header type stays the same.
 */
package com.meituan.android.cashier.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list whose current section's header stays pinned at its top while the list scrolls; the next
 * section's header pushes it up as it arrives. Its owner hands each scroll on through onMyScroll.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);
    }

    private View header;
    /**
     * Starts at -1, so the first call never offers an old view for reuse.
     */
    private int headerType = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onMyScroll(AbsListView view, PinnedSectionedHeaderAdapter adapter, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // With no adapter or no visible rows, the header is cleared and nothing is pinned.
        if (adapter == null || visibleItemCount == 0) {
            header = null;
            invalidate();
            return;
        }
        int section = adapter.getSectionForPosition(firstVisibleItem);
        int type = adapter.getSectionHeaderViewType(section);
        // Passes the old header as the convertView only when its type matches, so the adapter can
        // rebind it instead of inflating a new one.
        header = adapter.getSectionHeaderView(section, headerType == type ? header : null, this);
        headerType = type;
        if (header != null) {
            measureHeader();
        }
        headerOffset = 0;
        if (header != null) {
            // Scans from the second visible row to the first row that starts a section. If that
            // row's top is above the header's bottom, the header moves up by the overlap. For
            // example, a 40-high header with the next header's top at 25 gives an offset of -15.
            for (int i = 1; i < visibleItemCount; i++) {
                if (adapter.isSectionHeader(firstVisibleItem + i)) {
                    View next = getChildAt(i);
                    if (next != null && next.getTop() < header.getMeasuredHeight()) {
                        headerOffset = next.getTop() - header.getMeasuredHeight();
                    }
                    break;
                }
            }
        }
        invalidate();
    }

    private void measureHeader() {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // The width is the list's inner width. The height is exact when the layout params give a
        // positive height; otherwise the header takes its own height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            // Clips to the header's height in the shifted coordinates, so a pushed-up header is
            // cut off at its bottom edge and does not paint over the rows below.
            canvas.clipRect(0, 0, getWidth(), header.getMeasuredHeight());
            header.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
