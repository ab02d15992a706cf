package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * The offer shown over the card list once a card is bound: its words, and its two buttons' words
 * with the (URL-encoded) page the right one opens.
 */
@JsonBean
public class CampaignInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String leftContent;
    private String rightContent;
    private String rightUrl;

    public String getContent() {
        return content;
    }

    public String getLeftContent() {
        return leftContent;
    }

    public String getRightContent() {
        return rightContent;
    }

    public String getRightUrl() {
        return rightUrl;
    }
}
