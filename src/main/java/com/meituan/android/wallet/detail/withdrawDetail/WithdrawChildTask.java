package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

/** A part of a withdrawal paid out on its own; its steps show when it is unfolded. */
@JsonBean
public class WithdrawChildTask extends WithdrawInfo {
    private static final long serialVersionUID = 1L;

    private transient boolean folded = true;

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }
}
