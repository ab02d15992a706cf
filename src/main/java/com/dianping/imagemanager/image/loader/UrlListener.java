/*
 * Callback interface that receives a URL once it is ready.
 */
package com.dianping.imagemanager.image.loader;

interface UrlListener {
    void onUrlReady(String url);
}
