package com.sankuai.xm.imui.session;

import android.content.Context;

import com.sankuai.xm.imui.session.entity.SessionParams;

/**
 * Holds what the chat being opened was given: its provider and parameters, for the chat screen
 * to take up.
 */
public class SessionHelper {

    private static volatile SessionHelper current;

    private final SessionProvider provider;
    private final SessionParams params;

    private SessionHelper(SessionProvider provider, SessionParams params) {
        this.provider = provider;
        this.params = params;
    }

    public static void register(SessionProvider provider, SessionParams params) {
        current = new SessionHelper(provider, params);
    }

    /** The helper of the chat opened last, or null when none was opened. */
    public static SessionHelper getInstance(Context context) {
        return current;
    }

    /** The app's provider of the chat screen, or the plain one when it gave none. */
    public SessionProvider getSessionProvider() {
        return provider != null ? provider : new SessionProvider();
    }

    public SessionParams getSessionParams() {
        return params != null ? params : new SessionParams();
    }
}
