/*
 * A singleton that binds a view to a DTStatisticModel and registers it with ClickManager for
 * clicks or with ExposeManager for views. Registration first resolves the page key from the user
 * info's custom cid, then the cid object, then the view's context. It then takes a private copy of
 * the user info and settles the index from the argument or the INDEX entry. Any other event type
 * throws.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dianping.ditingcollect.BaseCollectManager;
import com.dianping.ditingcore.click.ClickManager;
import com.dianping.ditingcore.expose.ExposeManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * Manager class for collect and report
 */
public class DTCollectManager extends BaseCollectManager<DTUserInfo, DTStatisticModel> {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DTCollectManager mInstance;

    static {
        b.a("cf4dcf34e589a2f85d42177189ca5cac");
    }

    public static DTCollectManager getInstance() {
        if (mInstance == null) {
            synchronized (DTCollectManager.class) {
                if (mInstance == null) {
                    mInstance = new DTCollectManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Passing null data makes view events use the two-argument ExposeManager.addView.
     */
    public void registerModuleEvent(@NonNull View module, @NonNull String bid, DTUserInfo userInfo, int type, Object cid, int eventType, DTStatisticModel model) {
        registerModuleEvent(module, bid, userInfo, type, cid, eventType, model, null);
    }

    @Override
    public void registerModuleEvent(@NonNull View module, @NonNull String bid, DTUserInfo userInfo, int type, Object cid, int eventType, DTStatisticModel model, Object data) {
        if (model == null)
            return;

        // A non-null userInfo replaces any preset pageKey, even with a null custom cid. When
        // userInfo is null, a pageKey already set on the model is kept.
        if (userInfo != null) {
            model.pageKey = userInfo.getCustomCid();
        }
        if (TextUtils.isEmpty(model.pageKey)) {
            if (cid != null)
                model.pageKey = AppUtil.generatePageInfoKey(cid);
            else {
                model.pageKey = AppUtil.generatePageInfoKey(module.getContext());
            }
        }
        // update copies the entries into new maps, so later puts on the caller's userInfo do not
        // change the registered model. A null userInfo yields an empty copy.
        DTUserInfo temp = new DTUserInfo();
        temp.update(userInfo);
        String index = temp.getIndex();
        // Integer.valueOf throws NumberFormatException on a non-numeric INDEX. Example: type
        // MAX_VALUE with INDEX "5" becomes type 5.
        if (!TextUtils.isEmpty(index) && type == Integer.MAX_VALUE) {
            type = Integer.valueOf(index);
        }
        model.userInfo = temp;
        model.bid = bid;
        // A zero index argument takes the INDEX entry if there is one; any other argument (already
        // replaced above by the entry when it was Integer.MAX_VALUE) becomes model.index.
        if(type == 0){
            // When type is 0 and there is no INDEX entry, model.index is left unchanged.
            if(userInfo != null && userInfo.getIndex() != null)
                model.index = Integer.parseInt(userInfo.getIndex());
        }else {
            model.index = type;
        }
        if (eventType == DTAnalytics.EVENT_CLICK) {
            ClickManager.getInstance().addView(module, model);
        } else if (eventType == DTAnalytics.EVENT_VIEW) {
            if (data != null) {
                ExposeManager.getInstance().addView(module, model, data);
            } else {
                ExposeManager.getInstance().addView(module, model);
            }
        } else {
            // The model has already been filled in when this throws; it is just not registered
            // with either manager.
            throw new IllegalArgumentException("Invalid event type");
        }
    }
}
