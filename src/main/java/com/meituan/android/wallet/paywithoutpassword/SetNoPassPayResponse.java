package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to turning password-free pay on or off, or setting its quota (its content is not read: an answer at all means done). */
@JsonBean
public class SetNoPassPayResponse implements Serializable {
}
