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

    /** How the chat's rows show a sent message's state (the screen's default). */
    public static com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter getStatusAdapter(android.view.View view) {
        return new com.sankuai.xm.imui.session.view.adapter.impl.CommonStatusAdapter();
    }

    /** The extras the app gave the chat with its parameters ("key_bool_is_group_admin", ...). */
    public android.os.Bundle getSessionBundle() {
        return getSessionParams().getExtraParam();
    }
}
