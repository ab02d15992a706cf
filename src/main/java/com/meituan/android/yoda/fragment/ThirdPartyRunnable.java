/*
 * When run, passes the name and value captured at creation to handleResult on the
 * AuthResultHandler it holds.
 */
package com.meituan.android.yoda.fragment;

final class ThirdPartyRunnable implements Runnable {
    /**
     * This field holds the ThirdPartyVerifyFragment.AuthResultHandler instance, not the fragment
     * itself.
     */
    private final ThirdPartyVerifyFragment.AuthResultHandler fragment;
    private final String name;
    /**
     * Both strings are fixed at construction, so running the task later still delivers the values
     * it was created with.
     */
    private final String value;

    private ThirdPartyRunnable(ThirdPartyVerifyFragment.AuthResultHandler fragment, String name, String value) {
        this.fragment = fragment;
        this.name = name;
        this.value = value;
    }

    public static Runnable create(ThirdPartyVerifyFragment.AuthResultHandler fragment, String name, String value) {
        return new ThirdPartyRunnable(fragment, name, value);
    }

    @Override
    public void run() {
        fragment.handleResult(name, value);
    }
}
