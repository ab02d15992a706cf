/*
 * Receives StatusWatcher events for the name fragment and passes each one, cast to Boolean, to
 * onInputComplete.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameBooleanListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompleteNameFragment fragment;

    private CompleteNameBooleanListener(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompleteNameFragment fragment) {
        return new CompleteNameBooleanListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // An event that is not a Boolean throws ClassCastException at this cast. A null event
        // passes the cast as null.
        fragment.onInputComplete((Boolean) event);
    }
}
