/*
 * Submits the signing of an agreement for the agreement dialog, identified by its int code. The
 * dialog closes on a response code of 200. Any other code shows the server's errorMsg, and a
 * failed request shows the error text passed to the callback.
 */
package com.dianping.communication.presenter;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.CommonCallBack;
import com.dianping.communication.data.BusinessData;
import com.dianping.communication.data.IBusinessData;
import com.dianping.communication.view.IBusinessDialogView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.b;

public class BusinessDialogPresent implements IPresenter{



    IBusinessDialogView view;
    IBusinessData data;

    static {
        b.a("94d00c3014bd78eacd6e1dd50d4ff643");
    }

    public BusinessDialogPresent(IBusinessDialogView view){
        this.view = view;
        data = new BusinessData();
    }

    public void imagreementsigninsert(int agreementCode) {
        if (data != null) {
            data.imagreementsigninsert(agreementCode, new CommonCallBack() {
                @Override
                public void result(DPObject result) {
                    if (view != null) {
                        int code = result.getInt("code");
                        // Only exactly 200 counts as success. Example: a response with code 500
                        // passes its errorMsg to view.error, and the dialog stays open.
                        if (code != 200) {
                            String errorMsg = result.getString("errorMsg");
                            view.error(errorMsg);
                        } else {
                            view.close();
                        }
                    }
                }

                @Override
                public void result(DPObject[] result) {

                }

                @Override
                public void error(String s) {
                    view.error(s);
                }
            });
        }
    }


    /**
     * The dialog holds no user or shop data, so every identity getter returns null.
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
        return null;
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
        return null;
    }

    @Override
    public void onDestroy() {

    }
}
