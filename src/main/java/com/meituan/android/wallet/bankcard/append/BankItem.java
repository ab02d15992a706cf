package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;

/** A bank a card can be bound of, as the bank list shows it: name, initial, whether popular, its limit and status. */
@JsonBean
public class BankItem implements Serializable {
    @MapProperty(mapProperty = "name")
    private String name;
    @MapProperty(mapProperty = "character")
    private String character;
    @MapProperty(mapProperty = "hot")
    private boolean hot;
    @MapProperty(mapProperty = "amount")
    private double amount;
    @MapProperty(mapProperty = "statusInfo")
    private String statusInfo;
    @MapProperty(mapProperty = "errorStatus")
    private boolean errorStatus;
    @MapProperty(mapProperty = "bankType")
    private String bankType;
}
