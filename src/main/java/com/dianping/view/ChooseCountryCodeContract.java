/*
 * Pairs the country-code list's view and presenter sides: the presenter exposes
 * getCountryCodeList, and the view receives pages through addRuleList or an error through
 * requestFailed.
 */
package com.dianping.view;

import com.dianping.model.InterCodeRuleList;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;
import com.meituan.android.paladin.b;

public class ChooseCountryCodeContract  {

    static {
        b.a("dc6275747565cb7fbe1fd33ca805f13b");
    }
    public interface View extends IView<IPresenter> {
        void dismissDialog();

        void addRuleList(InterCodeRuleList object);

        void requestFailed();

    }

    public interface Presenter extends IPresenter {
        void getCountryCodeList();
    }
}
