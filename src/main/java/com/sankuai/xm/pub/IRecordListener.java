/*
 * Callback for a recording session: start with the target path, finish with duration, size and
 * file, or an error description.
 */
package com.sankuai.xm.pub;

import java.io.File;

public interface IRecordListener {
    void onStart(String path);

    void onFinish(long duration, long size, File file);

    void onError(String what);
}
