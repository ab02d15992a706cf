/*
 * Receives StatusWatcher events for the ID-card fragment and passes each one, cast to Boolean, to
 * onInputComplete.
 */
package com.meituan.android.yoda.fragment;

final class CompleteIDCardBooleanListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompleteIDCardFragment fragment;

    private CompleteIDCardBooleanListener(CompleteIDCardFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompleteIDCardFragment fragment) {
        return new CompleteIDCardBooleanListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // An event that is not a Boolean throws ClassCastException at this cast. A null event
        // passes the cast as null.
        fragment.onInputComplete((Boolean) event);
    }
}
