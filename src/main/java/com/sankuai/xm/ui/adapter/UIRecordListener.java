/*
 * Recording callbacks: start with the output path, an error as text, or finish with time, size and
 * file.
 */
package com.sankuai.xm.ui.adapter;

import java.io.File;

public interface UIRecordListener {

    void onStart(String path);

    void onError(String error);

    void onFinish(long time, long fileSize, File record);
}
