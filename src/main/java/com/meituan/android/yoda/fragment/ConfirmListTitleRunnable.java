/*
 * Captures a title string at creation and, when run, sets that string as the ConfirmListFragment's
 * title.
 */
package com.meituan.android.yoda.fragment;

final class ConfirmListTitleRunnable implements Runnable {
    private final ConfirmListFragment fragment;
    /**
     * The title is fixed at construction, so running the task applies the value given then, even
     * if the source has changed since.
     */
    private final String title;

    private ConfirmListTitleRunnable(ConfirmListFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public static Runnable create(ConfirmListFragment fragment, String title) {
        return new ConfirmListTitleRunnable(fragment, title);
    }

    @Override
    public void run() {
        fragment.setTitle(title);
    }
}
