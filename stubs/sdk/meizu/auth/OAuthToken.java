package sdk.meizu.auth;

/**
 * Stands in for the Meizu account OAuth SDK's token (sdk.meizu.auth, not published): the access
 * token, its lifetime in seconds and the account's open id.
 */
public class OAuthToken {

    private final String accessToken;
    private final String expireIn;
    private final String openId;

    public OAuthToken(String accessToken, String expireIn, String openId) {
        this.accessToken = accessToken;
        this.expireIn = expireIn;
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public String getOpenId() {
        return openId;
    }
}
