package sdk.meizu.auth.callback;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;

/**
 * Stands in for the Meizu account OAuth SDK's implicit-grant callback (sdk.meizu.auth, not
 * published): a token, or the error that stopped it.
 */
public interface ImplictCallback {

    void onError(OAuthError error);

    void onGetToken(OAuthToken token);
}
