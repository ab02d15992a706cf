package com.meituan.android.yoda.fragment;

import java.io.File;
import java.util.HashMap;

/**
 * Runnable that carries the request map, key and file. When run it hands all three, in that order,
 * to the fragment's postFile.
 */
final class FaceUploadTask implements Runnable {

    private final FaceDetectionLoginFragment fragment;
    private final HashMap params;
    private final String key;
    private final File file;

    private FaceUploadTask(final FaceDetectionLoginFragment fragment, final HashMap params, final String key, final File file) {
        this.fragment = fragment;
        this.params = params;
        this.key = key;
        this.file = file;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment, final HashMap map, final String s, final File file) {
        return new FaceUploadTask(fragment, map, s, file);
    }

    @Override
    public void run() {
        fragment.postFile(params, key, file);
    }

}
