package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to a bound card's factors and texted code (/api/wallet/verify-factor-and-sms): whether the account has a pay password, the words to show, and the offer to show once bound. */
@JsonBean
public class CardVerifySMS implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean ifPasswordSet;

    public boolean isIfPasswordSet() {
        return ifPasswordSet;
    }

    private String pageMessage;
    private CampaignInfo campaignInfo;

    public String getPageMessage() {
        return pageMessage;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }
}
