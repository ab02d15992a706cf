package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** One withdrawal's progress (/api/wallet/withdrawdetail): the withdrawal, and the parts it was paid out in. */
@JsonBean
public class WithdrawDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private WithdrawInfo withdrawInfo;
    private List<WithdrawChildTask> withdrawInfoList;

    public WithdrawInfo getWithdrawInfo() {
        return withdrawInfo;
    }

    public List<WithdrawChildTask> getWithdrawInfoList() {
        return withdrawInfoList;
    }
}
