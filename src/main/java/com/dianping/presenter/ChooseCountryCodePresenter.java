/*
 * Presenter for the country-code picker: on request it has its ChooseCountryCodeModel fetch the
 * rule list from a fixed endpoint, decoded with InterCodeRuleList.DECODER, and hands the result or
 * a failure to the view. onDestroy is passed on to the model, while onStart and onStop do nothing.
 */
package com.dianping.presenter;

import com.dianping.model.ChooseCountryCodeModel;
import com.dianping.model.InterCodeRuleList;
import com.dianping.mvp.MvpCallBack;
import com.dianping.view.ChooseCountryCodeContract;
import com.meituan.android.paladin.b;

public class ChooseCountryCodePresenter implements ChooseCountryCodeContract.Presenter {
    ChooseCountryCodeContract.View view;
    ChooseCountryCodeModel model;

    static {
        b.a("0774c0640c84afef95fc12e0816c9094");
    }

    public ChooseCountryCodePresenter(ChooseCountryCodeContract.View view) {
        this.view=view;
        // The model is built here and kept for the presenter's life, so onDestroy can release the
        // same instance that served the requests.
        this.model=new ChooseCountryCodeModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        this.model.onDestroy();
    }

    @Override
    public void getCountryCodeList() {
        this.model.getCountryCodeList("https://api.example/mapi/getintermobile.mp", InterCodeRuleList.DECODER,
                new MvpCallBack<InterCodeRuleList>() {
                    @Override
                    public void onRequestFinish(InterCodeRuleList response) {
                            view.addRuleList(response);
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        // The failure message is dropped; the view is only told that the request
                        // failed.
                        view.requestFailed();

                    }
                });
    }
}
