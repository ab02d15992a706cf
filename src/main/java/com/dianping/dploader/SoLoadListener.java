/*
 * Callbacks for download and load outcomes; SoLoader2 uses step 2 for downloading and step 3 for
 * loading.
 */
package com.dianping.dploader;

public interface SoLoadListener {
    void onSuccess(int step, String info);

    void onProgress(long received, long all);

    void onFailure(int step, String info);

    void onInfo(int step, String info);
}
