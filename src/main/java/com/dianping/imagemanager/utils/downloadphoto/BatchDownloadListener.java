/*
 * Callback base for batch loads with empty default methods, so subclasses override only the events
 * they need. PreloadTask invokes these on the main thread.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import java.util.ArrayList;

public abstract class BatchDownloadListener {

    public void onSucceed(String url, ImageResult result) {

    }

    public void onFailed(String url) {

    }

    public void onAllSucceed(ArrayList<ImageResult> results) {

    }

    public void onComplete(ArrayList<String> succeededUrls, ArrayList<ImageResult> results, ArrayList<String> failedUrls) {

    }

}
