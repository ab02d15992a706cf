/*
 * Base for the SMS-code senders: a subclass binds its views in onCreate and builds
 * sendSMSPresenter in generateSMSPresenter, and this constructor runs both in that order.
 * performClick puts the country code, phone number, part type and login flag into a RetrieveInfo
 * and passes it to the presenter. onPause unsubscribes the presenter and onDestroy tears it down.
 */
package com.meituan.epassport.core.business.sms;

import android.text.TextUtils;
import android.view.View;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.track.StatUtil;

public abstract class AbsSMSController extends BasicViewController {
    protected AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSMSPresenter;
    protected ViewControllerOwner<SendSmsResult> owner;
    protected View root;

    private String pageInfo;
    private String cid;
    private String bid;

    /**
     * owner and root are assigned before onCreate because subclasses read both there. onCreate
     * runs inside this constructor, so a subclass field set there must have no initializer, which
     * would run afterwards and overwrite it. The presenter is built last, after onCreate.
     */
    public AbsSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        this.root = root;
        this.owner = owner;
        onCreate();
        generateSMSPresenter();
    }

    protected abstract void generateSMSPresenter();

    public abstract void startTicker();

    protected void performClick(int mInterCode, String phoneNumber) {
        // The click is tracked only when pageInfo, cid and bid are all non-empty; the request is
        // sent either way.
        if (!TextUtils.isEmpty(pageInfo) && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(bid)) {
            StatUtil.onClick(pageInfo, cid, bid);
        }
        RetrieveInfo retrieveInfo = new RetrieveInfo();
        retrieveInfo.setIntercode(mInterCode);
        retrieveInfo.setMobile(phoneNumber);
        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        retrieveInfo.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(owner.mode()));
        this.sendSMSPresenter.execute(retrieveInfo);
    }

    @Override
    public void onPause() {
        sendSMSPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        sendSMSPresenter.onDestroy();
        owner = null;
    }

    public String getPageInfo() {
        return this.pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getCid() {
        return this.cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBid() {
        return this.bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
