package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to the password check before a password-free pay setting (/api/wallet/set-nopass-verify). */
@JsonBean
public class PswVerifyResponse implements Serializable {
}
