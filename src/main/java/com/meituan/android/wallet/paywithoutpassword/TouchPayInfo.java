package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay settings' fingerprint pay row (no caller reads it). */
@JsonBean
public class TouchPayInfo implements Serializable {
}
