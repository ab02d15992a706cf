package com.meituan.android.wallet.index.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet home's content (/api/wallet/walletmain); its members come with the home page that reads them. */
@JsonBean
public class WalletInfo implements Serializable {
}
