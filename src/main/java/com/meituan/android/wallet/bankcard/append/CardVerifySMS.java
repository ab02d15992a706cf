package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to a bound card's factors and texted code (/api/wallet/verify-factor-and-sms). */
@JsonBean
public class CardVerifySMS implements Serializable {
}
