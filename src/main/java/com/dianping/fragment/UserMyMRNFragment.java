package com.dianping.fragment;

import com.meituan.android.mrn.container.MRNBaseFragment;

/**
 * The my tab of the home screen: the MRN page named by the "mrn_arg" URI of its arguments.
 */
public class UserMyMRNFragment extends MRNBaseFragment {
}
