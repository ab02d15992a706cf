/*
 * Declares the view and presenter sides for the do-not-disturb settings. The presenter takes a
 * push type to fetch settings, or start time, end time, push type and a time division to upload
 * them. The view has matching callbacks for each success and failure.
 */
package com.dianping.view;

import com.dianping.model.PushCongfig;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

public class DoNotDisturbModeSettingContract {

    static {
        b.a("c7fa10474878d79bbbfd440f4de3bb04");
    }

    public interface View extends IView<IPresenter> {

        public void dismissDialog();
        public void uploadSuccess();
        public void uploadFailed(String msg);
        public void requestSuccess(PushCongfig pushCongfig);
        public void requestFailed();
        public void uploadDoNotDisturbModeSettingAsynchronously();
        public void requestDoNotDisturbModeSettingAsynchronously();
    }

    public interface Presenter extends IPresenter {
        public void requestDoNotDisturbModeSettingAsynchronously(String pushType);
        public void uploadDoNotDisturbModeSettingAsynchronously(String startTime, String endTime, String pushType, String pushTimeDivision);
    }
}
