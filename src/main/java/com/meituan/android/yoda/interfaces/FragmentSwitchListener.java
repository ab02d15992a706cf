package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import com.meituan.android.yoda.YodaResponseListener;

/**
 * Hears the outcome of a verification step: besides the final answers, the server may ask for
 * another verification type (a fragment switch) or for the list to choose one from.
 */
public interface FragmentSwitchListener extends YodaResponseListener {

    void onFragmentSwitch(String requestCode, int type, Bundle bundle);

    void onListSwitch(String requestCode, int type, Bundle bundle);
}
