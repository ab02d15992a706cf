/*
 * Shows a fixed web page for managing deals and responds to a check-result event posted on the
 * default EventBus. It registers for sticky events on resume and unregisters on stop. When a
 * result arrives it removes that sticky event, reloads the page, and shows a rejection or
 * confirmation toast.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dianping.base.fragment.MerchantWebFragment;
import com.dianping.dputils.DSLog;
import com.dianping.web.efte.extjs.CheckDealEfteJsHandler;

import de.greenrobot.event.EventBus;

public class CheckDealFragment extends MerchantWebFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unit = "unit-m-tuangou-business";
        path = "src/manager.html";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
        setTitle("团单管理");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration errors are logged rather than rethrown, so a failed registration does
            // not interrupt onResume.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CheckDealEfteJsHandler.CheckDealResult result) {
        // Removing the sticky copy stops the same result from being delivered again the next time
        // onResume registers.
        EventBus.getDefault().removeStickyEvent(result);
        refresh();
        if (result.isReject) {
            Toast.makeText(getActivity(), "团单已拒绝,请等待销售反馈", Toast.LENGTH_SHORT).show();
        } else {
            // The confirmation toast includes the deal group id and the begin date carried by the
            // event.
            Toast.makeText(getActivity(), "团单[" + result.dealGroupId + "]确认成功,预计上线时间" + result.beginDate, Toast.LENGTH_SHORT).show();
        }
    }
}
