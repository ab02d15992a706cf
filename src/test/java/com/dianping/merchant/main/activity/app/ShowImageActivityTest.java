package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;

/**
 * The full-screen picture the web pages' showPhoto/showImage bridges open (dpmer://showimage with
 * the extras name, url and editable): a local file given by name shows in the zoomable view.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void showsTheNamedFile() throws Exception {
        File file = folder.newFile("photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://showimage"));
        intent.putExtra("name", file.getAbsolutePath());
        intent.putExtra("url", "");
        intent.putExtra("editable", true);
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShowImageActivity.class.getName(), screen.activityInfo.name);

        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        final PhotoView photo = (PhotoView) activity.findViewById(R.id.iv_photo);
        // the loader's placeholder may show first; the file's own picture is 64 wide
        AppStart.idleUntil(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 64);
        assertEquals(48, photo.getDrawable().getIntrinsicHeight());
    }
}
