package com.sankuai.xm.imui.session;

/**
 * What the app hands the chat screen to shape it: the fragment the screen shows (the app's own
 * subclass of {@link SessionFragment}, or the plain one).
 */
public class SessionProvider {

    public SessionFragment createSessionFragment() {
        return new SessionFragment();
    }
}
