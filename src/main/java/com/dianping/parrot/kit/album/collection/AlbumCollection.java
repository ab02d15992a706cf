/*
 * Drives one support LoaderManager loader. onCreate must run before loadAlbums, which starts or
 * reuses loader 1, and onDestroy drops that loader and the callbacks. AlbumLoader queries the
 * media store once and folds its photo rows into one row per folder in a MatrixCursor. Results
 * reach the callbacks only while the callbacks are set and the activity is still reachable.
 */
package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dianping.parrot.kit.album.entity.Album;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the device's photo albums (all photos first, then each folder with its newest photo as
 * cover) for the activity, and hands the album cursor to the callbacks.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    /**
     * Held weakly, so this collection does not keep the activity reachable.
     */
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private AlbumCallbacks callbacks;
    private int currentSelection;

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        this.context = new WeakReference<Context>(activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void loadAlbums() {
        // initLoader reuses an existing loader with this id and its last result instead of
        // querying again.
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Cleared so a result or reset arriving after destroy is not delivered.
        callbacks = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(context.get());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The result is dropped if the activity has already been collected.
        if (callbacks != null && context.get() != null) {
            callbacks.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
    }

    /** The photos grouped by folder into album rows, newest photos first. */
    static class AlbumLoader extends CursorLoader {
        AlbumLoader(Context context) {
            super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        }

        @Override
        public Cursor loadInBackground() {
            MatrixCursor albums = new MatrixCursor(new String[]{"_id", Album.COLUMN_ID, Album.COLUMN_NAME,
                    Album.COLUMN_COVER, Album.COLUMN_COUNT});
            // Rows come newest first (DATE_TAKEN DESC), so the first row seen for any folder, and
            // overall, is its newest photo.
            Cursor photos = super.loadInBackground();
            Map<String, Object[]> buckets = new LinkedHashMap<>();
            String allCover = null;
            int total = 0;
            if (photos != null) {
                try {
                    while (photos.moveToNext()) {
                        String bucketId = photos.getString(0);
                        String path = photos.getString(2);
                        // The first path seen becomes the cover of the all-photos row.
                        if (allCover == null) {
                            allCover = path;
                        }
                        total++;
                        Object[] row = buckets.get(bucketId);
                        if (row == null) {
                            // The values follow the MatrixCursor columns: _id (filled later),
                            // bucket id, name, cover, and a count that starts at 0 and is raised
                            // just below.
                            row = new Object[]{0, bucketId, photos.getString(1), path, 0L};
                            buckets.put(bucketId, row);
                        }
                        row[4] = (Long) row[4] + 1;
                    }
                } finally {
                    // Closed here because only the folded MatrixCursor is returned.
                    photos.close();
                }
            }
            // The all-photos row always comes first with _id 0, even when no photo was found. In
            // that case its cover is null and its count is 0.
            albums.addRow(new Object[]{0, Album.ALL_ID, "所有照片", allCover, (long) total});
            // Folders get _id 1, 2, … in the order they were first met, which LinkedHashMap keeps.
            // For example, photos in folders A, B, A give the rows All(3), A(2), B(1).
            int n = 1;
            for (Object[] row : buckets.values()) {
                row[0] = n++;
                albums.addRow(row);
            }
            return albums;
        }
    }
}
