/*
 * Serves one script method, getMerchantInfo. It first requests the shop-info permissions from the
 * container and, only on a grant, asks APIEnviroment for the merchant asynchronously. A result
 * becomes an argument map with poiId, name and, when the merchant carries extra JSON text, an
 * expandProperties map. A null merchant becomes error 3500, and failures pass their code and
 * message through unchanged.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.merchant.IGetMerchantInfoCallback;
import com.meituan.doraemon.api.merchant.MCMerchantInfo;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.internal.PermissionRegisterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class MCMerchantModule extends MCBaseModule {

    static {
        b.a("ddf8853416bdae48e4946ffcc81d1982");
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCMerchantModule";
    }

    public MCMerchantModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {

        switch (methodKey) {
            case "getMerchantInfo":
                getMerchantInfo(callback);
                break;
            default:
                // Any key other than getMerchantInfo gets the not-exist error and is logged.
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }

    private void getMerchantInfo(final IModuleResultCallback callback) {
        // The permission list comes from PermissionRegisterHelper under the API name
        // getMerchantInfo; a denial returns the container's code and message unchanged.
        getMCContext().requestAPIPermissons("getMerchantInfo", PermissionRegisterHelper.getShopInfoPermissions(), new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                getMerchantInfoInternal(callback);
            }

            @Override
            public void onDenied(int errorCode, String message) {
                callback.fail(errorCode, message);
            }
        });
    }

    private void getMerchantInfoInternal(final IModuleResultCallback callback) {
        APIEnviroment.getInstance().getMerchantInfo(new IGetMerchantInfoCallback() {
            @Override
            public void onSuccess(MCMerchantInfo merchantInfo) {
                if (merchantInfo == null) {
                    // A successful lookup that yields no merchant is still reported as failure
                    // 3500 with its standard message.
                    callback.fail(3500, ErrorCodeMsg.getMsg(3500));
                } else {
                    IModuleMethodArgumentMap data = getModuleArgumentFactory().createMethodArgumentMapInstance();

                    if (merchantInfo != null) {
                        data.putString("poiId", merchantInfo.getPoiId());
                        data.putString("name", merchantInfo.getMerchantName());

                        // expandProperties is added only when the expand string is non-empty.
                        if (!TextUtils.isEmpty(merchantInfo.getExpandJSONStr())) {
                            IModuleMethodArgumentMap expand = getModuleArgumentFactory().createMethodArgumentMapInstance();

                            // If the string is not valid JSON the exception is swallowed, and the
                            // fresh map is attached with nothing appended, so callers see
                            // expandProperties present but empty.
                            try {
                                JSONObject expandJSON = new JSONObject(merchantInfo.getExpandJSONStr());
                                expand.append(expandJSON);
                            } catch (JSONException e) {
                                //ignore this
                            }

                            data.putMap("expandProperties", expand);
                        }
                    }

                    callback.success(data);
                }
            }

            @Override
            public void onFail(int code, String message) {
                callback.fail(code, message);
            }
        });
    }
}
