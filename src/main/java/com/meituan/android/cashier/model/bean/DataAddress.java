package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** Where the card number reader's model file is downloaded from. */
@JsonBean
public class DataAddress implements Serializable {
    @SerializedName("cardno_match_file")
    private String cardNoMatchFile;

    public String getCardNoMatchFile() {
        return cardNoMatchFile;
    }
}
