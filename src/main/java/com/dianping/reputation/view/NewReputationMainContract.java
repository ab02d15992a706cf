/*
 * Pairs the presenter and view interfaces for the reputation screen: the presenter loads the tabs,
 * and the view receives them and shows or hides a loading dialog.
 */
package com.dianping.reputation.view;

import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.Task;
import com.meituan.android.paladin.b;

public class NewReputationMainContract {
    static {
        b.a("d86da9290f70cda728b9854a5d6a39ca");
    }

    public interface Presenter extends Task {
        void getTabInfo();
    }

    public interface View {
        //成功获取tab信息
        void getTabInfoSuccess(KoubeiTabList tabList, boolean isDefaultTabs);

        void showDialog(String msg);

        void dismissDialog();
    }
}
