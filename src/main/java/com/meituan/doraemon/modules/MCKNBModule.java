/*
 * Forwards named calls to MCKNBStrategy, and first asks for runtime permissions when the method
 * name appears in a fixed table. invoke turns the argument map into a JSON string and drops the
 * call if no activity is current. Otherwise it runs the strategy at once, or only after
 * requestPermissionIfNeed reports a grant. The table is built in onCreate through initPermissions,
 * so invoke depends on onCreate having run first. Activity results are handed straight on to
 * MCKNBStrategy.
 */
package com.meituan.doraemon.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.knb.MCKNBStrategy;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.internal.PermissionRegisterHelper;

import java.util.HashMap;
import java.util.Map;

public class MCKNBModule extends MCBaseModule {
    public static final String MODULE_NAME = "MCKNBModule";
    /**
     * Maps method names to the permission groups they need. A name with no entry runs without any
     * permission request. Filled by initPermissions, and read by invoke and
     * requestPermissionIfNeed.
     */
    private Map<String, String[]> permissionsMap;

    static {
        b.a("380df5bb19f7be284babae783a84d763");
    }

    public MCKNBModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // invoke reads permissionsMap without a null check, so this must run before the first
        // invoke.
        initPermissions();
    }

    @Override
    public void invoke(final String methodKey, final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        // A null argument map gives a null params string, which is passed on as is rather than
        // replaced with an empty object.
        String params = (argMap == null) ? null : argMap.toJSONObject().toString();

        // With no current activity the call is only logged. The callback is not invoked, so the
        // caller gets neither success nor failure.
        if (getCurrentActivity() == null){
            MCLog.i(getModuleName(), String.format("knb invoke, activity is null, method:%s params:%s", methodKey, params));
            return;
        }
        if (permissionsMap.containsKey(methodKey)){
            // Each call gets a fresh id from genCallbackId on both paths. When permission is
            // denied, the errorCode and failMsg from the permission layer are dropped and 5001 is
            // reported instead.
            requestPermissionIfNeed(methodKey, new IPermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    MCKNBStrategy.invoke(getMCContext(), methodKey, params, MCKNBStrategy.genCallbackId(), callback, false);
                }

                @Override
                public void onDenied(int errorCode, String failMsg) {
                    callback.fail(5001, ErrorCodeMsg.getMsg(5001));
                }
            });
        }else{
            MCKNBStrategy.invoke(getMCContext(), methodKey, params, MCKNBStrategy.genCallbackId(), callback, false);
        }
    }

    @Override
    public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // Passed through for every requestCode with no filtering, so MCKNBStrategy sees each
        // result this module receives.
        MCKNBStrategy.onActivityResult(currentActivity, requestCode, resultCode, data);
    }
    @NonNull
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    private void requestPermissionIfNeed(@NonNull final String methodKey, @NonNull final IPermissionCallback callback){
        // An empty array counts as granted and skips the request, reporting methodKey as the
        // permission. A null array still goes to requestAPIPermissons, whether the key is absent
        // or the helper returned null.
        String[] permissios = permissionsMap.get(methodKey);
        if (permissios != null && permissios.length <= 0){
            callback.onGranted(methodKey);
        } else {
            getMCContext().requestAPIPermissons(methodKey, permissios, callback);
        }
    }

    private void initPermissions(){
        // Clearing a reused map lets repeated onCreate calls rebuild the table instead of piling
        // onto old entries. A capacity of 16 holds the eleven entries below.
        if (permissionsMap == null){
            permissionsMap = new HashMap<>(16);
        }else{
            permissionsMap.clear();
        }
        permissionsMap.put("chooseImage", PermissionRegisterHelper.getStoragePermissions());//需要检查是否权限够了
        // Several methods share one group: both location methods map to the location set, and the
        // three contact methods to the contacts set.
        permissionsMap.put("getLocation", PermissionRegisterHelper.getLocationPermissions());
        permissionsMap.put("stopLocating", PermissionRegisterHelper.getLocationPermissions());
        permissionsMap.put("addPhoneContact", PermissionRegisterHelper.getContactsPermissions());
        permissionsMap.put("pickContact", PermissionRegisterHelper.getContactsPermissions());
        permissionsMap.put("getContactList", PermissionRegisterHelper.getContactsPermissions());
        permissionsMap.put("setupCalendarEvent", PermissionRegisterHelper.getCalenderPermissions());
        permissionsMap.put("scanQRCode", PermissionRegisterHelper.getCamerPermissions());
        permissionsMap.put("capture", PermissionRegisterHelper.getStoragePermissions());
        permissionsMap.put("sendSMS", PermissionRegisterHelper.getSMSPermissions());
        permissionsMap.put("getUserInfo", PermissionRegisterHelper.getAccountPermissions());
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }
}
