/*
 * Holds a process-wide integer login state on one instance. Every accessor synchronizes on the
 * LoginState class, so readers see the latest write, and isIdle is true only for 0, which is also
 * the starting value.
 */
package com.sankuai.xm.login;

public class LoginState {
    private static final LoginState instance = new LoginState();

    private int state = 0;

    static {
        com.meituan.android.paladin.b.a("fb88d3cf6143c8c407d76e004ef23f88");
    }

    public synchronized static void setState(int state) {
        instance.state = state;
    }

    public synchronized static int getState() {
        return instance.state;
    }

    public synchronized static boolean isIdle() {
        return instance.state == 0;
    }
}
