/*
 * Puts the chat fragment into the activity's container, taking it from the provider of the last
 * registered SessionHelper, or from a plain SessionProvider when none was registered.
 */
package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;

/**
 * The chat screen {@link com.sankuai.xm.imui.IMUIManager#openSession} opens: it shows the fragment
 * of the app's provider for the chat.
 */
public class SessionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_activity_session);
        // After a recreation the fragment manager restores the earlier fragment, so a new one is
        // added only to an empty container; commitNow adds it before onCreate returns.
        if (getSupportFragmentManager().findFragmentById(R.id.xm_sdk_session_container) == null) {
            SessionHelper helper = SessionHelper.getInstance(this);
            SessionProvider provider = helper != null ? helper.getSessionProvider() : new SessionProvider();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.xm_sdk_session_container, provider.createSessionFragment()).commitNow();
        }
    }
}
