/*
 * Callback reporting a large image download result to the UI.
 */
package com.sankuai.xm.ui.service;

public interface DownloadBigImageUIListener {
    //下载大图的回调
    void onDownloadBigImageUIRes(int responseCode, String filePath, String accessToken, short eCode);
}
