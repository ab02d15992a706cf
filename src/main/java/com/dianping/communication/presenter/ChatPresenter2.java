/*
 * Drives the business chat screen: changing online status, and loading the agreement-sign prompt,
 * a shop chat hint and a transfer button. Each call sends one request through ImShopDataService
 * and maps a DPObject reply onto IBusinessChatView, ignoring string and array replies. setIds
 * stores the user and shop IDs that loadShopChatHint and loadTransferButton pass to the service.
 * It must be called before those two, or they send null IDs.
 */
package com.dianping.communication.presenter;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.communication.data.ImShopDataApi;
import com.dianping.communication.data.ImShopDataService;
import com.dianping.communication.view.IBusinessChatView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.PaladinResources;

public class ChatPresenter2 implements IPresenter {

    /**
     * Both stay null until setIds is called; changeStatus and loadAgreement do not use them.
     */
    String userId;
    String shopId;

    ImShopDataApi dataModel = new ImShopDataService();

    IBusinessChatView view;

    static {
        PaladinResources.track("db9a77f8602fabb477e073f3a59b59d1");
    }

    public ChatPresenter2(IBusinessChatView view) {
        this.view = view;
    }

    public void setIds(String userId, String shopId) {
        this.userId = userId;
        this.shopId = shopId;
    }

    /**
     * Same handling as BusinessListPresenter.changeStatus: success is shown only when result is
     * true, and anything else updates nothing.
     */
    public void changeStatus(int onlineStatus) {
        dataModel.changeOnlineStatus(onlineStatus, new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                boolean result = object.getBoolean("result");
                if (result) {
                    view.showChangeStatusSuccess();
                }
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    public void loadAgreement() {
        // Checks the data service here, and the view further down, before using them.
        if (dataModel != null) {
            dataModel.fetchAgreementSignStatus(new DataCallback() {
                @Override
                public void onStringResult(String value) {
                }

                @Override
                public void onObjectResult(DPObject object) {
                    String agreementUrl = object.getString("agreementUrl");
                    boolean needSign = object.getBoolean("needSign");
                    // The server's agreementCode is handed to the dialog as its agreement type.
                    int agreeType = object.getInt("agreementCode");
                    // The dialog opens only when signing is needed and a view is attached;
                    // otherwise the reply is dropped.
                    if (needSign && view != null) {
                        view.showAgreementDialog(agreementUrl, agreeType);
                    }
                }

                @Override
                public void onObjectArrayResult(DPObject[] objects) {
                }
            });
        }
    }

    public void loadShopChatHint() {
        if (dataModel != null) {
            dataModel.fetchChatHint(getShopId(), getUserId(), new DataCallback() {
                @Override
                public void onStringResult(String value) {

                }

                @Override
                public void onObjectResult(DPObject object) {
                    String tag = object.getString("tag");
                    String clickUrl = object.getString("clickurl");
                    String binzid = object.getString("bizid");
                    // The hint is forwarded whenever a view is attached, with no flag in the reply
                    // deciding whether to show it.
                    if (view != null) {
                        view.showShopChatHint(tag, clickUrl, binzid);
                    }
                }

                @Override
                public void onObjectArrayResult(DPObject[] objects) {

                }
            });
        }
    }

    public void loadTransferButton() {
        dataModel.fetchTransferStatus(getShopId(), getUserId(), new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                // jumpUrl is read only when showTransferButton is true; a false flag leaves the
                // view untouched.
                boolean showTransferButton = object.getBoolean("showTransferButton");
                if (showTransferButton) {
                    String jumpUrl = object.getString("jumpUrl");
                    view.showTransfer(jumpUrl);
                }
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns the value last given to setIds, or null before it has been called.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }
}
