/*
 * Lets the user pick any file through the system document picker and sends it into the chat, as an
 * image message when its suffix is an image type and as a file message otherwise. onPluginClick
 * requests read-storage access with request code 104, and both its callback and a granted 104
 * result call startPickFile. That method launches the picker with index as the request code.
 * onActivityResult turns the returned Uri into a local path with PathUtils and sends it through
 * the SessionFragment in R.id.list.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.sankuai.xm.base.util.MediaFileUtils;
import com.sankuai.xm.base.util.PathUtils;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileInfoUtils;
import com.sankuai.xm.ui.util.FileMessageFactory;

import java.io.File;

public class FilePluginInteractFragment extends AbstractPluginFragment {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private int index;
    /**
     * Set in onAttach; startPickFile and onActivityResult return early while it is null.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onPluginClick() {
        handlePermission(104, PERMISSIONS, "需要访问您的文件管理器。", new Runnable() {
            @Override
            public void run() {
                startPickFile();
            }
        });
    }

    private void startPickFile() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // ACTION_OPEN_DOCUMENT exists only from KitKat, so older devices fall back to
        // ACTION_GET_CONTENT; CATEGORY_OPENABLE limits the picker to content that can be opened as
        // a stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        // With no handler for the intent, startActivityForResult would throw, so an error toast is
        // shown instead.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            Toast.makeText(mContext, R.string.open_saf_error, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, index);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_file);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_file_selector);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check comes before the request code check, so a result delivered while detached is
        // ignored whatever its request code.
        if (mContext == null) {
            return;
        }
        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // Each failure step (no Uri, no resolvable path, or no file at that path) ends with
            // the same read-failure toast, and nothing is sent.
            String path = PathUtils.getPath(mContext, uri);
            if (path == null) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(mContext, R.string.read_file_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            MediaMessage fileMessage;
            // The choice rests on the path's suffix alone; a path with an image suffix goes out as
            // an image with the original flag false.
            if (MediaFileUtils.isImage(PathUtils.getSuffix(path))) {
                fileMessage = FileMessageFactory.createImageMessage(path, false);
            } else {
                fileMessage = FileMessageFactory.createFileMessage(path, file.getName(), FileInfoUtils.getFileInfo(path));
            }
            SessionFragment sessionFragment = (SessionFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.list));
            if (sessionFragment != null) {
                sessionFragment.sendMessage(fileMessage, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104) {
            // Only the first result is checked, since PERMISSIONS holds a single entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPickFile();
            } else {
                // Permission Denied
                if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]) ) {
                    showNeverRequestMessage("需要访问您的外部存储空间。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置存储访问权限，然后点击两次后退，可以回到应用。");
                } else {
                    if (mContext == null) {
                        return;
                    }
                    Toast.makeText(mContext, "File gallary Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
