/*
 * Defines the two sides of the sound settings screen. View adds a call to update the master switch
 * and the table. Presenter adds calls to read and set the all-sounds state, alongside loading and
 * saving the per-module off list.
 */
package com.dianping.view;

import android.content.DialogInterface;

import com.dianping.model.SoundStatusList;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

import java.util.List;

public class SoundSettingContract {
    static {
        b.a("ae4bf7ad663c9bee03d528ca354b25c1");
    }

    public interface View extends IView<IPresenter> {

        void showData(SoundStatusList instance);

        void showSimpleAlertDialog(String title, String msg, String cancelBtnTitle, DialogInterface.OnClickListener cancelListener, String confirmBtnTitle, DialogInterface.OnClickListener confirmListener);

        void showShortToast(String msg);

        /**
         * The activity treats true as sounds open: the table is visible and the master switch
         * shows off.
         */
        void refreshAllSoundsSettingStatus(Boolean isHidden);

        void showProgressDialog(String msg);

        void dismissDialog();

        void endAct();


    }

    public interface Presenter extends IPresenter {

        void loadSettingStatus();

        void updateSettingStatus(List offSettingList);

        /**
         * The activity passes false when its master switch is turned on, and true when it is
         * turned off.
         */
        void updateAllSoundsStatus(Boolean soundStatus);

        void getAllSoundsStatus();

    }
}
