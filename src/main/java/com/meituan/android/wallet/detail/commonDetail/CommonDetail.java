package com.meituan.android.wallet.detail.commonDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** One transaction's detail (/api/wallet/creditdetail); its members come with the page that reads them. */
@JsonBean
public class CommonDetail implements Serializable {
}
