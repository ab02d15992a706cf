package com.dianping.parrot.kit.camera.lisenter;

import android.graphics.Bitmap;

/**
 * What the camera view hands back: the user left it, took a photo (the picture and the file it was
 * saved to), or recorded a video (its file and first frame).
 */
public interface CameraListener {

    void quit();

    void captureSuccess(Bitmap bitmap, String filepath);

    void recordSuccess(String url, Bitmap firstFrame);
}
