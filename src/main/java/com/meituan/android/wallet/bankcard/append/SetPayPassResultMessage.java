package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to the pay password set while binding a card (/api/wallet/setpaypass): the words to show and the offer to show once bound. */
@JsonBean
public class SetPayPassResultMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pageMessage;
    private CampaignInfo campaignInfo;

    public String getPageMessage() {
        return pageMessage;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }
}
