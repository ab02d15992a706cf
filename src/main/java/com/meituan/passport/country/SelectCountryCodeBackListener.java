/*
 * Click listener that sends a back press to the activity hosting the given
 * SelectCountryCodeFragment; the private constructor leaves create as the only way to build one.
 */
package com.meituan.passport.country;

import android.view.View;

final class SelectCountryCodeBackListener implements View.OnClickListener {
    private final SelectCountryCodeFragment fragment;

    private SelectCountryCodeBackListener(final SelectCountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(
            final SelectCountryCodeFragment fragment) {
        return new SelectCountryCodeBackListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        fragment.getActivity().onBackPressed();
    }
}
