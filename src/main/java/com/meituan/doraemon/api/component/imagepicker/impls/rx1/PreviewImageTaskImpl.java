/*
 * Opens the image preview screen and passes only the task's tag under the TAG extra; the stored
 * PreviewImage is not put in the intent. The screen is launched with startActivity, so no activity
 * result comes back here.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.model.PreviewImage;
import com.meituan.doraemon.api.component.imagepicker.views.ImagePreviewActivity;

import java.util.List;

public class PreviewImageTaskImpl extends BaseImageTaskImpl<PreviewImage, List<Uri>> {

    private PreviewImage source;

    static {
        b.a("069f764ca1ecc6e72911da7e7dc28795");
    }

    @Override
    protected void doExecute(Activity activity) {
        // With no activity nothing starts, and the subscriber waits until cancel or complete.
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("TAG", getTag());
        activity.startActivity(intent);
    }

    @Override
    public void setSource(PreviewImage previewImage) {
        this.source = previewImage;
    }

    @Override
    public PreviewImage getSource() {
        return source;
    }
}
