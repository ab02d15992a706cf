/*
 * The RecyclerView position is moved onto the cursor before the subclass's cursor-taking bind
 * runs. A null or closed cursor shows as an empty list. changeCursor closes the cursor it
 * replaces, while swapCursor leaves closing to the caller.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a cursor; rows are stable by their _id column.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    /**
     * Index of the _id column in the current cursor, or -1 when there is none. When it is -1,
     * every item id is NO_ID.
     */
    private int mRowIdColumn = -1;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        // Stable ids rely on the _id column, which swapCursor looks up just below.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mRowIdColumn >= 0 && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // Throws rather than bind a stale row when the cursor cannot reach the position, e.g.
        // because it holds fewer rows than the list expects.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("No row at position " + position);
        }
        onBindViewHolder(viewHolder, mCursor);
    }

    /** Uses the new cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /** Uses the new cursor and hands back the old one, unclosed. */
    public Cursor swapCursor(Cursor cursor) {
        // For the same cursor nothing changes and null is returned, so changeCursor never closes
        // the cursor still in use.
        if (cursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        mRowIdColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return old;
    }
}
