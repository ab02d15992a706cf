/*
 * Draws a sticky section header over the right task list. On every frame it takes the first
 * visible row, asks the adapter for that row's sub-category name, and inflates a new title view
 * from the same layout the adapter uses for header rows. It measures and lays out that view, then
 * draws it at the top padding. When the first visible row is the last row of its section and its
 * bottom has risen above the header height, the canvas is shifted up, so the next section's real
 * header appears to push the sticky one off.
 */
package com.meituan.android.uitool.biz.mock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class PxeMockItemHeaderDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private PxeRightListAdapter rightListAdapter;
    private int headerHeight;
    /**
     * Filled from the sub-category list in the constructor, one name per section, in list order.
     */
    private List<String> subCategoryNames = new ArrayList<>();
    private LayoutInflater inflater;

    static {
        b.a("b20fe0128106618b42cda535db2fc9bc");
    }

    public PxeMockItemHeaderDecoration(Context context, List<MockSubCategory.SubCategory> subCategories, PxeRightListAdapter rightListAdapter) {
        this.rightListAdapter = rightListAdapter;
        this.context = context;
        subCategoryNames.clear();
        for (MockSubCategory.SubCategory category : subCategories) {
            subCategoryNames.add(category.subCategoryName);
        }
        Paint titlePaint = new Paint();
        // The header height is 30dp converted to pixels. It is the push-up threshold in onDrawOver
        // and the exact height used when the header layout has a fixed height.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.getResources().getDisplayMetrics());
        int textSize = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f, context.getResources().getDisplayMetrics()));
        titlePaint.setTextSize(textSize);
        titlePaint.setAntiAlias(true);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast assumes the parent uses a LinearLayoutManager, which the fragment sets for the
        // right list.
        int anchorPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        RecyclerView.ViewHolder anchorHolder = anchorPosition == RecyclerView.NO_POSITION
                ? null : parent.findViewHolderForLayoutPosition(anchorPosition);
        // Nothing is drawn when there is no first visible row or its holder is not laid out yet,
        // for example while the list is empty.
        if (anchorHolder == null) {
            return;
        }
        String title = rightListAdapter.getSubCategoryName(anchorPosition);
        View anchorChildView = anchorHolder.itemView;
        boolean isRestore = false;
        // The next row's name differs from the current one only when the anchor is the last row of
        // its section; past the end the adapter returns an empty string.
        String nextTitle = rightListAdapter.getSubCategoryName(anchorPosition + 1);
        // push the sticky header up when the next section's header reaches it
        if (title != null && !title.equals(nextTitle) && anchorChildView.getHeight() + anchorChildView.getTop() < headerHeight) {
            // save() is paired with the restore() at the end, so the shift affects only this
            // header and not drawing that comes after it.
            c.save();
            isRestore = true;
            // Example: with headerHeight 90, an anchor with top -50 and height 100 has its bottom
            // at 50, so the header is drawn 40px higher and its bottom lines up with the anchor's
            // bottom.
            c.translate(0, anchorChildView.getHeight() + anchorChildView.getTop() - headerHeight);
        }
        // A new header view is inflated on every draw call, and it is never attached to the
        // parent.
        View headerView = inflater.inflate(b.a(R.layout.pxe_mock_right_list_item_title), parent, false);
        TextView lableView = (TextView) headerView.findViewById(R.id.pxe_mock_right_list_title_text);
        lableView.setText(title);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        // Inflating with a parent but without attaching normally supplies layout params. This
        // fallback gives full width and wrapped height when none are set.
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(lp);
        }

        headerView.setLayoutParams(lp);
        int widthSpec;
        int heightSpec;
        // MATCH_PARENT width is exactly the parent's inner width, WRAP_CONTENT is at most that
        // width, and a fixed width is used as given.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        }

        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), View.MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), View.MeasureSpec.AT_MOST);
        } else {
            // A fixed layout height is replaced by headerHeight, so the sticky header matches the
            // threshold used for the push-up shift.
            heightSpec = View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY);
        }

        headerView.measure(widthSpec, heightSpec);
        // Placed at the parent's top-left padding corner and drawn straight onto the canvas, which
        // may be shifted by the translate above.
        headerView.layout(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingLeft() + headerView.getMeasuredWidth(),
                parent.getPaddingTop() + headerView.getMeasuredHeight());
        headerView.draw(c);
        if (isRestore) {
            c.restore();
        }
    }
}
