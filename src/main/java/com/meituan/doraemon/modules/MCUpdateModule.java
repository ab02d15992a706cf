/*
 * Exposes mini-app update control to the bridge. invoke maps three method keys to checking for a
 * newer package, downloading it, and broadcasting a reload event, each keyed by the mini-app id
 * from getMiniAppEvn(). The check and the download answer through the callback; applyUpdate only
 * sends an event and never answers. resetMiniApp is reached outside invoke: it clears stored
 * resources and returns a status code.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.install.IDownloadCallback;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.sdk.update.MCUpdateManager;

public class MCUpdateModule extends MCBaseModule {

    static {
        b.a("8bc94927c508ca74ce89ec1cca8680df");
    }

    public MCUpdateModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap argumentMap, IModuleResultCallback resultCallback) {
        // Unknown keys are only logged; unlike the default branches of the other modules, no
        // failure is sent to the callback.
        switch (methodKey) {
            case "onCheckForUpdate":
                onCheckForUpdate(resultCallback);
                break;
            case "onUpdate":
                onUpdate(resultCallback);
                break;
            case "applyUpdate":
                applyUpdate();
                break;
            default:
                MCLog.codeLog(this.getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    private void onCheckForUpdate(IModuleResultCallback resultCallback) {
        // The check runs synchronously, and its answer is wrapped as {hasUpdate: boolean}.
        boolean hasUpdate = MCUpdateManager.checkUpdateMRN(getMiniAppEvn().getMiniAppId());
        IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
        resultMap.putBoolean("hasUpdate", hasUpdate);
        resultCallback.success(resultMap);
    }

    private void onUpdate(IModuleResultCallback resultCallback) {
        // The download is asynchronous, so the callback is answered later from IDownloadCallback.
        // On failure the download status and message pass straight through; on success the result
        // is null, so the file path is not returned.
        MCUpdateManager.downloadPackageMRN(getMiniAppEvn().getMiniAppId(), new IDownloadCallback() {
            @Override
            public void onDownloadFail(int status, String errorMsg) {
                resultCallback.fail(status, errorMsg);
            }

            @Override
            public void onDownloadSuccess(String downloadFilePath) {
                resultCallback.success(null);
            }
        });
    }

    private void applyUpdate() {
        // The payload is built with String.format, so an id of abc gives {miniAppid:abc} with the
        // id unquoted.
        MCEventRouter.getInstance().send("miniapp:reload", String.format("{miniAppid:%s}", getMiniAppEvn().getMiniAppId()));
    }

    /**
     * Returns 0 when clearStorageResource reports success and 4013 otherwise.
     */
    public int resetMiniApp() {
        boolean deleteResult = getMCContext().clearStorageResource();
        if (deleteResult) {
            return 0;
        } else {
            return 4013;
        }
    }

    @NonNull
    @Override
    public String getModuleName() {
        // The module name differs from the class name.
        return "MCUpdateManager";
    }

}
