package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to entering the password-free pay check (its content is not read). */
@JsonBean
public class NoPswConfirmResponse implements Serializable {
}
