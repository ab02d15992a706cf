/*
 * Lets the user pick device photos, or take a new one, and returns the paths to the caller.
 * onCreate queries the media store newest first, fills the GridPhotoView and preselects the paths
 * passed in "selectedphotos". It wires three listeners: selection changes refresh the done button,
 * the camera tile starts the camera, and the done button returns the grid's selection. A photo
 * taken with the camera is added to the current selection and returned at once. Both ways out end
 * in finishWith, which sets RESULT_OK with a "selectedPhotos" list.
 */
package com.dianping.photo.picker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dianping.base.app.NovaActivity;
import com.dianping.dppos.R;
import com.dianping.photo.util.PhotoPickerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Photo picker: the device's photos (the mime types PhotoPickerHelper selects) newest first in a
 * GridPhotoView, at most "MaxNum" of them chosen, plus a camera tile. Returns the chosen paths
 * as "selectedPhotos".
 */
public class SelectPhotoActivity extends NovaActivity {
    /**
     * The same code is matched in onActivityResult to recognise the camera's answer.
     */
    private static final int REQUEST_CAMERA = 3023;

    private GridPhotoView gridPhotoView;
    private Button doneButton;
    /**
     * This is the file the camera is asked to write. Each takePhoto sets it, and it is checked
     * when the result returns.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_select_photo_layout);
        gridPhotoView = (GridPhotoView) findViewById(R.id.ugc_select_photo_grid);
        doneButton = (Button) findViewById(R.id.ugc_select_photo_done);

        // MaxNum defaults to 9, and zero or a negative value also becomes 9. Mode 1 is chosen only
        // when exactly one photo may be picked; MaxNum 0 gives a limit of 9 in mode 0.
        int maxNum = getIntent().getIntExtra("MaxNum", 9);
        gridPhotoView.setMaxSelectedCount(maxNum > 0 ? maxNum : 9);
        gridPhotoView.setSelectionMode(maxNum == 1 ? 1 : 0);
        ArrayList<String> photos = queryPhotos();
        HashMap<String, Integer> photoIndexMap = new HashMap<>();
        for (String path : photos) {
            // no width of its own: the grid's item size applies
            photoIndexMap.put(path, 0);
        }
        gridPhotoView.updatePhotos(photos, photoIndexMap);
        // The preselection arrives as a String array, not a list.
        String[] selected = getIntent().getStringArrayExtra("selectedphotos");
        if (selected != null) {
            // Arrays.asList is fixed-size, so it is copied into a growable list before the grid
            // gets it.
            gridPhotoView.setSelectedPhotos(new ArrayList<>(Arrays.asList(selected)));
        }
        gridPhotoView.setSelectChangedListener(new GridPhotoView.SelectChangedListener() {
            @Override
            public void onSelectChanged(int index, boolean isSelected, ArrayList<String> selectedPhotos) {
                updateDoneButton();
            }
        });
        gridPhotoView.setCameraClickListener(new GridPhotoView.CameraClickListener() {
            @Override
            public void onCameraClick() {
                takePhoto();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(gridPhotoView.getSelectedPhotos());
            }
        });
        // The first call makes the button match the preselection, e.g. two preselected paths give
        // an enabled button ending in "(2)".
        updateDoneButton();
    }

    private ArrayList<String> queryPhotos() {
        ArrayList<String> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the file path column is read, filtered by PhotoPickerHelper's selection and
            // mime types, and sorted by modification date descending so the newest come first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, PhotoPickerHelper.selection,
                    PhotoPickerHelper.mimeTypes, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor ends the loop at once, and rows without a path are skipped.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    photos.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider or no read permission: an empty grid
        } finally {
            // The finally block closes the cursor even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    private void updateDoneButton() {
        // The button is enabled only with at least one photo chosen, and the count is appended,
        // e.g. three chosen gives the label plus "(3)"; with none it shows the plain label.
        int count = gridPhotoView.getSelectedPhotos().size();
        doneButton.setEnabled(count > 0);
        doneButton.setText(getString(R.string.select_photo_done) + (count > 0 ? "(" + count + ")" : ""));
    }

    private void takePhoto() {
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files dir is used then. The time in milliseconds makes each name distinct.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full photo to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            // With no app to handle the capture intent, the start throws and a short toast is
            // shown instead.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, or one that left no file, keeps the picker open with its selection
        // unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // The grid's list is copied so appending the new photo does not alter it; the camera
            // photo is placed last.
            ArrayList<String> selected = new ArrayList<>(gridPhotoView.getSelectedPhotos());
            selected.add(cameraFile.getAbsolutePath());
            finishWith(selected);
        }
    }

    private void finishWith(ArrayList<String> selectedPhotos) {
        Intent result = new Intent();
        // The result gets its own copy of the list.
        result.putStringArrayListExtra("selectedPhotos", new ArrayList<>(selectedPhotos));
        setResult(RESULT_OK, result);
        // The result is set before finish so the caller receives it.
        finish();
    }
}
