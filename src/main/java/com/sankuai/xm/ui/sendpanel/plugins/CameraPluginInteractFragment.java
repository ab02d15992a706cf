/*
 * Takes a photo with the system camera app and sends it into the chat as an image message.
 * onPluginClick asks for permissions through handlePermission with request code 101, and both its
 * callback and the 101 branch of onRequestPermissionsResult lead to cameraPluginClick. That method
 * creates the target file and its Uri, keeps them in mPicFile and mPicUri, and starts the capture
 * with index as the request code. onActivityResult then checks or rebuilds that pair and sends the
 * file. The pair is saved in onSaveInstanceState and restored in onCreate, so a recreated fragment
 * can still find the photo.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.util.MediaFileUtils;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMessageFactory;

import java.io.File;

public class CameraPluginInteractFragment extends PhotoPluginInteractFragment {
    public static String KEY_PICTURE_URI = "PicUri";
    private static final String KEY_PICTURE_FILE = "PicFile";
    /**
     * Below Android M only the camera permission is requested; from M on, PERMISSIONS_N adds
     * external storage write as well.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_N = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private int index;
    /**
     * Output Uri handed to the camera app and the file it points at; onActivityResult sends only
     * when both are set.
     */
    private Uri mPicUri;
    private File mPicFile;

    /**
     * Set in onAttach; code that needs a context checks this for null first and stops or falls
     * back.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onPluginClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handlePermission(101, PERMISSIONS, "需要访问您的相机。", new Runnable() {
                @Override
                public void run() {
                    cameraPluginClick();
                }
            });
        } else {
            handlePermission(101, PERMISSIONS_N, "需要访问您的相机。", new Runnable() {
                @Override
                public void run() {
                    cameraPluginClick();
                }
            });
        }
    }

    private void cameraPluginClick() {
        // Returns before touching the package manager when the fragment has not been attached.
        if (mContext == null) {
            return;
        }
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(mContext, R.string.chat_camera_no_set, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file is created before launching so that its Uri can go in EXTRA_OUTPUT, which tells
        // the camera app where to write the full-size image.
        mPicFile = MediaFileUtils.createImageFile(mContext);
        mPicUri = getOutputMediaFileUri(mContext, mPicFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
        // With no activity that handles ACTION_IMAGE_CAPTURE, startActivityForResult would throw,
        // so the same "no camera" toast is shown instead.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            Toast.makeText(mContext, R.string.chat_camera_no_set, Toast.LENGTH_SHORT).show();
            return;
        }
        // The read and write grant flags let the camera app write through the content Uri it
        // receives.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, index);
    }

    private String getFileProviderName(Context context) {
        // This authority must match the FileProvider the manifest declares, "<package>.DxFileProvider",
        // or getUriForFile throws.
        return context.getPackageName() + ".DxFileProvider";
    }

    private Uri getOutputMediaFileUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (file != null) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), getFileProviderName(getActivity().getApplicationContext()), file);
            }
        } else {
            if (file != null) {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_camera);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_camera_selector);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the Uri and the file path are restored, so the send below does not depend on the
        // result intent carrying a data Uri.
        if (mPicUri == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_PICTURE_URI)) {
            mPicUri = savedInstanceState.getParcelable(KEY_PICTURE_URI);
        }
        // Each field is restored only while it is still null, so a value already set on this
        // instance is not overwritten by saved state.
        if (mPicFile == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_PICTURE_FILE)) {
            mPicFile = new File(savedInstanceState.getString(KEY_PICTURE_FILE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            boolean canPermission = true;
            // An empty grantResults array, as when the request is interrupted, leaves
            // canPermission true, and cameraPluginClick runs again.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    canPermission = false;
                    break;
                }
            }
            if (canPermission) {
                cameraPluginClick();
            } else {
                // i tracks the entry in permissions that matches each grant result; for grants
                // [GRANTED, DENIED] where the second permission returns false from
                // shouldShowRequestPermissionRationale, i is 1 and the never-ask message replaces
                // the toast.
                int i = 0;
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            showNeverRequestMessage("需要使用您的相机权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置相机和语音权限，然后点击两次后退，可以回到应用。");
                            return;
                        }
                    }
                    i++;
                }
                if (mContext == null) {
                    return;
                }
                Toast.makeText(mContext, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Other codes, such as 104 for the gallery picker, go to PhotoPluginInteractFragment's
            // handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            // When the pair was lost, the Uri is taken from the result intent and turned into a
            // file path; no validity check or media scan runs on this branch.
            if (mPicUri == null || mPicFile == null) {
                if (data != null && data.getData() != null) {
                    mPicUri = data.getData();
                    String path = getPathFromUri(mPicUri);
                    mPicFile = path != null ? new File(path) : null;
                }
            } else {
                // to make system media library notice photo.
                if (mContext != null) {
                    // A RESULT_OK from the camera does not prove the file was written, so a
                    // missing or invalid file stops the send with a toast.
                    if (!FileUtils2.isValidFile(mPicFile.getAbsolutePath())) {
                        Toast.makeText(mContext, R.string.chat_image_pick_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MediaScannerConnection.scanFile(mContext, new String[]{mPicFile.getAbsolutePath()}, new String[]{"image/jpeg", "image/png"}, null);
                }
            }
            // getActivity() is needed to look up the SessionFragment and is null while detached;
            // the image goes out with the original flag false.
            if (mPicUri != null && mPicFile != null && getActivity() != null) {
                ImageMessage imageMessage = FileMessageFactory.createImageMessage(mPicFile.getAbsolutePath(), false);
                SessionFragment sessionFragment = (SessionFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.list));
                if (sessionFragment != null) {
                    sessionFragment.sendMessage(imageMessage, false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are skipped, so the containsKey checks in onCreate decide what gets
        // restored.
        if (mPicUri != null) {
            outState.putParcelable(KEY_PICTURE_URI, mPicUri);
        }
        if (mPicFile != null) {
            outState.putString(KEY_PICTURE_FILE, mPicFile.getAbsolutePath());
        }
    }

    private String getPathFromUri(Uri uri) {
        // Without a context, or for schemes other than content such as file, the Uri's own path is
        // taken as the file path.
        if (mContext == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing DATA column or an empty cursor yields null, which leaves mPicFile null and
            // prevents the send; the finally block closes the cursor once the query has returned
            // one.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
