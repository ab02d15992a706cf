/*
 * Pairs the view callbacks with the presenter actions for changing the login name. changeAccount
 * submits the new name, and the view answers through changeSuccess or through changeFailed, which
 * gets the whole response.
 */
package com.meituan.epassport.modules.reset.account;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

/**
 * description: 修改用户名Contract
 */
public interface ChangeAccountContract {

    interface View extends BaseView{

        /**
         * 修改成功
         */
        void changeSuccess();

        /**
         * 修改失败
         * @param response bizApiResponse
         */
        void changeFailed(BizApiResponse<IntResult> response);
    }

    interface Presenter {

        /**
         * 修改用户名
         * @param newAccount 用户名
         */
        void changeAccount(String newAccount);

        void unSubscribe();
    }
}
