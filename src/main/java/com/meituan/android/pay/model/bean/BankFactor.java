package com.meituan.android.pay.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** One field of a bank card's form (its number, holder, phone, ...); its members come with the form that reads them. */
@JsonBean
public class BankFactor implements Serializable {
}
