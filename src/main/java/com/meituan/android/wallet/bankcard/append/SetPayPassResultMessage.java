package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to the pay password set while binding a card (/api/wallet/setpaypass). */
@JsonBean
public class SetPayPassResultMessage implements Serializable {
}
