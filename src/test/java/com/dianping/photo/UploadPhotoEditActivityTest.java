/*
 * Runs the photo edit screen against a local merchant API server whose shop-picture answers hold
 * one album of three pictures, so the screen's server calls land in that list and the test can
 * watch it change. Each test opens the screen at picture 12, then drives the rename and delete
 * dialogs and waits on the album list until the server has taken the change. tearDown turns the
 * network mock and debug mode off, stops the server and signs out.
 */
package com.dianping.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ShopPictureAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo edit screen the web pages' editPhoto bridge opens (dpmer://photopreviewedit with
 * type "edit", picId, albumId, albumType and shopId): it loads the picture's album from the
 * server, opens at that picture, and sends renames and deletes to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoEditActivityTest {

    private MerchantApiServer server;
    /**
     * The server's own list for album(1001, 7), matching the intent's shopId and albumId: the
     * screen's renames and deletes change it, and the tests poll it.
     */
    private List<ShopPictureAnswers.Picture> album;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        album = server.<ShopPictureAnswers>answers(ShopPictureAnswers.class).album(1001, 7);
        // Picture 12 is added second, so a screen opened at picId 12 shows 2/3 with the name 大堂.
        album.add(new ShopPictureAnswers.Picture(11, server.baseUrl() + "/pic/11.jpg", "门头"));
        album.add(new ShopPictureAnswers.Picture(12, server.baseUrl() + "/pic/12.jpg", "大堂"));
        album.add(new ShopPictureAnswers.Picture(13, server.baseUrl() + "/pic/13.jpg", "包间"));
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    /**
     * Presses the positive button of the newest dialog and then runs the main looper, so the work
     * the click posts has run before the caller starts waiting on the server.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent editIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://photopreviewedit"));
        // position is 0, yet the tests expect the screen to open at the second picture (2/3), the
        // one whose id matches picId.
        intent.putExtra("position", 0);
        intent.putExtra("isRotate", false);
        intent.putExtra("picId", 12);
        intent.putExtra("albumType", 1);
        intent.putExtra("albumId", 7);
        intent.putExtra("shopId", 1001);
        intent.putExtra("type", "edit");
        return intent;
    }

    @Test
    public void loadsTheAlbumThenRenamesAndDeletesOnTheServer() throws Exception {
        Intent intent = editIntent();
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(UploadPhotoEditActivity.class.getName(), screen.activityInfo.name);
        final UploadPhotoEditActivity editor = Robolectric.buildActivity(UploadPhotoEditActivity.class, intent).setup().get();
        final TextView title = (TextView) editor.findViewById(android.R.id.title);
        // The title only reads 2/3 once the album has come back from the server, so the test waits
        // on it instead of asserting at once.
        AppStart.idleUntil(() -> "2/3".equals(title.getText().toString()));
        assertEquals("大堂", ((TextView) editor.findViewById(R.id.dishName)).getText().toString());

        editor.findViewById(R.id.btn_edit).performClick();
        EditText name = (EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        name.setText("宴会厅");
        confirm();
        // Album index 1 is picture 12; the wait ends when the server has stored the new title.
        AppStart.idleUntil(() -> "宴会厅".equals(album.get(1).title));

        editor.findViewById(R.id.btn_delete).performClick();
        confirm();
        // After the delete the album holds 11 and 13; the screen moves to 13, now the second of
        // two, so the title reads 2/2 and the name 包间.
        AppStart.idleUntil(() -> album.size() == 2);
        assertEquals("2/2", title.getText().toString());
        assertEquals("包间", ((TextView) editor.findViewById(R.id.dishName)).getText().toString());
    }

    @Test
    public void aRenameAfterTheScreenIsRecreatedReachesTheServer() throws Exception {
        ActivityController<UploadPhotoEditActivity> screen = Robolectric.buildActivity(UploadPhotoEditActivity.class, editIntent()).setup();
        AppStart.idleUntil(() -> "2/3".equals(((TextView) screen.get().findViewById(android.R.id.title)).getText().toString()));
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does; the rename below must work on the rebuilt screen.
        UploadPhotoEditActivity editor = screen.recreate().get();

        editor.findViewById(R.id.btn_edit).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("宴会厅");
        confirm();
        // The wait is on the album's first entry, picture 11, after the rebuilt screen's rename.
        AppStart.idleUntil(() -> "宴会厅".equals(album.get(0).title));
    }
}
