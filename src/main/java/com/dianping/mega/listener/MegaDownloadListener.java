/*
 * Callbacks for one MegaTask's download lifecycle: start, progress with current and total counts,
 * finish, failure, verification and cancellation.
 */
package com.dianping.mega.listener;

import com.dianping.mega.core.MegaTask;

public interface MegaDownloadListener {
    void onStart(MegaTask megaTask);

    void onProcess(MegaTask megaTask, long current, long total);

    void onFinish(MegaTask megaTask);

    void onFail(MegaTask megaTask);

    void onVerify(MegaTask megaTask);

    void onCancel(MegaTask megaTask);
}
