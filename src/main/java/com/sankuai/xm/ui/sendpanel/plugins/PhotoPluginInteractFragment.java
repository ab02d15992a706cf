/*
 * Lets the user choose up to nine images in ImagePickActivity and sends them to the chat as image
 * messages in one batch. onPluginClick requests read-storage access with request code 104, and
 * both its callback and a granted 104 result launch the picker with index as the request code.
 * onActivityResult reads the chosen Uris and the original-image flag from the result and passes
 * the messages to the SessionFragment in R.id.list. CameraPluginInteractFragment extends this
 * class and forwards request codes other than its own to this permission handler.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.imagepick.ImagePickActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMessageFactory;

import java.util.ArrayList;

public class PhotoPluginInteractFragment extends AbstractPluginFragment {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private int index;

    @Override
    public void onPluginClick() {
        handlePermission(104, PERMISSIONS, "需要访问您的相册。", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                // "limit" caps the picker's selection at 9; the same extra is set again in
                // onRequestPermissionsResult, so both must change together.
                intent.putExtra("limit", 9);
                startActivityForResult(intent, index);
            }
        });
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_photo);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_photo_selector);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored before the result code is looked at.
        if (requestCode == index && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Uri> mUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // The "isOriginImage" flag from the picker applies to every image in the batch and
                // defaults to false when absent.
                boolean isOrigin = data.getBooleanExtra("isOriginImage", false);
                ArrayList<IMMessage> messages = new ArrayList<>();
                for (Uri uri : mUris) {
                    ChatLogger.log("PhotoPluginInteractFragment. onActivityResult, uri = " + uri.getPath());
                    // The Uri's path component is used directly as the image's file path.
                    ImageMessage imMessage = FileMessageFactory.createImageMessage(uri.getPath(), isOrigin);
                    messages.add(imMessage);
                }
                SessionFragment sessionFragment = (SessionFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.list));
                // Messages go out together through sendMessages; an empty selection sends nothing.
                if (sessionFragment != null && !messages.isEmpty()) {
                    sessionFragment.sendMessages(messages);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                intent.putExtra("limit", 9);
                startActivityForResult(intent, index);
            } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]) ) {
                showNeverRequestMessage("需要访问您的外部存储空间。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置存储访问权限，然后点击两次后退，可以回到应用。");
            } else {
                Toast.makeText(getActivity(), "Photo gallary Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
