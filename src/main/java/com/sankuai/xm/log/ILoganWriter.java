package com.sankuai.xm.log;

import android.content.Context;

/**
 * A writer that keeps the SDK's log lines in a local log store and uploads them on request.
 */
public interface ILoganWriter {
    boolean isEnabled();

    void init(String path, Context context);

    void write(String level, String tag, String log);

    void upload(String sendUrl);
}
