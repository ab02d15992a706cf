/*
 * Exposes one callable method, getMerchantInfo, to the module dispatch. invoke routes the key, and
 * the call first asks the context for the shop-info API permissions. Only when those are granted
 * does it query MCMerchantManager and report the store id and name back through the same result
 * callback. Any other key fails with code 1001 and is logged.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.merchant.MCMerchantInfo;
import com.meituan.doraemon.merchant.MCMerchantManager;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.internal.PermissionRegisterHelper;

public final class MCMerchantModule extends MCBaseModule {

    static {
        b.a("6d3dbf428bb37e9f70e6fa857b10cecc");
    }

    public MCMerchantModule(MCContext mcContext) {
        super(mcContext);
    }

    /**
     * Dispatches on the method key. args is ignored because the merchant lookup takes no
     * parameters, and an unknown key gets error 1001 only when a callback was supplied.
     */
    @Override
    public void invoke(String key, IModuleMethodArgumentMap args, final IModuleResultCallback callback) {

        switch (key) {
            case "getMerchantInfo":
                getMerchantInfo(callback);
                break;
            default:
                //错误：方法未实现
                if (callback != null) {
                    callback.fail(1001,
                            ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + key);
                break;
        }
    }

    /**
     * 获取商户信息：门店id和门店名称
     */

    private void getMerchantInfo(final IModuleResultCallback callback) {

        // Permission is checked on every call, so the merchant manager is queried only after
        // onGranted fires; a denial forwards the error code and permission name unchanged.
        getMCContext().requestAPIPermissons("getMerchantInfo", PermissionRegisterHelper.getShopInfoPermissions(), new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                getMerchantInfoInternal(callback);
            }

            @Override
            public void onDenied(int errorCode, String permission) {
                callback.fail(errorCode, permission);
            }
        });
    }

    private void getMerchantInfoInternal(final IModuleResultCallback callback) {
        MCMerchantManager.getMerchantInfo(new IGetMerchantInfoCallback() {
            @Override
            public void onSuccess(MCMerchantInfo mcMerchantInfo) {
                IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
                // A null info still counts as success: the caller receives an empty map with no
                // poiId or name keys.
                if (mcMerchantInfo != null) {
                    map.putString("poiId", mcMerchantInfo.getPoiId());
                    map.putString("name", mcMerchantInfo.getMerchantName());
                }
                callback.success(map);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Manager errors pass straight through with their own code and message.
                callback.fail(errorCode, msg);
            }
        });
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCMerchantModule";
    }
}
