package com.meituan.android.cashier.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The cashier's page of cash tickets an order may use; its members come with the list that reads them. */
@JsonBean
public class CashTicketSelectListInfo implements Serializable {
}
