/*
 * Adds the "Subscription" chat extra function with type 17, which matches the viewType of
 * SubscriptionViewHolder. Selecting it first clears the per-account "new" badge flag in the
 * "Parrot" SharedPreferences. It then asks the presenter for deposit permission and, depending on
 * the status, opens a redirect page, shows a tip, or launches IMPicassoActivity with the
 * order-receipt script. isShowNew and isShowPop read flags keyed by the account's device identity
 * and default to true. Only the "new" flag is cleared by this class.
 */
package com.dianping.communication.plugins.subscription;

import com.dianping.utils.TitansIntentUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.communication.ui.IMPicassoActivity;
import com.dianping.communication.utils.ImJsonUtils;
import com.dianping.communication.utils.ToastUtils;
import com.dianping.dppos.R;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@ExtraFunctionItem(linkName = "Subscription")
public class SubscriptionFunctionItem extends AFunction {

    static {
        PaladinResources.record("d936f1a3d77502d7c4512a663a7f45a5");
    }

    public SubscriptionFunctionItem() {
        super("订金收款");
    }

    /**
     * Default selection handler, which setListener can replace.
     */
    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            if (activity != null && activity.get() != null) {
                Activity act = activity.get();
                // The badge is cleared on every selection with a live activity. This happens
                // before the permission result and even when the activity is not an IView.
                hideNewTag();
                if (act != null && act instanceof IView) {
                    IChatPresenter presenter = ((IView)act).getPresenter();
                    if (presenter != null) {
                        //获取订金权限
                        presenter.getDespositPermission(new BusinessCardCallback<ImOrderPermissionDO>() {
                            @Override
                            public void onReceive(ImOrderPermissionDO orderPermission) {
                                // Status 0 opens redirectUrl when it is non-empty, otherwise
                                // toasts tips when those are non-empty, and otherwise does
                                // nothing. Status 1 opens the receipt page. Any other status does
                                // nothing.
                                if (orderPermission.status == 0) {
                                    if (!TextUtils.isEmpty(orderPermission.redirectUrl)) {
                                        TitansIntentUtils.startActivity(act, orderPermission.redirectUrl);
                                    } else if (!TextUtils.isEmpty(orderPermission.tips)) {
                                        ToastUtils.showLongToast(act, orderPermission.tips);
                                    }
                                } else if (orderPermission.status == 1) {
                                    JSONObject object =  ImJsonUtils.buildImBaseInfo((IView)act);
                                    Bundle bundle = new Bundle();
                                    // The receipt page's script path is fixed here and is not
                                    // taken from the permission response.
                                    bundle.putString("url", "MTAParrotPicassoJS/src/extension/OrderReceipt-bundle.js");
                                    bundle.putString("imBaseInfo", object.toString());
                                    Intent intent = new Intent(act, IMPicassoActivity.class);
                                    intent.putExtras(bundle);
                                    act.startActivity(intent);
                                }
                            }

                            @Override
                            public void onReceiveError(String error) {
                                // The error text is discarded and a fixed toast is shown instead.
                                ToastUtils.showLongToast(act, "获取权限失败");
                            }
                        });
                    }

                }
            }
        }
    };

    private void hideNewTag() {
        // Keys are scoped per account, so an identity of "abc" writes "isShowNew_abc". apply()
        // persists the value asynchronously.
        String deviceIdentify = BellKit.getInstance().getAccountDeviceIdentify();
        SharedPreferences pref = BellKit.context.getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isShowNew_" + deviceIdentify, false).apply();
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return PaladinResources.resource(R.drawable.chatplug_button_subscription);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public boolean isShowPop() {
        String deviceIdentify = BellKit.getInstance().getAccountDeviceIdentify();
        SharedPreferences pref = BellKit.context.getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        // "isShowPop_" is only read in this class and never written, so unless something else
        // writes it, the result is true.
        return pref.getBoolean("isShowPop_" + deviceIdentify, true);
    }

    @Override
    public boolean isShowNew() {
        String deviceIdentify = BellKit.getInstance().getAccountDeviceIdentify();
        SharedPreferences pref = BellKit.context.getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        return pref.getBoolean("isShowNew_" + deviceIdentify, true);
    }

    @Override
    public int getType() {
        // 17 pairs this item with the viewType "17" declared by SubscriptionViewHolder.
        return 17;
    }
}
