/*
 * Holds the URL for one photo session plus a stack of fallback URLs. When UrlCompleter2 rewrites
 * the session's URI, the original URI is pushed as a fallback and the completed URL is tried
 * first. Subclasses supply execute and startRetry. retry repeats the current URL up to three
 * times, and tryFallbackUrl switches to the next stacked URL with the retry count reset.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompleter2;

import java.util.Stack;

public abstract class UrlRequest {
    public int retryCount = 0;
    private String url;
    protected ImageUri uri;
    protected PhotoSession params;

    private Stack<String> urlStack;
    public boolean fallbackUsed;

    protected UrlRequest(PhotoSession params) {
        this.params = params;
        this.uri = params.getUri();
        resolveUri(this.uri);
    }

    /**
     * If completion returns an empty string or the original URI, nothing is pushed and url is set
     * to that value as it stands.
     */
    public void resolveUri(ImageUri uri) {
        String url = UrlCompleter2.complete(uri, params.getWidth(), params.getHeight());
        if (!TextUtils.isEmpty(url) && !url.equals(uri.getOriginalUri())) {
            if (this.urlStack == null) {
                urlStack = new Stack<>();
            }
            this.urlStack.push(uri.getOriginalUri());
        }
        this.setUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns null when the stack was never created or is empty; otherwise URLs come back last-in,
     * first-out.
     */
    private String popFallbackUrl() {
        return this.urlStack != null && this.urlStack.size() > 0 ? this.urlStack.pop() : null;
    }

    /**
     * Returns false when no fallback remains. Otherwise it logs the switch, resets retryCount,
     * sets fallbackUsed and starts a retry on the fallback URL.
     */
    public boolean tryFallbackUrl() {
        String fallbackUrl = this.popFallbackUrl();
        if (TextUtils.isEmpty(fallbackUrl)) {
            return false;
        } else {
            String requiredUrl = this.url;
            ImageLogger.logInfo(UrlRequest.class, "require failed, url = " + requiredUrl + ", try to require next url = " + fallbackUrl);
            this.retryCount = 0;
            this.setUrl(fallbackUrl);
            this.fallbackUsed = true;
            this.startRetry();
            return true;
        }
    }

    /**
     * retryCount climbs from 0 to 3. The fourth call after three retries returns false without
     * calling startRetry.
     */
    public boolean retry() {
        if (this.retryCount < 3) {
            ++this.retryCount;
            this.startRetry();
            return true;
        }
        return false;
    }

    public abstract void execute();

    public abstract void startRetry();
}
