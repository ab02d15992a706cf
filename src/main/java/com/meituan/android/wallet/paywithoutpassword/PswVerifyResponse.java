package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.paycommon.lib.wxpay.bean.Agreement;

import java.io.Serializable;

/**
 * The wallet server's answer to the password check before a password-free pay setting
 * (/api/wallet/set-nopass-verify): whether it is on, the quota in force and those on offer, the
 * words shown when on (around the quota) and when off, and the service agreement.
 */
@JsonBean
public class PswVerifyResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean noPassOn;
    private int defaultQuota;
    private int[] quotas;
    private NoPassOnInfo noPassOnInfo;
    private String noPassOffInfo;
    private Agreement agreement;

    public boolean isNoPassOn() {
        return noPassOn;
    }

    public int getDefaultQuota() {
        return defaultQuota;
    }

    public int[] getQuotas() {
        return quotas;
    }

    public NoPassOnInfo getNoPassOnInfo() {
        return noPassOnInfo;
    }

    public String getNoPassOffInfo() {
        return noPassOffInfo;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    /** The words around the quota while password-free pay is on. */
    @JsonBean
    public static class NoPassOnInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String tipHead;
        private String tipTail;

        public String getTipHead() {
            return tipHead;
        }

        public String getTipTail() {
            return tipTail;
        }
    }
}
