/*
 * MVP contract between two sides: a view that can show or dismiss a progress dialog and receives
 * tab data in initTitleBar, and a presenter that checks titles for an edper value.
 */
package com.dianping.merchant.t.view;

import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

public class VerifyRecordAndShanHuiContract {
	static{
		b.a("7a27fe1ed5d37e8bd5cb9c533bfa543b");
	}
    public interface View extends IView<IPresenter> {
        void showProgressDialog(String msg);

        void dismissDialog();

        void initTitleBar(VerifiedTabDo[] verifiedTabs);
    }

    public interface Presenter extends IPresenter {
        void checkTitle(String edper);
    }
}
