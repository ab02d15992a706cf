package com.meituan.android.wallet.withdraw.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A withdrawal made (the page reads nothing of it but that it was made). */
@JsonBean
public class WithdrawInteraction implements Serializable {
}
