/*
 * Builds the detail fragment from the three values in the launching intent's extras.
 */
package com.meituan.android.wallet.detail.commonDetail;

import android.os.Bundle;

import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/** One transaction's detail, opened from the balance list with its objId, objType and businessType. */
public class CommonDetailActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        // With no extras an empty Bundle is used instead, so the fragment gets 0 for the id and
        // both types rather than failing on null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        return CommonDetailFragment.newInstance(extras.getLong(CommonDetailFragment.ARG_OBG_ID),
                extras.getInt(CommonDetailFragment.ARG_OBJ_TYPE), extras.getInt(CommonDetailFragment.ARG_BUSINESS_TYPE));
    }
}
