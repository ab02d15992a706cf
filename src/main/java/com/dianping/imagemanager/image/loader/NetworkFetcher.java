/*
 * Base class for network image fetches that manages which URL is requested and how often. The
 * constructor completes the session's URI using the session's maximum size. When the completed URL
 * differs from the origin URI, the origin URI is kept on a stack as a fallback. retry re-runs the
 * current URL a limited number of times. attemptNextUrlIfExist pops a fallback, resets the retry
 * count and fetches again. Subclasses supply the actual request and its cancellation.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompletionHelper;

import java.util.Stack;

public abstract class NetworkFetcher {
    protected NetworkSession session;
    protected ImageUri imageUri;
    private String requireUrl;

    private static final int MAX_RETRY_TIMES = 3;   // 最多重试3次
    private Stack<String> backupUrls;    // 当请求失败时，用于备用的URL来再次请求。

    public int retryTimes = 0;
    public boolean isBackupUrl;  // 标记当前这次请求是否是因为切换到备用url

    protected NetworkFetcher(NetworkSession session) {
        this.session = session;
        this.imageUri = session.getImageUri();
        // The URL is resolved during construction, so getRequireUrl returns the completed URL
        // before any fetch starts.
        setRequireTargetWithCompletion(imageUri);
    }

    public void setRequireTargetWithCompletion(ImageUri imageUri) {
        String completedUrl = UrlCompletionHelper.completeUrl(
                imageUri,
                session.getMaxWidth(),
                session.getMaxHeight());

        // A fallback is pushed only when completion actually changed the URL. An empty completed
        // URL pushes nothing, and requireUrl is still set to that empty value.
        if (!TextUtils.isEmpty(completedUrl)
                && !completedUrl.equals(imageUri.getOriginUri())) {
            if (backupUrls == null) {
                backupUrls = new Stack<>();
            }
            backupUrls.push(imageUri.getOriginUri());
        }
        setRequireUrl(completedUrl);
    }

    public void setRequireUrl(String url) {
        this.requireUrl = url;
    }

    public String getRequireUrl() {
        return requireUrl;
    }

    private String getNextUrl() {
        if (backupUrls != null && backupUrls.size() > 0) {
            // Backups come off the stack last-pushed first, and each URL is handed out once.
            return backupUrls.pop();
        }
        return null;
    }

    public boolean attemptNextUrlIfExist() {
        String nextUrl = getNextUrl();
        if (!TextUtils.isEmpty(nextUrl)) {
            CodeLogUtils.i(NetworkFetcher.class, "require failed, url = " + requireUrl + ", try to require next url = " + nextUrl);
            // The retry counter restarts so the backup URL gets its own full set of retries.
            retryTimes = 0;
            setRequireUrl(nextUrl);
            isBackupUrl = true;
            execNetworkFetch();
            return true;
        } else {
            return false;
        }
    }

    // 重试当前url，最多MAX_RETRY_TIMES次
    public boolean retry() {
        // Example: starting from 0, three calls return true and fetch again, leaving retryTimes at
        // 3. The fourth call returns false without fetching.
        if (retryTimes < MAX_RETRY_TIMES) {
            retryTimes++;
            execNetworkFetch();
            return true;
        } else {
            return false;
        }
    }

    // 发起一次网络请求
    public abstract void execNetworkFetch();

    public abstract void abortNetworkFetch();
}
