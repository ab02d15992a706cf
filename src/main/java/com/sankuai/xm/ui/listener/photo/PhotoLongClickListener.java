package com.sankuai.xm.ui.listener.photo;

import android.app.Activity;

import com.sankuai.xm.ui.photo.bean.PhotoInfo;

/**
 * A long press on a picture in the picture pager.
 */
public interface PhotoLongClickListener {
    void onPhotoLongClick(Activity activity, PhotoInfo photoInfo);
}
