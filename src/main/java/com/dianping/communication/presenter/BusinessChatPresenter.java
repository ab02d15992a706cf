/*
 * Links the chat screen to the business data layer. onCreate stores the user and shop ids, and the
 * hint and transfer requests send those ids. Each request passes a callback that reads named
 * fields from the returned object and calls the view only on a positive outcome. Array results and
 * errors are ignored. Call onCreate first, otherwise the requests that use the ids send nulls.
 */
package com.dianping.communication.presenter;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.CommonCallBack;
import com.dianping.communication.data.BusinessData;
import com.dianping.communication.data.IBusinessData;
import com.dianping.communication.view.IBusinessChatView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.b;

public class BusinessChatPresenter implements IPresenter {

    /**
     * Created when the field is initialised, so the null checks in the request methods pass unless
     * same-package code replaces this field.
     */
    IBusinessData data = new BusinessData();
    IBusinessChatView view;
    String shopId;
    String userId;

    static {
        b.a("db9a77f8602fabb477e073f3a59b59d1");
    }

    public BusinessChatPresenter(IBusinessChatView chatView) {
        view = chatView;
    }

    public void onCreate(String userId, String shopId) {
        this.userId = userId;
        this.shopId = shopId;
    }


    /**
     * The view is told about success only when the boolean field "result" is true. A false result
     * or an error gives no feedback at all.
     */
    public void onlineStatusChange(int status) {
        data.onlineStatusChange(status, new CommonCallBack() {
            @Override
            public void result(DPObject result) {
                if (result.getBoolean("result")) {
                    view.showChangeStatusSuccess();
                }
            }

            @Override
            public void result(DPObject[] result) {
            }

            @Override
            public void error(String s) {

            }
        });
    }

    public void getImagreementsignquery() {
        if (data != null) {
            data.getImagreementsignquery(new CommonCallBack() {
                @Override
                public void result(DPObject result) {
                    // All three fields are read, but the dialog opens only when needSign is true.
                    // The int agreementCode is passed on with the URL, and
                    // BusinessDialogPresent.imagreementsigninsert takes the same kind of code when
                    // it submits the signing.
                    String agreementUrl = result.getString("agreementUrl");
                    boolean needSign = result.getBoolean("needSign");
                    int agreementCode = result.getInt("agreementCode");
                    if (needSign) {
                        if (view != null) {
                            view.showAgreementDialog(agreementUrl, agreementCode);
                        }
                    }
                }

                @Override
                public void error(String s) {

                }

                @Override
                public void result(DPObject[] result) {

                }
            });
        }
    }


    public void getShopchathint() {
        if (data != null) {
            // Uses the ids stored by onCreate. The hint is passed to the view every time, with the
            // response keys "tag", "clickurl" and "bizid", so any of those values may be absent.
            data.shopchathint(getShopId(), getUserId(), new CommonCallBack() {
                @Override
                public void result(DPObject result) {
                    String tag = result.getString("tag");
                    String clickUrl = result.getString("clickurl");
                    String bizId = result.getString("bizid");

                    if (view != null) {
                        view.showShopChatHint(tag, clickUrl, bizId);
                    }
                }

                @Override
                public void result(DPObject[] result) {

                }

                @Override
                public void error(String s) {

                }
            });
        }
    }

    public void showTransfer() {
        // jumpUrl is read only when showTransferButton is true. Otherwise the view is never
        // called, so the button stays however it was before.
        data.showTransfer(getShopId(), getUserId(), new CommonCallBack() {
            @Override
            public void result(DPObject result) {
                boolean showTransferButton = result.getBoolean("showTransferButton");
                if (showTransferButton) {
                    String jumpUrl = result.getString("jumpUrl");
                    view.showTransfer(jumpUrl);
                }
            }

            @Override
            public void result(DPObject[] result) {

            }

            @Override
            public void error(String s) {

            }
        });
    }

    /**
     * This presenter keeps only ids, so the name and logo getters return null.
     */
    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public void onDestroy() {

    }

}
