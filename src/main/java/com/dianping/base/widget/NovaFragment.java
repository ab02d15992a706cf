package com.dianping.base.widget;

import com.dianping.app.DPFragment;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;

/**
 * A fragment with the mapi request helpers and location callbacks of the app's screens.
 */
public class NovaFragment extends DPFragment implements LocationListener {

    private boolean locationRegistered;
    private DSActionBar detachedActionBar;

    @Override
    public void onResume() {
        super.onResume();
        if (locationCare() && !locationRegistered && locationService() != null) {
            locationService().addListener(this);
            locationRegistered = true;
        }
    }

    @Override
    public void onPause() {
        if (locationRegistered) {
            locationService().removeListener(this);
            locationRegistered = false;
        }
        super.onPause();
    }

    /** Called when the user cancels the fragment's progress dialog: screens abort their request here. */
    public void onProgressDialogCancel() {
    }

    /** Whether the fragment wants onLocationChanged while it is shown. */
    public boolean locationCare() {
        return false;
    }

    @Override
    public void onLocationChanged(LocationService service) {
    }

    /**
     * The host screen's action bar (see MerchantActivity.actionBar()); a fragment that is not
     * hosted by a MerchantActivity gets a detached one.
     */
    public DSActionBar actionBar() {
        if (getActivity() instanceof MerchantActivity) {
            return ((MerchantActivity) getActivity()).actionBar();
        }
        if (detachedActionBar == null) {
            detachedActionBar = new DSActionBar(getActivity());
        }
        return detachedActionBar;
    }

    /**
     * Shows or hides the host's action bar for this fragment; showing it lets the fragment fill it
     * in onCreateActionBar.
     */
    public void setHasActionBar(boolean hasActionBar) {
        DSActionBar bar = actionBar();
        if (hasActionBar) {
            bar.show();
            onCreateActionBar(bar);
        } else {
            bar.hide();
        }
    }

    /** Hook to fill the action bar when the fragment shows it. */
    public void onCreateActionBar(DSActionBar actionBar) {
    }

    /**
     * Builds a POST request from alternating keys and values; the caller executes it with
     * mapiService().exec(request, listener).
     */
    public MApiRequest mapiPost(RequestListener<MApiRequestSpec, MApiResponse> listener, String url, String... params) {
        return (MApiRequest) MApiRequest.post(url, params);
    }

    /** The same, for a caller that executes it with a handler of the MApiRequest form. */
    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, String... params) {
        return (MApiRequest) MApiRequest.post(url, params);
    }

    /**
     * Builds a GET request with the given cache use; the caller executes it.
     */
    public MApiRequest mapiGet(RequestListener<MApiRequestSpec, MApiResponse> listener, String url, CacheType cacheType) {
        return (MApiRequest) MApiRequest.get(url, cacheType);
    }

    /*
     * The MApiRequest form of the request callbacks, for fragments that answer their requests in
     * that form; MerchantFragment hands the service's callbacks on to these.
     */

    public void onRequestStart(MApiRequest request) {
    }

    public void onRequestProgress(MApiRequest request, int count, int total) {
    }

    public void onRequestFinish(MApiRequest request, MApiResponse response) {
    }

    public void onRequestFailed(MApiRequest request, MApiResponse response) {
    }
}
