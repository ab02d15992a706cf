/*
 * Callbacks for the sub-account screen. A query yields the account's data or an error, and a
 * change reports only success or the failure's cause.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.libcore.ui.BaseView;

/**
 * What EPassportModifySubAccountFragment reports to its screen.
 */
public interface ModifySubAccountView extends BaseView {

    void onQuerySubAccInfoSuccess(SubAccountBean.BizAcctInfoTOBean bean);

    void onQuerySubAccInfoFailed(Throwable e);

    void onModifySubAccSuccess();

    void onModifySubAccFailed(Throwable e);
}
