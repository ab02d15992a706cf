package com.sankuai.meituan.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the maker's OAuth sign-in SDK screen (a WeChat or QQ authorisation, asked for by its
 * "type"). No WeChat or QQ app is here to authorise, so the screen closes at once and hands its caller
 * "cancelled"; only a test's own call to {@link #authorise} gives it one authorisation of that type to
 * hand back as the "oauth_result" extra.
 */
public class OauthLoginActivity extends Activity {

    private static OauthResult authorised;

    /** A test's own call: the next screen asked for this authorisation's type hands it back. */
    public static void authorise(OauthResult result) {
        authorised = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OauthResult result = authorised;
        authorised = null;
        if (result != null && result.getType().equals(getIntent().getStringExtra("type"))) {
            setResult(RESULT_OK, new Intent().putExtra("oauth_result", result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
