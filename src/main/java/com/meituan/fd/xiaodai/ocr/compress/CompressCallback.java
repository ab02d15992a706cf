package com.meituan.fd.xiaodai.ocr.compress;

/**
 * Told, on the main thread, how compressing a photo went.
 */
public interface CompressCallback {
    void onCompressStarted(String path);

    void onCompressed(String path, String compressedPath);

    void onCompressFailed(String path, Exception ex);
}
