package com.dianping.parrot.kit.camera.lisenter;

/**
 * The camera view's failures: the camera could not be opened or gave no picture, or recording
 * lacks the microphone permission.
 */
public interface ErrorListener {

    void onError();

    void AudioPermissionError();
}
