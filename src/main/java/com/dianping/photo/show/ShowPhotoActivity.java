/*
 * Shows a single image in a zoomable view, taken from the "url" parameter or, when that is empty,
 * from the local file path in "name". Image data URLs are decoded into a bitmap instead of loaded.
 * When "editable" is set, a title button asks for confirmation and then finishes with RESULT_OK,
 * which is the only signal of deletion the caller gets.
 */
package com.dianping.photo.show;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.web.UrlFilter;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPZoomImageView;
import com.meituan.android.paladin.b;

/**
 * 图片显示界面
 */
public class ShowPhotoActivity extends NovaActivity {
    private boolean editable;
    static {
        b.a("98087ec4c32e971984ae1d9df8dbe9c7");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_show_photo));
        String url = getStringParam("url");
        String name = getStringParam("name");
        editable = getBooleanParam("editable");
        DPZoomImageView photoView = (DPZoomImageView) findViewById(R.id.iv_photo);

        if (UrlFilter.isImageDataUrl(url)) {
            String[] parts = url.split(",");
            // Returning here also skips the delete button, so a malformed data URL leaves an
            // editable screen without it.
            if (parts.length != 2 || TextUtils.isEmpty(parts[1])) {
                return;
            }
            photoView.setImageBitmap(UrlFilter.decodeBitmap(parts[1]));
        } else {
            String photoUri = !TextUtils.isEmpty(url) ? url : !TextUtils.isEmpty(name) ? "file://" + name : null;
            if (photoUri == null) {
                return;
            }
            photoView.setImage(photoUri);
        }
        if (editable) {
            setTitleButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSimpleAlertDialog(
                            "提示", "确定删除图片吗?", "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The result carries no data; RESULT_OK alone means the user
                                    // confirmed deletion.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, "", null);
                }
            });
        }
    }
}
