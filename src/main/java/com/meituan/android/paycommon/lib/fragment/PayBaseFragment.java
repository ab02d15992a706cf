/*
 * Base fragment for pay screens: on each resume it reports to the statistics library and writes
 * this fragment's page track to the "pay" channel, and it forwards progress calls to the hosting
 * PayBaseActivity.
 */
package com.meituan.android.paycommon.lib.fragment;

import android.support.v4.app.Fragment;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;

public class PayBaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Statistics.onResume(this);

        Channel channel = Statistics.getChannel("pay");
        channel.writePageTrack(getPageTrack(), "");
    }

    public void showProgress() {
        // Calls made while the fragment is not attached to an activity are silently dropped.
        if(isAdded()) {
            ((PayBaseActivity)getActivity()).showProgress();
        }
    }

    public void showProgress(String msg) {
        if(isAdded()) {
            ((PayBaseActivity)getActivity()).showProgress(msg);
        }
    }

    public void hideProgress() {
        if(isAdded()) {
            ((PayBaseActivity)getActivity()).hideProgress();
        }
    }

    /**
     * Returns false by default; subclasses override it to report that they handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Builds a slash path from the enclosing chain, and a parent PayBaseFragment takes precedence
     * over the activity. Example: fragment Foo inside fragment Bar, hosted by an activity whose
     * track is "/A", gives "/A/Bar/Foo"; with neither a pay parent nor a pay activity it is just
     * "/Foo".
     */
    public String getPageTrack() {
        String selfPageTrack = "/" + getClass().getSimpleName();
        if(getParentFragment() instanceof PayBaseFragment) {
            selfPageTrack = ((PayBaseFragment)getParentFragment()).getPageTrack() + selfPageTrack;
        } else if(getActivity() instanceof PayBaseActivity) {
            selfPageTrack = ((PayBaseActivity)getActivity()).getPageTrack() + selfPageTrack;
        }
        return selfPageTrack;
    }
}
