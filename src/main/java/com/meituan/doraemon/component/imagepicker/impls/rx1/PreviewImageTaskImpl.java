/*
 * Opens ImagePreviewActivity for a preview task and holds the PreviewImage source set by the
 * caller. The task's result type is a list of Uri.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.model.PreviewImage;
import com.meituan.doraemon.component.imagepicker.views.ImagePreviewActivity;

import java.util.List;

/**
 * 预览图片
 *
 */
public class PreviewImageTaskImpl extends BaseImageTaskImpl<PreviewImage, List<Uri>> {

    private PreviewImage source;

    static {
        b.a("d46c825abf8cf16f972aba302b27822e");
    }

    public PreviewImageTaskImpl() {
    }

    @Override
    protected void doExecute(Activity activity) {
        // With a null activity nothing starts, and the Observable emits only if setResult or
        // cancel is called elsewhere.
        if (activity != null) {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            // The tag under key "TAG" is the only data the intent carries.
            intent.putExtra("TAG", getTag());
            activity.startActivity(intent);
        }
    }

    @Override
    public void setSource(PreviewImage source) {
        this.source = source;
    }

    @Override
    public PreviewImage getSource() {
        return source;
    }
}
