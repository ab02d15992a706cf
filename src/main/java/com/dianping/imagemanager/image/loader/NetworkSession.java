/*
 * Groups network image requests into one session, and folds each accepted request's auto-retry,
 * Picasso and progress-callback flags into session-wide flags. The URL actually required comes
 * from the attached fetcher when one is set.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.meituan.android.paladin.b;

class NetworkSession extends BaseSession<NetworkImageRequest> {

    static {
        b.a("84b5cb386a411efa17f52c33d0c1f79c");
    }

    private boolean isAutoRetry = false;

    public Object downloadResult;

    public long downloadTimeCost;

    public boolean hasPicasso = false;

    public boolean progressCallbackCare = false;

    private NetworkFetcher networkFetcher;

    @Override
    public synchronized boolean add(SessionEntry<NetworkImageRequest> sessionEntry) {
        // A rejected entry changes nothing. add only ever raises these flags, so one accepted
        // request that wants auto-retry, Picasso or progress callbacks turns it on for the whole
        // session.
        if (super.add(sessionEntry)) {
            if (sessionEntry.request.isAutoRetry()) {
                isAutoRetry = true;
            }

            if (sessionEntry.request.isPicasso()) {
                hasPicasso = true;
            }

            if (sessionEntry.request.isProgressCallbackCare()) {
                progressCallbackCare = true;
            }
            return true;
        }

        return false;
    }

    public boolean isAutoRetry() {
        return isAutoRetry;
    }

    public NetworkFetcher getNetworkFetcher() {
        return networkFetcher;
    }

    public void setNetworkFetcher(NetworkFetcher networkFetcher) {
        this.networkFetcher = networkFetcher;
    }

    /**
     * Until a fetcher is attached, the origin URL is returned instead.
     */
    public String getRequireUrl() {
        if (networkFetcher != null) {
            return networkFetcher.getRequireUrl();
        } else {
            return getOriginUrl();
        }
    }
}
