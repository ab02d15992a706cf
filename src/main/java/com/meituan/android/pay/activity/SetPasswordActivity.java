/*
 * Hosts a SetPasswordFragment as its content. The title comes from the SetPasswordProcessInfo
 * passed under EXTRA_PROCESS_INFO, with a default set-password string as the fallback.
 */
package com.meituan.android.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.pay.R;
import com.meituan.android.pay.fragment.SetPasswordFragment;
import com.meituan.android.pay.model.bean.SetPasswordProcessInfo;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

public class SetPasswordActivity extends PayBaseFragmentActivity {
    public static final String EXTRA_PROCESS_INFO = "processInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getPageTitle());
    }

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return new SetPasswordFragment();
    }

    /**
     * 这个页面的title放在这里封装了
     */
    private String getPageTitle() {
        // Uses the default title when the extra is missing or its page title is null or empty; the
        // extra is read and cast again for each use.
        return getIntent().getSerializableExtra(EXTRA_PROCESS_INFO) == null
                || TextUtils.isEmpty(((SetPasswordProcessInfo) getIntent()
                .getSerializableExtra(EXTRA_PROCESS_INFO)).getPageTitle()) ? getString(R.string.mpay__title_set_password)
                : ((SetPasswordProcessInfo) getIntent()
                .getSerializableExtra(EXTRA_PROCESS_INFO)).getPageTitle();
    }

    /**
     * Returns null when the intent has no such extra; the cast throws ClassCastException if the
     * extra is another Serializable type.
     */
    public SetPasswordProcessInfo getPasswordProcessInfo() {
        return (SetPasswordProcessInfo) getIntent().getSerializableExtra(EXTRA_PROCESS_INFO);
    }
}
