/*
 * Runs the album picker against a media store provider that answers with one album of two PNG
 * files written at set-up, a 200 pixel square and a 50 pixel square. open resolves the picker's
 * deep link, builds it and waits until the grid holds three tiles, the camera tile at 0 and the
 * two pictures after it; tap clicks a tile and runs the main looper. The tests cover picking, the
 * too-small and limit toasts, the camera tile, an album switch loaded off the main thread, and the
 * edit screen's rename, unselect and rotation.
 */
package com.dianping.photo.picker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.photo.ShopImageData;
import com.dianping.standin.MediaStoreStandIn;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.jla.photo.R;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album picker web pages open (dpmer://uploadphotogalleryalbumpicture?MaxNum=N, the Zeus
 * uploadImage and Efte takePhoto bridges): the albums come from the media store, a tap picks a
 * picture (or takes one with the camera), and the picked pictures go back as arrayPhotos.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoGalleryAlbumPictureActivityTest {

    /**
     * Holds the two PNG files; JUnit deletes the folder and its files after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MerchantApiServer server;
    /**
     * Static because AlbumStore is built by Robolectric, not by the test, and reads the paths from
     * here; setUp sets them before the provider is registered.
     */
    static String big;
    static String small;

    /** The media store as the picker queries it: one "Camera" album holding the two pictures. */
    public static class AlbumStore extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The album query is told apart from the picture query by its projection having four
            // columns; its one row names bucket 7 and the album Camera, with big and 2 in the
            // other two columns.
            if (projection.length == 4) {
                cursor.addRow(new Object[]{7, big, 2, "Camera"});
            } else if ("bucket_id=7".equals(selection)) {
                // big then small, so the grid shows big at position 1 and small at position 2,
                // after the camera tile at 0.
                cursor.addRow(new Object[]{big, 1});
                cursor.addRow(new Object[]{small, 2});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // small is the picture the too-small toast is expected for; big passes the picker's size
        // check.
        big = picture("big.png", 200);
        small = picture("small.png", 50);
        // Registered under the media store authority, so the picker's queries reach AlbumStore
        // instead of an empty store.
        Robolectric.setupContentProvider(AlbumStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    private String picture(String name, int side) throws Exception {
        File file = folder.newFile(name);
        // A black square of the given side, written as a real PNG so the picker can read its size
        // from the file.
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    private UploadPhotoGalleryAlbumPictureActivity open(int maxNum) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://uploadphotogalleryalbumpicture?MaxNum=" + maxNum));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(UploadPhotoGalleryAlbumPictureActivity.class.getName(), screen.activityInfo.name);
        UploadPhotoGalleryAlbumPictureActivity picker =
                Robolectric.buildActivity(UploadPhotoGalleryAlbumPictureActivity.class, intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // The albums load off the main thread; a count of three means the camera tile and both
        // pictures are in.
        AppStart.idleUntil(() -> grid.getAdapter().getCount() == 3);
        return picker;
    }

    private static void tap(UploadPhotoGalleryAlbumPictureActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // getView builds the tile with no recycled view; performItemClick then fires the grid's
        // item listener for that position, and idling the main looper runs whatever the click
        // posted.
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAlbumPicturesAndHandsThemBack() throws Exception {
        UploadPhotoGalleryAlbumPictureActivity picker = open(2);
        // Position 2 is small: it is refused with the too-small toast and not picked, so only big
        // comes back on submit.
        tap(picker, 2);
        assertEquals("图片尺寸太小，请重新选择", ShadowToast.getTextOfLatestToast());
        tap(picker, 1);
        picker.findViewById(R.id.submit).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ShopImageData> photos = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("arrayPhotos");
        assertEquals(1, photos.size());
        assertEquals(big, photos.get(0).oriPath);
    }

    @Test
    public void cameraTileTakesAPhotoAndHandsItBack() throws Exception {
        UploadPhotoGalleryAlbumPictureActivity picker = open(2);
        tap(picker, 0);
        // The camera tile starts an image capture for a result, with the file to write named in
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera's result carries no data intent; the picker is expected to hand back the
        // EXTRA_OUTPUT path it gave the camera and finish.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ArrayList<ShopImageData> photos = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("arrayPhotos");
        assertEquals(1, photos.size());
        assertEquals(output.getPath(), photos.get(0).oriPath);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void limitStopsTheNextPick() throws Exception {
        // With MaxNum 1, big is picked first; the camera tap that follows is refused with the
        // limit toast and no capture is started.
        UploadPhotoGalleryAlbumPictureActivity picker = open(1);
        tap(picker, 1);
        tap(picker, 0);
        assertEquals("最多可以选择 1 张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }

    @Test
    public void anAlbumSwitchReachesTheGridOnlyOnTheMainThread() throws Exception {
        UploadPhotoGalleryAlbumPictureActivity picker = open(2);
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // Threads alive before the switch; every thread seen after it that is not in this set is
        // taken as a loader and joined, up to five seconds each.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // Album 8 matches no AlbumStore selection, so it loads empty; once shown the grid holds
        // only the camera tile.
        picker.updatePictureGallery(8);
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(loader)) {
                loader.join(5000);
            }
        }
        // the empty album is read, but the grid keeps what it shows until the main thread runs
        assertEquals(3, grid.getAdapter().getCount());
        // Only now, with the main looper run, does the grid change, from 3 tiles to 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void editScreenRenamesAndUnselectsBeforeUpload() throws Exception {
        UploadPhotoGalleryAlbumPictureActivity picker = open(2);
        tap(picker, 1);
        picker.findViewById(R.id.edit).performClick();
        // The edit button starts the edit screen for a result through its jla deep link; the test
        // builds that screen itself from the started intent.
        ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("jla://photouploadedit", edit.intent.getDataString());
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(edit.intent, 0);
        assertEquals(UploadPhotoEditActivity.class.getName(), screen.activityInfo.name);

        // new Intent(edit.intent) gives the editor its own copy, and edit.intent is left as it was
        // for receiveResult below.
        UploadPhotoEditActivity editor = Robolectric.buildActivity(UploadPhotoEditActivity.class, new Intent(edit.intent)).setup().get();
        assertEquals("1/1", ((TextView) editor.findViewById(android.R.id.title)).getText().toString());
        editor.findViewById(R.id.btn_edit).performClick();
        AlertDialog naming = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(naming).getView();
        name.setText("招牌菜");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // select turns the picture's pick off, so it comes back with isSeleted 0.
        editor.findViewById(R.id.select).performClick();
        // The title bar's right button ends the editor with RESULT_OK and the edited list under
        // photopageList.
        editor.findViewById(R.id.right_title_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent edited = shadowOf(editor).getResultIntent();
        ArrayList<ShopImageData> photos = edited.getParcelableArrayListExtra("photopageList");
        assertEquals("招牌菜", photos.get(0).photoName);
        assertEquals(0, photos.get(0).isSeleted);

        // back in the picker the photo is no longer picked
        shadowOf(picker).receiveResult(edit.intent, Activity.RESULT_OK, edited);
        // With the only picked photo turned off, submit has nothing to send and shows the
        // none-picked toast.
        picker.findViewById(R.id.submit).performClick();
        assertEquals("还未选中图片喔", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editScreenKeepsThePhotoShownAndTheConfirmAcrossARotation() throws Exception {
        ArrayList<ShopImageData> photos = new ArrayList<>();
        for (String name : new String[]{"门头", "大堂", "包间"}) {
            ShopImageData photo = new ShopImageData();
            photo.oriPath = big;
            photo.photoName = name;
            photos.add(photo);
        }
        // type upload with a pageList of three local photos, all the same file; only their names
        // differ, so the name shown tells which page is up.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://photouploadedit"))
                .putExtra("position", 0).putExtra("pageList", photos).putExtra("type", "upload");
        ActivityController<UploadPhotoEditActivity> screen = Robolectric.buildActivity(UploadPhotoEditActivity.class, intent).setup();
        // The third page is chosen before recreate; the rebuilt screen must still show page index
        // 2, the title 3/3 and the name 包间.
        screen.get().viewPager().setCurrentItem(2);
        UploadPhotoEditActivity editor = screen.recreate().get();

        assertEquals(2, editor.viewPager().getCurrentItem());
        assertEquals("3/3", ((TextView) editor.findViewById(android.R.id.title)).getText().toString());
        assertEquals("包间", ((TextView) editor.findViewById(R.id.dishName)).getText().toString());
        // The confirm still ends the rebuilt screen with RESULT_OK.
        editor.findViewById(R.id.right_title_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
