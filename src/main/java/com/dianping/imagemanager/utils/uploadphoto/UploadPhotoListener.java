package com.dianping.imagemanager.utils.uploadphoto;

/**
 * The upload callbacks under the name the photo upload services take.
 */
public interface UploadPhotoListener extends UploadListener {
}
