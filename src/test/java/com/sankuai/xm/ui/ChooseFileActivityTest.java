/*
 * Drives the file-choosing activity over Robolectric's external storage, which setUp marks as
 * mounted and tearDown restores. Each test lays out files and folders under the storage root,
 * builds the activity, and reads its list by making a fresh row for every adapter position and
 * taking its text1. Taps go through performItemClick on the row whose text matches, and the last
 * tap is expected to finish the activity with the file's absolute path in the result.
 */
package com.sankuai.xm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat kit's file chooser: it lists what the storage holds (folders only when a file is in
 * them), goes into a folder on a tap, and hands the tapped file's path back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileActivityTest {
    /**
     * The storage state from before the test, put back in tearDown so other tests see it
     * unchanged.
     */
    private String state;

    @Before
    public void setUp() {
        state = Environment.getExternalStorageState();
        // Marks storage as mounted, so the activity finds storage to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        ShadowEnvironment.setExternalStorageState(state);
    }

    @Test
    public void aTappedFolderOpensAndATappedFileIsHandedBack() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File bill = new File(root, "bills/2026/11.pdf");
        bill.getParentFile().mkdirs();
        // The file has to exist: its folder is listed only because of it.
        new FileOutputStream(bill).close();
        new File(root, "note.txt").createNewFile();
        new File(root, "empty").mkdirs();

        // setup runs the activity through create, start and resume, so the list is already filled.
        Activity screen = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_choose_file);
        // (the app keeps its own folders there too)
        Set<String> shown = names(list);
        // Folders are shown with a trailing slash and files with their name alone.
        assertTrue(shown.contains("bills/") && shown.contains("note.txt"));
        assertTrue(!shown.contains("empty/"));

        tap(list, "bills/");
        // The folder holds nothing but one subfolder, so the set contains exactly that folder's
        // name.
        assertEquals(java.util.Collections.singleton("2026/"), names(list));
        tap(list, "2026/");
        tap(list, "11.pdf");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The path extra must be the chosen file's absolute path.
        assertEquals(bill.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aFolderIsListedWhenItsFileSitsAmongEmptyFolders() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // empty folders made before and after the file, so one of them is listed first
        for (int i = 0; i < 16; i++) {
            new File(docs, "empty" + i).mkdirs();
            if (i == 7) {
                new File(docs, "menu.pdf").createNewFile();
            }
        }

        Activity screen = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        assertTrue(names((ListView) screen.findViewById(R.id.list_choose_file)).contains("docs/"));
    }

    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes a new row each time; a set ignores order and merges
            // repeated names.
            names.add(text(adapter.getView(i, null, list)));
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(text(row))) {
                // Both the position and the id passed for the click are the adapter index.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row shows the name, rather than doing nothing.
        throw new AssertionError("no row " + name);
    }

    private static String text(View row) {
        return ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
