package com.meituan.android.wallet.bankcard.unbind;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to unbinding a card (its content is not read: an answer at all means done). */
@JsonBean
public class UnBindBankCard implements Serializable {
}
