package com.dianping.dploader;

/**
 * The result of a PkgLoader.load, called back on the main thread.
 */
public interface PkgLoadCallback {

    /**
     * @param current bytes received so far
     * @param total   the file's length, or -1 when the server does not say
     */
    void onProgress(long current, long total);

    /**
     * @param code PkgLoader.CODE_DOWNLOADED, or PkgLoader.CODE_LOCAL when the file was already there
     * @param path the package file
     */
    void onSuccess(int code, String path);

    void onFailure(int code, String message);

    void onCancel(int code, String message);
}
