/*
 * Implements ThirdPartyBeanCallback by handing each bean it receives to onBeanLoaded on the
 * third-party verify fragment.
 */
package com.meituan.android.yoda.fragment;

final class ThirdPartyBeanListener implements ThirdPartyVerifyFragment.ThirdPartyBeanCallback {
    private final ThirdPartyVerifyFragment fragment;

    private ThirdPartyBeanListener(ThirdPartyVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static ThirdPartyVerifyFragment.ThirdPartyBeanCallback create(ThirdPartyVerifyFragment fragment) {
        return new ThirdPartyBeanListener(fragment);
    }

    @Override
    public void onBean(ThirdPartyVerifyFragment.ThirdPartyBean bean) {
        // The bean is forwarded as received, so a null bean reaches onBeanLoaded as null.
        fragment.onBeanLoaded(bean);
    }
}
