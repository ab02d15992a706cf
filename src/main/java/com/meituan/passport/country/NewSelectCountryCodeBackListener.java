/*
 * Click listener that sends a back press to the activity hosting the given
 * NewSelectCountryCodeFragment; instances come only from create because the constructor is
 * private.
 */
package com.meituan.passport.country;

import android.view.View;

final class NewSelectCountryCodeBackListener implements View.OnClickListener {
    private final NewSelectCountryCodeFragment fragment;

    private NewSelectCountryCodeBackListener(final NewSelectCountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(
            final NewSelectCountryCodeFragment fragment) {
        return new NewSelectCountryCodeBackListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        fragment.getActivity().onBackPressed();
    }
}
