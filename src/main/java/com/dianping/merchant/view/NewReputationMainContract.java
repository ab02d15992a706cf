/*
 * Declares the MVP contract for the reputation tab screen: the presenter fetches tab info and
 * hands it to getTabInfoSuccess, and the view shows or dismisses a progress dialog.
 */
package com.dianping.merchant.view;

import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

public class NewReputationMainContract {
    static {
        b.a("8378cf9a0e4da6ff927e7143cb34fee3");
    }

    public interface View extends IView<IPresenter> {
        void getTabInfoSuccess(KoubeiTabList result, boolean modify);

        void showDialog(String des);

        void dismissDialog();
    }

    public interface Presenter extends IPresenter {
        void getTabInfo();
    }
}
