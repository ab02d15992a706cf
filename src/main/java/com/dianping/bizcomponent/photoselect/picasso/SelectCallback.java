/*
 * Receives a pick result: the chosen photos with true, or null with false when the picker is
 * cancelled.
 */
package com.dianping.bizcomponent.photoselect.picasso;

import com.dianping.bizcomponent.photoselect.bean.PicassoPhotoInfo;

import java.util.List;

public interface SelectCallback {

    void onPhotosSelected(List<PicassoPhotoInfo> infoList, boolean success);

}
