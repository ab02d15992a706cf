package com.dianping.imagemanager.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dianping.base.app.MerApplication;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.init.ImageManagerInit;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures on the device: a local path asked for through the image downloader (as the
 * Picasso pages' preDownload asks) is read from its file and decoded upright, as its EXIF
 * orientation says; a gallery picture handed over as a content:// address is read through its
 * provider's file and turned upright the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImageTest {

    private MerApplication app;
    private IMBaseEnvironment environment;
    /**
     * Saved in setUp and written back in tearDown, because load runs the module's init in every
     * test.
     */
    private Context savedContext;
    private ContentResolver savedResolver;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        environment = IMBaseEnvironment.getInstance();
        savedContext = environment.applicationContext;
        savedResolver = environment.contentResolver;
        AppStart.settle();
    }

    @After
    public void tearDown() {
        environment.applicationContext = savedContext;
        environment.contentResolver = savedResolver;
    }

    /** The gallery's provider: each picture's content:// address opens the file of that name. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up; true reports the provider as successfully loaded.
            return true;
        }

        /**
         * Reading the picture only needs openFile, so query, insert, delete and update do nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every address is reported as a JPEG, matching the one file this provider serves.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTurnedPhotoIsDecodedUpright() throws Exception {
        File file = turnedPhoto();
        Bitmap shown = load(file.getAbsolutePath());
        // The stored pixels are 8 wide and 4 high, so 4 by 8 shows the 90 degree turn was applied
        // while decoding.
        assertEquals(4, shown.getWidth());
        assertEquals(8, shown.getHeight());
    }

    @Test
    public void aGalleryPictureIsReadThroughItsContentAddress() throws Exception {
        File file = turnedPhoto();
        // Registers the provider under the authority used in the address below, so the content
        // resolver routes that address's openFile to GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, "com.dianping.dppos.test.gallery");
        Bitmap shown = load("content://com.dianping.dppos.test.gallery/images/" + file.getName());
        assertEquals(4, shown.getWidth());
        assertEquals(8, shown.getHeight());
    }

    private File turnedPhoto() throws Exception {
        // a photo 8 wide and 4 high, taken with the phone turned: EXIF says turn it by 90 degrees
        Bitmap photo = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // A fixed name: both tests write the same file, and the content address is built from that
        // name.
        File file = new File(app.getFilesDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added to the JPEG already written and saved back into the same
        // file.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private Bitmap load(String url) throws Exception {
        // The init runs per request here, not in setUp.
        new ImageManagerInit().asyncInit(app);

        // A one-element array lets the anonymous listener hand its result out to this method's
        // wait.
        final ImageResult[] heard = new ImageResult[1];
        assertNotNull(ImageDownloader.getInstance().createRequest(url, -1, new DownloadListener2() {
            @Override
            public void onDownloadStarted(BaseImageRequest request) {
            }

            @Override
            public void onDownloadProgress(BaseImageRequest request, int loaded, int total) {
            }

            @Override
            public void onDownloadSucceed(BaseImageRequest request, ImageResult result) {
                heard[0] = result;
            }

            @Override
            public void onDownloadFailed(BaseImageRequest request, ImageResult result) {
                // A failure stores its result too, so the wait ends either way and the assertion
                // below reports the failure's code instead of timing out.
                heard[0] = result;
            }

            @Override
            public void onDownloadCanceled(BaseImageRequest request) {
            }
        }));
        // Waits until either callback has stored a result.
        AppStart.idleUntil(() -> heard[0] != null);

        Bitmap shown = heard[0].getBitmap();
        assertNotNull("failed with " + heard[0].getCode(), shown);
        return shown;
    }
}
