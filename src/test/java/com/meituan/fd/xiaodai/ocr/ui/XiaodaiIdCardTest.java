package com.meituan.fd.xiaodai.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.XiaodaiAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.fd.xiaodai.adapter.BasicAdapter;
import com.meituan.fd.xiaodai.adapter.jla.JLAAnalysis;
import com.meituan.fd.xiaodai.adapter.jla.JLAKNB;
import com.meituan.fd.xiaodai.adapter.jla.JLAService;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.ui.DialogActivity;
import com.meituan.fd.xiaodai.jla.XDComponent;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The loan's ID-card step as the capture screen hands it on once both sides are shot: the preview
 * sends both photos to the loan server's stand-in and asks it to read the portrait side; the
 * stand-in has no text recognition, so the page asks for the card to be shot again.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaodaiIdCardTest {
    private MerchantApiServer server;
    private ActivityController<CapturePreviewActivity> opened;

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        server.answers(XiaodaiAnswers.class);
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.getInstance().init(app);
        ApiClient.getInstance().setCurrentUrl(server.baseUrl());
        XDComponent.init(app);
        // The component's host-switch interceptor swaps the scheme and host alone, which would
        // double the stand-in's port: its service is set again without it, on the same host.
        ApiClient client = ApiClient.getInstance();
        // The theme is the one the component init left on the client, so only the network service
        // changes.
        client.setAdapter(new BasicAdapter(client.getThemeConfig(), new JLAService(client.getHost(), new ArrayList<>()),
                new JLAAnalysis(app), new JLAKNB()));
    }

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        // The OCR record is a singleton, and it is cleared so that photo paths do not carry into
        // other tests.
        OcrRecordManager.getInstance().getRecord().clear();
        ApiClient.getInstance().setAdapter(null);
        server.stop();
    }

    /**
     * This writes a 64 by 40 bitmap filled with one colour as a JPEG at quality 90 into the cache
     * directory and returns its path. Each test photo gets its own name and colour, so the two
     * files differ.
     */
    private static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void bothSidesAreSentAndAnUnreadCardIsToBeShotAgain() throws Exception {
        String portrait = photo("portrait.jpg", Color.LTGRAY);
        String emblem = photo("emblem.jpg", Color.RED);
        // This bare activity only receives the start request, in place of the capture screen.
        FragmentActivity capture = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CapturePreviewActivity.startActivityForResult(capture, 3, emblem, CapturePreviewActivity.IDCARD_TYPE, portrait, emblem);
        // The preview intent is read back from the starter's shadow and built as a real activity.
        Intent preview = shadowOf(capture).getNextStartedActivity();
        opened = Robolectric.buildActivity(CapturePreviewActivity.class, preview).setup();
        CapturePreviewActivity screen = opened.get();

        screen.findViewById(R.id.txt_confirm).performClick();
        // The wait ends once the preview starts anything, because the dialog is its only outcome
        // here.
        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("无法识别您的身份证,请重新拍摄", dialog.getStringExtra("message"));
        // One upload per card side is expected.
        assertEquals(2, server.hits("/api/v1/common/upload"));
        // One OCR confirm request is expected.
        assertEquals(1, server.hits("/api/v1/user/realname/idcard-ocr/confirm"));
        assertEquals("重新拍摄", dialog.getStringExtra("okStr"));
        // The record's back-photo path must hold the portrait file's path.
        assertEquals(portrait, OcrRecordManager.getInstance().getRecord().localFdIdCardBackPhotoPath);
    }
}
