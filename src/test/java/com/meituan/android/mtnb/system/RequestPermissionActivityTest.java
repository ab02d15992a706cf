/*
 * Opens RequestPermissionActivity with a contacts listener stored in ObjectHolder and the value
 * put returns passed as the REQUEST_CONTACTS extra, then answers the permission request the screen
 * made. open makes the listener a list's add method, so each result the screen reports lands in
 * the list in order. Both tests feed onRequestPermissionsResult the request's own code and
 * permissions, then check what the list holds and that the screen is finishing.
 */
package com.meituan.android.mtnb.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meituan.android.mtnb.ObjectHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge's contacts permission screen, started with the key its listener is kept under: it asks
 * for the contacts permissions, tells the listener whether all were granted, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    private RequestPermissionActivity open(List<Boolean> told) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.REQUEST_CONTACTS, ObjectHolder.put((ContactsPermissionListener) told::add));
        // setup takes the activity through create, start and resume, so the permission request has
        // been made by the time it returns.
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
    }

    @Test
    public void asksForTheContactsAndTellsTheListenerTheyWereGranted() {
        List<Boolean> told = new ArrayList<>();
        RequestPermissionActivity screen = open(told);
        // The shadow records the last requestPermissions call, giving its code and permission
        // names.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Write contacts comes first, then read contacts.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Exactly one report, true, for two grants.
        assertEquals(List.of(true), told);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneRefusalIsToldAsNotGranted() {
        List<Boolean> told = new ArrayList<>();
        RequestPermissionActivity screen = open(told);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();

        // A single denial among two is enough for the listener to hear false.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), told);
        // The screen closes whether or not every permission was granted.
        assertTrue(screen.isFinishing());
    }
}
