/*
 * Uses restartLoader on loader 2, so each load call drops any earlier query and runs a new one for
 * the given album. The album travels as a Parcelable in the loader args. Results are passed on
 * only while the callbacks are set and the activity is still reachable, and onDestroy ends both
 * the loader and the delivery.
 */
package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dianping.parrot.kit.album.entity.Album;

import java.lang.ref.WeakReference;

/**
 * Loads the photos of one album, newest first, for the activity and hands the cursor to the
 * callbacks.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM = "args_album";

    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private AlbumMediaCallbacks callbacks;

    public interface AlbumMediaCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }

    public void onCreate(FragmentActivity activity, AlbumMediaCallbacks callbacks) {
        this.context = new WeakReference<Context>(activity);
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void load(Album album) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, album);
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Cleared so results arriving after onDestroy are dropped.
        callbacks = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Album album = args.getParcelable(ARGS_ALBUM);
        String selection = MediaStore.Images.Media.SIZE + ">0";
        String[] selectionArgs = null;
        // Only a real folder adds the bucket filter, bound as a query argument. A null album or
        // the all-photos album keeps only the size > 0 filter.
        if (album != null && !album.isAll()) {
            selection += " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{album.getId()};
        }
        // The projection gives the _id, path, width and height columns that Item.valueOf reads.
        return new CursorLoader(context.get(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT},
                selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callbacks != null && context.get() != null) {
            callbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onAlbumMediaReset();
        }
    }
}
