/*
 * Reacts to specific server error codes while the calling view controller's activity is alive. It
 * rewrites the message text for code 1001 and shows dialogs through ErrorDialogProvider for 1007,
 * 1006 and 2015. ExceptionHandler.showUserError calls filterBusinessException before converting
 * the throwable. The static isWaimai records the tenant decision made by the latest 1001 handling.
 */
package com.meituan.epassport.core.error;

import android.annotation.TargetApi;
import android.os.Build;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.StringUtils;

public class BusinessErrorHandler {


    /**
     * Static and shared by all callers; starts false and is written only in the 1001 branch.
     */
    public static boolean isWaimai;

    static {
        b.a("b1504efcb58e7fa31177928629d4a1b3");
        isWaimai = false;
    }

    /**
     * The Stub holder creates the instance the first time it is used, relying on JVM class
     * initialization.
     */
    public static BusinessErrorHandler singleInstance() {
        return Stub.INSTANCE;
    }

    public boolean isServerException(Throwable t) {
        return t instanceof ServerException;
    }

    /**
     * 服务端特殊错误码的处理
     *
     * @param viewController 调用该接口的viewController，如果为null则不会执行任何操作
     * @param serverException 服务端异常
     */
    public void filterBusinessException(ViewControllerOwner<?> viewController,
                                         ServerException serverException) {
        // Skips all handling when the activity is gone, so no dialog is shown on a finishing or
        // destroyed activity.
        if (!isAlive(viewController) || serverException == null) {
            return;
        }
        // Error codes without a case fall through, and the message stays unchanged.
        switch (serverException.getErrorCode()) {
            // 账号错误，按是否需要租户码替换提示文案
            case 1001:
                // Uses the tenant wording only when the part type is nonzero and the theme enables
                // tenant codes; otherwise it uses the verify-account wording.
                String errMsg = StringUtils.getString(isNeedTenant(viewController) && BizThemeManager.THEME.isTenantEnabled() ?
                        R.string.epassport_account_error_erp : R.string.epassport_verify_account_error_erp);
                // Set to true whenever the part type is 0, whatever the theme's tenant setting.
                isWaimai = !isNeedTenant(viewController);
                serverException.setMessage(errMsg);
                break;
            // 未绑定手机号
            case 1007:
                ErrorDialogProvider.showPhoneNoBindDialog(viewController.getOwnerFragmentManager());
                break;
            // 弱密码锁定
            case 1006:
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(),
                        R.string.epassport_weak_pwd_call_service_to_unlock,
                        viewController.getOwnerFragmentManager(),
                        viewController.getActivity());
                break;
            // 账号风险锁定
            case 2015:
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(),
                        R.string.epassport_account_risk_call_service_to_unlock,
                        viewController.getOwnerFragmentManager(),
                        viewController.getActivity());
                break;
        }

    }

    private boolean isNeedTenant(ViewControllerOwner<?> viewController) {
        // A local mode gives 0 without reading AccountGlobal; otherwise the account params' part
        // type decides, and any nonzero value needs a tenant.
        int partType = ParamMeasureSpec.isLocalPartType(viewController.mode()) ? 0
                : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        return partType != 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isAlive(ViewControllerOwner<?> viewController) {
        // Activity.isDestroyed exists only from API 17, so older devices are checked with
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (viewController != null && viewController.getActivity() != null
                    && !viewController.getActivity().isFinishing() &&
                    !viewController.getActivity().isDestroyed());
        } else {
            return (viewController != null && viewController.getActivity() != null
                    && !viewController.getActivity().isFinishing());
        }
    }

    private static class Stub {
        static BusinessErrorHandler INSTANCE = new BusinessErrorHandler();
    }
}
