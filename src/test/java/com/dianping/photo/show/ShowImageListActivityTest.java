/*
 * Opens the picture list through its deep link with three pictures on the local server, starting
 * at the last one in editable mode, deletes that page through its confirm dialog, and then checks
 * what finish hands back. tearDown turns the network mock and debug mode off, stops the server and
 * signs out.
 */
package com.dianping.photo.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen picture list the web pages' showImageList and previewImage bridges open
 * (jla://showimagelist with the url and name arrays, index and editable): it opens at the index,
 * and in editable mode deletes the page shown and hands the deleted names back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImageListActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void deletesThePageShownAndHandsTheNamesBack() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));
        // The two arrays run in step: index 2 is c.jpg and name c, which is why deleting the page
        // shown returns c.
        intent.putExtra("url", new String[]{server.baseUrl() + "/a.jpg", server.baseUrl() + "/b.jpg", server.baseUrl() + "/c.jpg"});
        intent.putExtra("name", new String[]{"a", "b", "c"});
        // index counts from 0, so 2 opens the third page and the title reads 3/3.
        intent.putExtra("index", 2);
        intent.putExtra("editable", true);
        // Resolving the intent checks that the manifest maps this deep link to the screen, which
        // buildActivity alone does not, since it builds the named class directly.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShowImageListActivity.class.getName(), screen.activityInfo.name);
        ShowImageListActivity list = Robolectric.buildActivity(ShowImageListActivity.class, intent).setup().get();
        assertEquals("3/3", list.getTitle().toString());

        list.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs after the dialog's click, so the main looper is idled before the title
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the last page went, so the one before it shows
        assertEquals("2/2", list.getTitle().toString());
        // Deleting leaves the screen open; the result is read only after finish.
        assertFalse(list.isFinishing());

        list.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Only the names deleted come back, one entry for the one delete, not the names left.
        ArrayList<String> deleted = shadowOf(list).getResultIntent().getStringArrayListExtra("name");
        assertEquals(1, deleted.size());
        assertEquals("c", deleted.get(0));
        assertTrue(list.isFinishing());
    }
}
