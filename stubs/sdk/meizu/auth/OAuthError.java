package sdk.meizu.auth;

/**
 * Stands in for the Meizu account OAuth SDK's error (sdk.meizu.auth, not published): why an
 * authorisation failed.
 */
public class OAuthError {

    private final String error;

    public OAuthError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
