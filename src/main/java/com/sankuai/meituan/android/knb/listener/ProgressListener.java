/*
 * Single-method callback that receives a new progress value as an int.
 */
package com.sankuai.meituan.android.knb.listener;

public interface ProgressListener {

    void onProgressChanged(int newProgress);
}
