/*
 * Before each test the app starts, a local merchant API server is run as the app's mock backend,
 * and the account service is given its demo account; each test then drives one recording screen
 * through Robolectric. tearDown switches the network mock and debug flag off, stops the server,
 * logs out, clears the recording flag and resets the shadow media retriever, so the next test
 * starts clean. The helper screenOf resolves a deep link through the package manager, so each test
 * also proves the URI maps to the expected activity. Consent requests and service starts are seen
 * through ShadowActivity rather than real system dialogs.
 */
package com.dianping.screenrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.screenrecord.activity.GlobalDialogActivity;
import com.dianping.screenrecord.activity.RecordActivity;
import com.dianping.screenrecord.activity.UploadViedioActivity;
import com.dianping.screenrecord.service.RecordService;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.VideoUploadAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen recording for feedback: the floating button's dialog (dpmer://recordglobaldialog) opens
 * dpmer://record, which asks for screen-capture consent and hands it to RecordService.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // The account service gets the demo account's shop, its shop account and a session opened
        // on the server, so requests the screens make go out as that signed-in account.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // setRecording is called statically, so the flag outlives this test instance; clearing it
        // keeps the next test from starting with it on.
        RecordUtils.setRecording(false);
        // Frames added with addFrame stay registered until reset, which would give the no-cover
        // test a frame it must not have.
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * Fails with the URI as its message when nothing resolves; Class.forName loads the resolved
     * activity by name so it can be compared with the expected class.
     */
    private static Class<?> screenOf(Intent intent) throws ClassNotFoundException {
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(intent.getDataString(), screen);
        return Class.forName(screen.activityInfo.name);
    }

    @Test
    public void recordFeedbackAsksConsentAndStartsTheRecorder() throws Exception {
        // Set first so that the assertion after the dialog shows proves the dialog cleared it.
        RecordUtils.setRecording(true);
        Intent dialogIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://recordglobaldialog"));
        assertEquals(GlobalDialogActivity.class, screenOf(dialogIntent));
        GlobalDialogActivity dialogScreen = Robolectric.buildActivity(GlobalDialogActivity.class, dialogIntent).setup().get();
        // the dialog switches feedback off as soon as it shows
        assertFalse(RecordUtils.getRecording());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.record_feedback).performClick();
        // The click finishes the dialog screen and starts the next activity from the application,
        // which is read below.
        assertTrue(dialogScreen.isFinishing());

        Intent recordIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("dpmer://record", recordIntent.getDataString());
        assertEquals(RecordActivity.class, screenOf(recordIntent));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup().get();
        // RecordActivity asks for consent with a start-for-result as soon as it is set up; the
        // intent it built is only passed back below.
        ShadowActivity.IntentForResult consent = shadowOf(record).getNextStartedActivityForResult();
        assertNotNull(consent);

        // The action string is only a marker, so the service's resultData can be shown to be this
        // same intent.
        Intent granted = new Intent("granted");
        shadowOf(record).receiveResult(consent.intent, Activity.RESULT_OK, granted);
        Intent service = shadowOf(record).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultCode", 0));
        assertEquals("granted", ((Intent) service.getParcelableExtra("resultData")).getAction());
        // Width and dpi must match RecordUtils' display metrics, so the service records at the
        // screen's size and density.
        assertEquals(RecordUtils.getDisplayMetrics().widthPixels, service.getIntExtra("width", 0));
        assertEquals(RecordUtils.getDisplayMetrics().densityDpi, service.getIntExtra("dpi", 0));
        assertTrue(record.isFinishing());
    }

    @Test
    public void refusedConsentStartsNoRecorder() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://record"))).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(record).getNextStartedActivityForResult();
        // A cancelled result with no data must start no service, show the cancel toast and finish
        // the screen.
        shadowOf(record).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(record).getNextStartedService());
        assertEquals("您已取消了录屏！", ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
    }

    @Test
    public void stopRecordParamOnlyFinishes() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://record?stopRecord=true"))).setup().get();
        // With stopRecord=true the activity finishes during setup without asking for consent.
        assertNull(shadowOf(record).getNextStartedActivityForResult());
        assertTrue(record.isFinishing());
    }

    @Test
    public void uploadAsksASignatureThenTellsTheCloudFailed() throws Exception {
        // A 1024-byte file of zeros is enough for the screen to find a video at its cache path;
        // addFrame then gives the shadow retriever a 32x32 frame at time 0 to save as the cover.
        File video = new File(RecordUtils.getCachePath() + "MerchantFeekBack.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://uploadrecord"));
        assertEquals(UploadViedioActivity.class, screenOf(intent));
        UploadViedioActivity upload = Robolectric.buildActivity(UploadViedioActivity.class, intent).setup().get();

        upload.findViewById(R.id.upload_video).performClick();
        // The answers are fetched right after the click, but read only after idleUntil, once the
        // failure toast shows that the upload has ended.
        final VideoUploadAnswers answers = server.answers(VideoUploadAnswers.class);
        AppStart.idleUntil(() -> "视频上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // the signature went to the signed-in account; the video cloud is out of reach here
        assertEquals(1, answers.signatures.size());
        assertTrue(answers.signatures.get(0).startsWith("5001:"));
        assertTrue(answers.uploads.isEmpty());
        // The saved cover must be non-empty, which shows the frame added above was written out.
        assertTrue(new File(RecordUtils.getCachePath() + "cover.jpg").length() > 0);
    }

    @Test
    public void uploadWithNoCoverFrameClosesItsProgressAndTellsItFailed() throws Exception {
        File video = new File(RecordUtils.getCachePath() + "MerchantFeekBack.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // the retriever holds no frame of this video, so there is no cover to save
        UploadViedioActivity upload = Robolectric.buildActivity(UploadViedioActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://uploadrecord"))).setup().get();

        upload.findViewById(R.id.upload_video).performClick();
        // The latest dialog right after the click is taken as the progress dialog; it must be
        // hidden again once the failure toast shows.
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppStart.idleUntil(() -> "视频上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // No signature request reaches the server when there is no cover.
        assertTrue(server.<VideoUploadAnswers>answers(VideoUploadAnswers.class).signatures.isEmpty());
    }
}
