/*
 * Defines the two sides of the notification settings screen. View holds what the presenter may
 * call on the screen: data, dialogs, toasts and closing. Presenter holds what the screen calls to
 * load and save module status.
 */
package com.dianping.view;

import android.content.DialogInterface;

import com.dianping.model.PushStatusList;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

import java.util.List;

public class NotificationSettingContract {

    static {
        b.a("26ad72880473cd32bd2e768f96c7c49d");
    }

    public interface View extends IView<IPresenter> {

        void showData(PushStatusList instance);

        void showSimpleAlertDialog(String title, String msg, String cancelBtnTitle, DialogInterface.OnClickListener cancelListener, String confirmBtnTitle, DialogInterface.OnClickListener confirmListener);

        void showShortToast(String msg);

        void showProgressDialog(String msg);

        void dismissDialog();

        void endAct();


    }

    public interface Presenter extends IPresenter {

        void loadSettingStatus();

        /**
         * Takes a raw List. The activity passes its module types as strings for the modules
         * switched off.
         */
        void updateSettingStatus(List offSettingList);

    }
}
