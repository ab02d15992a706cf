/*
 * Receives StatusWatcher events for the phone fragment and passes each one, cast to Boolean, to
 * onInputComplete.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneBooleanListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompletePhoneFragment fragment;

    private CompletePhoneBooleanListener(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompletePhoneFragment fragment) {
        return new CompletePhoneBooleanListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // An event that is not a Boolean throws ClassCastException at this cast. A null event
        // passes the cast as null.
        fragment.onInputComplete((Boolean) event);
    }
}
