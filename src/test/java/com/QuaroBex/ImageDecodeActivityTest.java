package com.QuaroBex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.R;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR decode test screen: tapping the picture decodes the code in it and opens what it holds,
 * a web address in the app's web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDecodeActivityTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aPicturesCodeOpensItsAddressInTheWebScreen() throws Exception {
        ImageDecodeActivity screen = Robolectric.buildActivity(ImageDecodeActivity.class).setup().get();
        // The 200×200 matrix matches the bitmap below, so each module maps to exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode("https://m.example.com/deal?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Copying the matrix pixel by pixel gives the screen an ordinary bitmap to decode:
                // black where a module is set and white elsewhere.
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ImageView code = (ImageView) screen.findViewById(R.id.qrcode);
        code.setImageBitmap(picture);
        code.performClick();

        // The decode and the launch do not happen within the click, so the test idles until an
        // intent is queued. Peeking leaves that intent in place for getNextStartedActivity to
        // take.
        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://web"), opened.getData());
        assertEquals("https://m.example.com/deal?id=7", opened.getStringExtra("url"));
    }
}
