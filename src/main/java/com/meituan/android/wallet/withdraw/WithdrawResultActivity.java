/*
 * Shows the withdrawal-submitted layout, whose done button finishes this activity.
 */
package com.meituan.android.wallet.withdraw;

import android.os.Bundle;
import android.view.View;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;

/** Says a withdrawal was handed in; its button closes the page. */
public class WithdrawResultActivity extends PayBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the done button's lookup returns null.
        setContentView(R.layout.wallet__withdraw_result);
        findViewById(R.id.wallet_withdraw_result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
