/*
 * Queries the device's image media store through a support LoaderManager and groups the results
 * into folders by parent directory. Construction starts the query at once: loader 0 fetches every
 * image, and loader 1 fetches only images whose file path contains the given path. When the cursor
 * arrives, buildFolders turns each existing, non-empty file into an ImageItem and adds it to its
 * folder and to an all-images folder placed first. It then stores the folder list in PhotoSelector
 * and hands the same list to the listener.
 */
package com.dianping.bizcomponent.photoselect.datasource;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dianping.bizcomponent.photoselect.bean.ImageFolder;
import com.dianping.bizcomponent.photoselect.bean.ImageItem;
import com.dianping.bizcomponent.photoselect.ui.PhotoSelector;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDataSource implements LoaderManager.LoaderCallbacks {
    static {
        b.a("6a4bef8d86c7b7594362f7f8f5a9bb74");
    }

    /**
     * Column order matters: code below reads projection[1] as the file path and projection[6] as
     * the add time used for sorting.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
    };

    private FragmentActivity activity;
    private OnImagesLoadedListener listener;
    /**
     * Reused across loads and cleared at the start of each build, so PhotoSelector and the
     * listener get the same list instance every time.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<>();

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    public ImageDataSource(FragmentActivity activity, String path, OnImagesLoadedListener listener) {
        this.activity = activity;
        this.listener = listener;

        // initLoader reuses an existing loader with the same id if the activity already has one,
        // so that loader's last cursor may be delivered instead of a new query.
        LoaderManager loaderManager = this.activity.getSupportLoaderManager();
        if (path == null) {
            loaderManager.initLoader(0, null, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            loaderManager.initLoader(1, bundle, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Sorting newest first by add time makes the first image seen for any folder its newest
        // one; any id other than 0 or 1 returns null.
        if (id == 0) {
            cursorLoader = new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, projection[6] + " DESC");
        }

        if (id == 1) {
            // the folder path is passed as a bound argument, not spliced into the SQL
            cursorLoader = new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    projection[1] + " like ?", new String[]{"%" + args.getString("path") + "%"},
                    projection[6] + " DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        buildFolders(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void buildFolders(Loader<Cursor> loader, Cursor data) {
        folders.clear();

        if (data != null) {
            ArrayList<ImageItem> allImages = new ArrayList<>();
            while (data.moveToNext()) {
                String imageName = data.getString(data.getColumnIndexOrThrow(projection[0]));
                String imagePath = data.getString(data.getColumnIndexOrThrow(projection[1]));
                // Rows whose file is gone or empty are skipped, so they appear neither in
                // allImages nor in any folder.
                File file = new File(imagePath);
                if (file.exists() && file.length() > 0) {
                    long imageSize = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    int imageWidth = data.getInt(data.getColumnIndexOrThrow(projection[3]));
                    int imageHeight = data.getInt(data.getColumnIndexOrThrow(projection[4]));
                    String imageMimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
                    long imageAddTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));

                    ImageItem imageItem = new ImageItem();
                    imageItem.name = imageName;
                    imageItem.path = imagePath;
                    imageItem.size = imageSize;
                    imageItem.width = imageWidth;
                    imageItem.height = imageHeight;
                    imageItem.mimeType = imageMimeType;
                    imageItem.addTime = imageAddTime;
                    allImages.add(imageItem);

                    File imageFile = new File(imagePath);
                    File imageParentFile = imageFile.getParentFile();
                    ImageFolder folder = new ImageFolder();
                    folder.name = imageParentFile.getName();
                    folder.path = imageParentFile.getAbsolutePath();
                    // contains and indexOf use ImageFolder.equals, so the first image found for a
                    // directory becomes its cover; example: x/Camera/a.jpg and x/Camera/b.jpg
                    // build equal folders, so b joins the folder that a created.
                    if (!folders.contains(folder)) {
                        ArrayList<ImageItem> imageItems = new ArrayList<>();
                        imageItems.add(imageItem);
                        folder.cover = imageItem;
                        folder.images = imageItems;
                        folders.add(folder);
                    } else {
                        ImageFolder f = folders.get(folders.indexOf(folder));
                        f.images.add(imageItem);
                    }
                }
            }

            // The all-images entry goes to index 0 with path "/" and is added only when at least
            // one file passed the check; with none, folders stays empty.
            if (data.getCount() > 0 && allImages.size() > 0) {
                ImageFolder folder = new ImageFolder();
                folder.name = activity.getResources().getString(R.string.biz_com_all_images);
                folder.path = "/";
                folder.cover = allImages.get(0);
                folder.images = allImages;
                folders.add(0, folder);
            }
        }

        // PhotoSelector receives the folders before the listener runs, so the listener can already
        // read them from there.
        PhotoSelector.getInstance().setFolders(folders);

        // A null cursor still reaches this call and delivers an empty list; the listener is called
        // without a null check.
        listener.onImagesLoaded(folders);
    }
}
