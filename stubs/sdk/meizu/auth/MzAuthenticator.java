package sdk.meizu.auth;

import android.app.Activity;

import sdk.meizu.auth.callback.ImplictCallback;

/**
 * Stands in for the Meizu account OAuth SDK (sdk.meizu.auth), which is not published. That SDK asks
 * the phone's Meizu account app for an implicit-grant token; no such account service is on this
 * device, so the stand-in answers every request with an error, as the SDK does when it cannot
 * authorise.
 */
public class MzAuthenticator {

    private final String clientId;
    private final String redirectUrl;

    public MzAuthenticator(String clientId, String redirectUrl) {
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
    }

    public void requestImplictAuth(Activity activity, String scope, ImplictCallback callback) {
        callback.onError(new OAuthError("no Meizu account service for client " + clientId
                + " (scope " + scope + ", redirect " + redirectUrl + ")"));
    }
}
