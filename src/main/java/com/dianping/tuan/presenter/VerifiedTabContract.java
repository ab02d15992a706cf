/*
 * Defines the two roles for the verified-tabs screen: a presenter loads tabs for a code string,
 * and a view shows progress and then builds its title bar.
 */
package com.dianping.tuan.presenter;

import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.Task;

public class VerifiedTabContract {
    static {
        com.meituan.android.paladin.b.a("723e9c1cdc7ef8c6e3aff6dbd417ba13");
    }

    public interface TabView2 {
        /**
         * Receives null when loading fails, as well as the decoded array on success.
         */
        void initTitleBar(VerifiedTabDo[] tabs);

        void showProgressDialog(String message);

        void dismissDialog();
    }

    public interface TabPresenter extends Task {
        void loadTabs(String tabs);
    }
}
