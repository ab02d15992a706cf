/*
 * Exercises both paths of the PermissionCheckHelper singleton. If the app holds the permission,
 * requestPermission calls back at once with the request code and a granted result, and starts
 * nothing. If permissions are missing, it starts its own PermissionActivity, stays pending, and
 * reports only after that activity receives the system's result; it then finishes the activity and
 * clears the pending state. Permission state lives on the shadow application, so tearDown revokes
 * both permissions. Answer records the last callback.
 */
package com.dianping.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The permission helper answers at once for permissions the app holds, and asks the user through
 * its own screen for the others, reporting each permission's answer to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckHelperTest {

    /**
     * Robolectric's application; its shadow holds the permission grants the helper sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Denies both permissions after each test, so a grant made in one test cannot turn the
        // other test's request into an immediate answer.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aHeldPermissionIsAnsweredAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        PermissionCheckHelper.instance().requestPermission(caller, 3, new String[]{Manifest.permission.CAMERA},
                new String[]{"扫码需要相机"}, answer);
        assertEquals(3, answer.requestCode);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answer.results);
        // No activity is started when every requested permission is already held.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void aMissingPermissionIsAskedAndEachAnswerReported() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionCheckHelper.instance().requestPermission(caller, 9, asked, new String[]{"扫码需要相机", "语音需要麦克风"}, answer);
        // Nothing is reported yet: results stays null until the user answers.
        assertNull(answer.results);
        // The helper reports pending while its question is open.
        assertTrue(PermissionCheckHelper.instance().isPending());

        Intent ask = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionCheckHelper.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionCheckHelper.PermissionActivity screen =
                Robolectric.buildActivity(PermissionCheckHelper.PermissionActivity.class, ask).setup().get();

        // the user allows the camera and refuses the microphone
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the result to the screen as the system would; the camera was granted on the
        // application first, so its state agrees with the granted entry.
        screen.onRequestPermissionsResult(9, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(9, answer.requestCode);
        // The permissions come back in the order asked, so each one pairs with its result by
        // index.
        assertArrayEquals(asked, answer.permissions);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, answer.results);
        assertTrue(screen.isFinishing());
        // Pending is cleared once the answer has been delivered.
        assertFalse(PermissionCheckHelper.instance().isPending());
    }

    /**
     * Captures the last callback's arguments; the fields start as 0 and null, which is how the
     * tests tell that no answer has come.
     */
    private static class Answer implements PermissionCheckHelper.PermissionCallbackListener {
        int requestCode;
        String[] permissions;
        int[] results;

        @Override
        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.results = grantResults;
        }
    }
}
