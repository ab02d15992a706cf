package com.sankuai.xm.ui.imagepick;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader whose query failing (a media store that refuses the query, storage that went
 * away) gives no cursor, which the picker shows as an empty grid, instead of ending the app.
 */
public class HotfixCursorLoader extends CursorLoader {

    public HotfixCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
