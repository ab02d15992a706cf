/*
 * Queries the device's MediaStore through four LoaderManager loaders: all images, all videos, the
 * images of one chosen bucket, and the distinct bucket list. Each cursor is turned into MediaInfo
 * or BucketMediaItem lists. Results arrive in onLoadFinished and are parsed on the activity's
 * executor, one pass at a time under a single lock. Once both the image and video passes have run,
 * their lists are merged, sorted newest first, handed to the LoadListener and stored on the
 * hosting MediaPickActivity. The bucket pass reads those stored lists back to build its header
 * entries, and all results reach listeners on the UI thread.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MediaCursorLoader implements LoaderManager.LoaderCallbacks {

    /**
     * Guards the merge into totalItems and also serialises whole cursor passes in handleCursor;
     * both blocks take this same monitor, which Java allows to be re-entered by the thread holding
     * it.
     */
    private final Object lock = new Object();

    private Context context;
    private LoaderManager loaderManager;

    /**
     * Rebuilt from each -3 cursor; the same object is later stored on the activity and passed to
     * listeners, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<MediaInfo> imageItems = new ArrayList<>();
    /**
     * Rebuilt from each -4 cursor and, like imageItems, shared by reference with the activity.
     */
    private ArrayList<MediaInfo> videoItems = new ArrayList<>();
    /**
     * Images plus, unless the filter is image-only, videos, sorted newest first; rebuilt only when
     * imagesLoaded and videosLoaded are both true.
     */
    private ArrayList<MediaInfo> totalItems = new ArrayList<>();
    /**
     * Supported images of the bucket last requested through loadBucket.
     */
    private ArrayList<MediaInfo> bucketImageItems = new ArrayList<>();
    /**
     * One entry per bucket from the -1 pass that has at least one supported image.
     */
    private ArrayList<BucketMediaItem> bucketItems = new ArrayList<>();
    /**
     * Up to two summary entries placed ahead of the buckets: all media and, unless image-only, all
     * videos.
     */
    private ArrayList<BucketMediaItem> headerItems = new ArrayList<>();
    /**
     * headerItems followed by bucketItems; this is the list handed to the BucketListener.
     */
    private ArrayList<BucketMediaItem> allBucketItems = new ArrayList<>();
    /**
     * Collects the same items as bucketImageItems so that the first 100 can be sent before the
     * cursor is finished.
     */
    private ArrayList<MediaInfo> pendingBucketImages = new ArrayList<>();
    private ArrayList<MediaInfo> pendingImages = new ArrayList<>();

    /**
     * Set by the -3 and -4 passes respectively and never cleared, so once both have run, every
     * later pass re-merges totalItems.
     */
    private boolean imagesLoaded;
    private boolean videosLoaded;
    /**
     * Set by the -1 pass; cleared only after a bucket rebuild that ran with images and videos
     * already merged.
     */
    private boolean bucketsLoaded;

    /**
     * Read by onCreateLoader for id -2; while it is null that branch creates no loader.
     */
    private String bucketId;
    private MediaFilter mediaFilter;

    public LoadListener loadListener;
    public MediaCursorLoader.BucketListener bucketListener;

    /**
     * Taken from the activity in the constructor; when it is null, handleCursor drops every
     * result.
     */
    ExecutorService executor;

    static {
        PaladinResources.register("a50a2faed3301f43556cef0050f0fd56");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Every loader here is a CursorLoader, so data is a Cursor, possibly null; the worker pass
        // checks for that.
        handleCursor(loader, (Cursor) data);
    }

    /**
     * The context is cast to MediaPickActivity here and in every dispatch, so any other Context
     * throws ClassCastException. The executor is read only once, so if the activity's executor is
     * still null at this point, this loader ignores all results.
     */
    public MediaCursorLoader(Context context, LoaderManager loaderManager, MediaFilter mediaFilter) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.mediaFilter = mediaFilter;
        executor = ((MediaPickActivity) context).getExecutorService();
    }

    public void startLoading() {
        try {
            // initLoader reuses a loader that already has the id, so repeated calls do not query
            // again. -3 reads all images and -4 all videos; both must finish before the merged
            // list is built.
            loaderManager.initLoader(-3, null, this);
            loaderManager.initLoader(-4, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBucket(String bucketId) {
        // This must be set before restartLoader, because onCreateLoader reads it to build the -2
        // query.
        this.bucketId = bucketId;
        try {
            // restartLoader discards any earlier -2 query, so only the latest bucket's rows are
            // delivered.
            loaderManager.restartLoader(-2, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBuckets() {
        try {
            // -1 delivers the distinct bucket list, from which the worker builds per-bucket counts
            // and covers.
            loaderManager.initLoader(-1, null, this);
            // The header entries need the merged lists; when no grid has merged them yet, this
            // loader merges them itself, and the bucket list is rebuilt once they exist.
            if (((MediaPickActivity) context).getTotalGridItems() == null) {
                startLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Maps each loader id to a query; every query except -1 sorts by DATE_MODIFIED descending,
        // so the first supported row is the newest.
        if (id == -3) {
            String baseSelect = "_data>'/0'";
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID};
            return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, baseSelect, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } else if (id == -2) {
            // No bucket has been chosen yet, so no loader is created for -2.
            if (this.bucketId == null) {
                return null;
            }
            // The bucket id is bound as a selection argument rather than written into the SQL
            // text.
            String baseSelect = MediaStore.Images.Media.BUCKET_ID + "=? AND " + "_data>'/0'";
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID};
            return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, baseSelect, new String[]{bucketId},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } else if (id == -4) {
            String baseSelect = "_data>'/0'";
            String[] projection = new String[]{
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID};
            return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, baseSelect, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        } else if (id == -1) {
            // Asks the provider for distinct rows through a query parameter; only the bucket id
            // and name are read here, and per-bucket counts are queried later in the -1 pass.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("distinct", "true")
                    .build();
            String[] projection = new String[]{
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            return new CursorLoader(context, uri, projection, null, null, null);
        }
        return null;
    }

    /**
     * 后台处理
     * @param loader
     * @param cursor 数据
     */
    public void handleCursor(final Loader<Cursor> loader, final Cursor cursor) {
        // Read up front; the worker picks its branch by this id.
        final int loaderId = loader.getId();
        // Without an executor the cursor is never parsed and no listener is called.
        if (executor == null) {
            return;
        }
        // One pass at a time: each pass sets its own flag, reads the others' and rebuilds the
        // shared lists, so two passes on the executor's threads must not interleave.
        final Runnable pass = new Runnable() {
            @Override
            public void run() {
                try {
                    // The loader may close its cursor before the queued pass runs, for example
                    // when the loader is reset; the pass then does nothing, not even the merge.
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }
                    // Rewinds, so a cursor that is delivered again after being read starts from
                    // its first row.
                    cursor.moveToPosition(-1);
                    if (loaderId == -4) {
                        videoItems.clear();
                        // isClosed is checked on every row because the loader can close the cursor
                        // while this thread is still reading it.
                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            // Videos get a content URI built from the row id, whereas images use a
                            // file URI.
                            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId + "");
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                            String bId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            // originalSize comes from the provider's SIZE column, while fileSize
                            // below is the length of the file on disk.
                            long originalSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            File tmpFile = new File(data);
                            // Rows whose file no longer exists or that lack a bucket id are
                            // dropped.
                            if (!tmpFile.exists() || TextUtils.isEmpty(bId)) {
                                continue;
                            }
                            MediaInfo item = new MediaInfo();
                            item.mediaId = mediaId;
                            item.uri = uri;
                            item.mediaType = 1;
                            item.duration = tmpFile.lastModified();
                            item.mimeType = bId;
                            item.filePath = bucketName;
                            item.dateAdded = dateAdded;
                            item.displayName = data;
                            item.originalSize = originalSize;
                            item.fileSize = tmpFile.length();
                            videoItems.add(item);
                        }
                        // Marks the video half of the merge as ready even when no row survived.
                        videosLoaded = true;
                    } else if (loaderId == -2) {
                        // Both lists are emptied so that rows from a previously chosen bucket
                        // never mix with this one.
                        bucketImageItems.clear();
                        pendingBucketImages.clear();
                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String bId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            File tmpFile = new File(data);
                            if (tmpFile.exists() && !TextUtils.isEmpty(bId)) {
                                Uri uri = Uri.fromFile(tmpFile);
                                // Only files that UriUtils accepts as supported images are kept;
                                // other rows still advance the cursor.
                                boolean allowed = UriUtils.isSupportedImage(uri);
                                if (allowed) {
                                    MediaInfo item = new MediaInfo();
                                    item.mediaId = mediaId;
                                    item.uri = uri;
                                    item.mediaType = 0;
                                    item.duration = tmpFile.lastModified();
                                    item.mimeType = bId;
                                    item.filePath = bucketName;
                                    item.fileSize = tmpFile.length();
                                    bucketImageItems.add(item);
                                    pendingBucketImages.add(item);
                                }
                            }
                            // hand out a first batch before the whole cursor is read
                            if (pendingBucketImages.size() == 100) {
                                // A copy is sent because this thread keeps adding to
                                // pendingBucketImages while the UI thread reads the batch.
                                dispatchTotalItems(new ArrayList<>(pendingBucketImages));
                            }
                        }
                    } else if (loaderId == -3) {
                        imageItems.clear();
                        pendingImages.clear();
                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String bId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            File tmpFile = new File(data);
                            if (tmpFile.exists() && !TextUtils.isEmpty(bId)) {
                                Uri uri = Uri.fromFile(tmpFile);
                                boolean allowed = UriUtils.isSupportedImage(uri);
                                if (allowed) {
                                    MediaInfo item = new MediaInfo();
                                    item.mediaId = mediaId;
                                    item.uri = uri;
                                    item.mediaType = 0;
                                    item.duration = tmpFile.lastModified();
                                    item.mimeType = bId;
                                    item.filePath = bucketName;
                                    item.fileSize = tmpFile.length();
                                    imageItems.add(item);
                                    pendingImages.add(item);
                                }
                            }
                            if (pendingImages.size() == 100) {
                                // Sent as a copy for the same reason as in the bucket branch:
                                // pendingImages keeps growing on this thread.
                                dispatchTotalItems(new ArrayList<>(pendingImages));
                            }
                        }
                        // Set even when the library is empty, so the merge still runs and
                        // dispatches an empty list.
                        imagesLoaded = true;
                    } else if (loaderId == -1) {
                        // bucketItems is rebuilt from scratch on each -1 result.
                        bucketItems.clear();
                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            String bId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            BucketMediaItem bucketMediaItem = new BucketMediaItem();
                            bucketMediaItem.bucketId = bId;
                            bucketMediaItem.bucketName = bucketName;

                            String baseSelect = MediaStore.Images.Media.BUCKET_ID + "=? AND " + "_data>'/0'";
                            String[] projection = new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA};

                            String sort = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                            // A blocking query per bucket, run on this worker thread, counts the
                            // bucket's supported images and picks its cover.
                            Cursor itemCursor = context.getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                    baseSelect, new String[]{bId + ""}, sort);
                            int count = 0;
                            Uri uri = null;
                            if (itemCursor == null) {
                                // A bucket whose query returns null is left out of the list.
                                continue;
                            }
                            itemCursor.moveToPosition(-1);
                            boolean first = true;
                            while (itemCursor.moveToNext()) {
                                String data = itemCursor.getString(itemCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                Uri tmp = Uri.fromFile(new File(data));
                                boolean allowed = UriUtils.isSupportedImage(tmp);
                                if (allowed) {
                                    count++;
                                    // Rows come newest first, so the cover is the most recently
                                    // modified supported image.
                                    if (first) {
                                        uri = tmp;
                                        first = false;
                                    }
                                }
                            }
                            // Example: a bucket with 5 rows, 3 of them supported images, gets
                            // count 3; a bucket with no supported images is left out.
                            if (count > 0 && !TextUtils.isEmpty(bId)) {
                                bucketMediaItem.mediaUri = uri;
                                bucketMediaItem.count = count;
                                bucketMediaItem.mediaType = 0;
                                bucketItems.add(bucketMediaItem);
                            }
                            itemCursor.close();
                        }
                        bucketsLoaded = true;
                    }
                    // Runs after any pass once both halves have loaded, including a -1 or -2 pass,
                    // so the merge and its dispatches repeat then as well.
                    if (imagesLoaded && videosLoaded) {

                        synchronized (lock) {
                            totalItems.clear();
                            totalItems.addAll(imageItems);
                            // Videos join the merged list only when the filter is not image-only.
                            if (!mediaFilter.isImageOnly()) {
                                totalItems.addAll(videoItems);
                            }
                            sortByDate(totalItems);
                        }
                        // The listener receives totalItems and imageItems themselves, not copies,
                        // and the activity stores the same objects, so a later pass clears and
                        // refills what both of them hold.
                        dispatchTotalItems(totalItems);
                        dispatchImageItems(imageItems);

                        ((MediaPickActivity) context).setTotalGridItems(totalItems);
                        ((MediaPickActivity) context).setVideoGridItems(videoItems);
                        ((MediaPickActivity) context).setImageGridItems(imageItems);
                    }
                    // The header entries come from the activity's merged lists. If buckets finish
                    // before images and videos, those lists may still be null, and the headers are
                    // left out until the merge has run.
                    if (bucketsLoaded) {
                        allBucketItems.clear();
                        headerItems.clear();
                        // Reads the activity's merged list, which the merge above stores there
                        // once both halves have loaded.
                        ArrayList<MediaInfo> images = ((MediaPickActivity) context).getTotalGridItems();

                        if (images != null && images.size() > 0) {
                            // After sorting, index 0 is the newest item, so it becomes the cover
                            // of the all-media entry.
                            MediaInfo mediaInfo = images.get(0);
                            BucketMediaItem item = new BucketMediaItem();
                            item.mediaUri = mediaInfo.uri;
                            item.count = images.size();
                            item.bucketName = mediaFilter.getTitle();
                            // mediaType 2 is given to the all-media header, 1 to the all-video
                            // header and 0 to bucket entries.
                            item.mediaType = 2;
                            headerItems.add(item);
                        }

                        ArrayList<MediaInfo> videos = ((MediaPickActivity) context).getVideoGridItems();
                        if (videos != null && videos.size() > 0) {
                            MediaInfo mediaInfo = videos.get(0);
                            BucketMediaItem item = new BucketMediaItem();
                            item.count = videos.size();
                            item.bucketName = context.getResources().getString(R.string.xm_sdk_media_title_all_video);
                            item.mediaUri = mediaInfo.uri;
                            item.mediaType = 1;
                            if (!mediaFilter.isImageOnly()) {
                                headerItems.add(item);
                            }
                        }

                        ((MediaPickActivity) context).getVideoGridItems();

                        // Headers always come first, followed by the buckets in the provider's
                        // order.
                        allBucketItems.addAll(headerItems);
                        allBucketItems.addAll(bucketItems);

                        dispatchBuckets(allBucketItems);

                        // This is reset once the merged lists exist, so the bucket list is then
                        // rebuilt only once per -1 load, not on every later image or video result.
                        if (imagesLoaded && videosLoaded) {
                            bucketsLoaded = false;
                        }
                    }

                    // A bucket load ends by sending its complete list; an empty bucket sends
                    // nothing here.
                    if (loaderId == -2 && bucketImageItems.size() > 0) {
                        dispatchTotalItems(bucketImageItems);
                    }
                } catch (Exception e) {
                    // A failure is logged and ends the pass; any flags set before the failure stay
                    // set.
                    Logger.error("MediaCursorLoader", e, "MediaCursorLoader::onLoadFinished");
                }
            }
        };
        // The whole pass runs inside the lock on an executor thread, so results that arrive
        // together queue behind one another.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    pass.run();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Listeners receive null here and must handle it; the BucketListener gets nothing.
        dispatchTotalItems(null);
        dispatchImageItems(null);
    }

    /**
     * Orders newest first by the duration field, which every pass here sets to the file's
     * last-modified time, so images and videos interleave by that time. The list is sorted in
     * place and returned.
     */
    private List<MediaInfo> sortByDate(List<MediaInfo> data) {
        Collections.sort(data, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo o1, MediaInfo o2) {
                return compareMediaInfo(o1, o2);
            }

            public int compareMediaInfo(MediaInfo oMediaInfo, MediaInfo oMediaInfo2) {
                long time1 = oMediaInfo.duration;
                long time2 = oMediaInfo2.duration;
                // Example: times 200 and 100 give -1, so the item with 200 sorts first.
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return data;
    }

    /**
     * Posts the callback to the UI thread; the list is delivered exactly as passed, without
     * copying.
     */
    private void dispatchTotalItems(final List<MediaInfo> items) {
        if (loadListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadListener.onLoadFinish(items);
                }
            });
        }
    }

    private void dispatchImageItems(final List<MediaInfo> items) {
        if (loadListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadListener.onLoadImageFinish(items);
                }
            });
        }
    }


    /**
     * Posts the bucket list to the UI thread; allBucketItems is passed by reference and rebuilt by
     * later passes.
     */
    private void dispatchBuckets(final List<BucketMediaItem> buckets) {
        if (bucketListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bucketListener.onBucketLoadFinish(buckets);
                }
            });
        }
    }

    /**
     * Set this before results arrive; any dispatch made while it is null is dropped.
     */
    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setBucketListener(BucketListener listener) {
        this.bucketListener = listener;
    }

    /**
     * onLoadFinish receives early batches, bucket lists and the merged list alike, and null on
     * reset; onLoadImageFinish receives only the image list, or null on reset.
     */
    public interface LoadListener {
        void onLoadFinish(List<MediaInfo> items);

        void onLoadImageFinish(List<MediaInfo> items);
    }

    /**
     * Called on the UI thread with the headers followed by the buckets.
     */
    public interface BucketListener {
        void onBucketLoadFinish(List<BucketMediaItem> buckets);
    }
}
