package com.dianping.fragment;

import com.meituan.android.mrn.container.MRNBaseFragment;

/**
 * The home tab of the home screen: the MRN page named by the "mrn_arg" URI of its arguments.
 */
public class HomeMainMRNFragment extends MRNBaseFragment {
}
