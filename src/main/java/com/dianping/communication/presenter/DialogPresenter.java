/*
 * Signs an agreement from the dialog screen and tells IBusinessDialogView whether to close or show
 * an error. requestAndClose sends the agreement type through ImShopDataService. A code of 200
 * closes the dialog, while any other code, or a string reply, reports an error message.
 */
package com.dianping.communication.presenter;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.communication.data.ImShopDataApi;
import com.dianping.communication.data.ImShopDataService;
import com.dianping.communication.view.IBusinessDialogView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.PaladinResources;

public class DialogPresenter implements IPresenter {

    IBusinessDialogView view;
    ImShopDataApi dataModel;

    static {
        PaladinResources.track("94d00c3014bd78eacd6e1dd50d4ff643");
    }

    public DialogPresenter(IBusinessDialogView view) {
        this.view = view;
        // The data service is created here rather than at the field declaration, once per
        // presenter.
        dataModel = new ImShopDataService();
    }

    public void requestAndClose(int agreeType) {
        if (dataModel != null) {
            dataModel.signAgreement(agreeType, new DataCallback() {
                @Override
                public void onStringResult(String value) {

                    // A string reply is treated as failure, and its text is shown as the error.
                    view.error(value);
                }

                @Override
                public void onObjectResult(DPObject object) {
                    if (view != null) {
                        int code = object.getInt("code");
                        // Only 200 counts as success. For example, a code of 500 shows the
                        // server's errorMsg and leaves the dialog open.
                        if (code != 200) {
                            String errorMsg = object.getString("errorMsg");
                            view.error(errorMsg);
                        } else {
                            view.close();
                        }
                    }
                }

                @Override
                public void onObjectArrayResult(DPObject[] objects) {

                }
            });
        }
    }

    /**
     * No identity is kept; these getters all return null.
     */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getShopId() {
        return null;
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

    @Override
    public void onDestroy() {

    }
}
