package com.meituan.android.wallet.base.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A page of a wallet list: where the next page starts, how many there are, and whether more follow (1). */
@JsonBean
public class PageInfo implements Serializable {
    private int offset;
    private int total;
    @SerializedName("has_more")
    private int hasMore;

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    public int getHasMore() {
        return hasMore;
    }
}
