package com.dianping.bizcomponent.photoselect.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.dianping.bizcomponent.photoselect.bean.PicassoPhotoInfo;
import com.dianping.bizcomponent.photoselect.bean.UIOptions;
import com.dianping.bizcomponent.photoselect.ui.PhotoSelectActivity;
import com.dianping.bizcomponent.photoselect.ui.PhotoSelectFragment;
import com.dianping.dppos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page asks for photos the way the "modulePickPhoto" bridge does: the picker opens by its
 * address, and leaving it reports "nothing chosen" to the page once.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {

    @Test
    public void pickerOpensByItsAddressAndReportsACancelOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback call appends to these lists, so their size is what proves the cancel is
        // reported once.
        final List<Boolean> results = new ArrayList<Boolean>();
        final List<List<PicassoPhotoInfo>> photos = new ArrayList<List<PicassoPhotoInfo>>();
        PhotoSelectManager.getInstance().launch(page, new UIOptions(), new SelectCallback() {
            @Override
            public void onPhotosSelected(List<PicassoPhotoInfo> infoList, boolean success) {
                results.add(success);
                photos.add(infoList);
            }
        });

        Intent started = shadowOf(page).getNextStartedActivity();
        // Resolving the recorded intent through the package manager proves the manifest maps this
        // address to PhotoSelectActivity.
        assertEquals("bizcomponent://selectphoto", started.getDataString());
        assertEquals(PhotoSelectActivity.class.getName(),
                page.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, started).setup().get();
        // Drains posted work so the picker's fragment is in place before the back button is
        // clicked.
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.back_btn).performClick();
        // The second click checks that a repeated back does not report a second time.
        picker.findViewById(R.id.back_btn).performClick();

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        // A cancel delivers null photos rather than an empty list.
        assertNull(photos.get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void refusedStorageReportsACancel() {
        // Denied up front. The fragment's permission result is then delivered by hand with its own
        // request code, since Robolectric shows no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> results = new ArrayList<Boolean>();
        PhotoSelectManager.getInstance().launch(page, new UIOptions(), new SelectCallback() {
            @Override
            public void onPhotosSelected(List<PicassoPhotoInfo> infoList, boolean success) {
                results.add(success);
            }
        });
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The picker's fragment sits in the R.id.root container.
        Fragment fragment = picker.getSupportFragmentManager().findFragmentById(R.id.root);
        assertTrue(fragment instanceof PhotoSelectFragment);
        fragment.onRequestPermissionsResult(PhotoSelectFragment.REQUEST_PERMISSION_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void turningThePickerKeepsASinglePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty callback, because only the fragment count matters here.
        PhotoSelectManager.getInstance().launch(page, new UIOptions(), new SelectCallback() {
            @Override
            public void onPhotosSelected(List<PicassoPhotoInfo> infoList, boolean success) {
            }
        });
        ActivityController<PhotoSelectActivity> picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        // Runs the full destroy and create cycle with saved state. A restored fragment plus a
        // newly added one would count as 2.
        picker.recreate();
        ShadowLooper.idleMainLooper();

        int pickers = 0;
        for (Fragment fragment : picker.get().getSupportFragmentManager().getFragments()) {
            // Counts only PhotoSelectFragment instances and ignores any other fragments the
            // manager holds.
            pickers += fragment instanceof PhotoSelectFragment ? 1 : 0;
        }
        assertEquals(1, pickers);
    }
}
