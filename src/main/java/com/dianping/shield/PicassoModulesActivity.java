/*
 * Hosts a Picasso module page in a Shield activity, optionally as a dialog, and reports page-view
 * and page-disappear statistics. initView creates the dialog proxy, resolves the "config" param
 * into module names and reads the sakst_* params. createFragment lazily builds one
 * PicassoModulesFragment, whose statistics listener can replace those values. createDtUserInfo
 * folds the shared tracking fields into dtUserInfo, which onResume and onPause send when a cid
 * exists. When a "picassojs" param is present, dtUserInfo stays null until the fragment reports
 * its statistics.
 */
package com.dianping.shield;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dianping.diting.DTInfoKeys;
import com.dianping.diting.DitingFacade;
import com.dianping.diting.PageParams;
import com.dianping.eunomia.ModuleManager;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.fragments.dialog.DialogBehavior;
import com.dianping.picassomodule.fragments.dialog.DialogFactory;
import com.dianping.picassomodule.fragments.dialog.DialogFragmentCreator;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModulesActivity extends ShieldActivity implements DialogFragmentCreator {
    private static final String MGE_INFO_CUSTOM = "custom";
    PicassoModulesFragment mPicassoModulesFragment;
    private List<ArrayList<String>> moduleConfig;
    private String picassoModulesConfig;

    // 打点相关属性
    private String sakstCid;
    private String sakstCategory;
    private JSONObject sakstLabJson;
    /**
     * Null until createDtUserInfo runs, and while it is null the lifecycle tracking is skipped.
     */
    PageParams dtUserInfo;

    /**
     * Assigned in initView, which must run before touch dispatch or finish use it.
     */
    DialogBehavior mProxy;

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks a view on each resume, but only when the params exist and the cid is non-empty.
        if (null != this.dtUserInfo && !TextUtils.isEmpty(sakstCid)) {
            DitingFacade.trackPageView(this, sakstCid, dtUserInfo);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dtUserInfo != null && !TextUtils.isEmpty(sakstCid)) {
            DitingFacade.trackPageDisappear(this, sakstCid, dtUserInfo);
        }
    }

    @Override
    protected Fragment getFragment() {
        // Returns null, because the page fragment is produced by createFragment.
        return null;
    }

    @Override
    protected int activityTheme() {
        if (isDialogTheme()) {
            return com.dianping.dppos.R.style.PMActivityDialog;
        }
        return super.activityTheme();
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    protected boolean enableShieldTitleBar() {
        // An inner title bar is shown only when the param allows it and the page is not a dialog,
        // so a dialog page never gets one.
        return getBooleanParamFromBooleanOrInt("enableinnertitlebar", true) && !isDialogTheme();
    }

    private boolean getBooleanParamFromBooleanOrInt(String key, boolean defaultValue) {
        // A non-zero int counts as true without consulting the boolean. For example,
        // enableinnertitlebar=1 gives true, while an absent or zero int falls back to the boolean
        // param and its default.
        return getIntParam(key, 0) != 0 || getBooleanParam(key, defaultValue);
    }

    private boolean isDialogTheme() {
        // Any "type" extra other than -1 counts as dialog mode. This is the same test that
        // activityTheme and enableShieldTitleBar rely on.
        return getIntent().getIntExtra("type", -1) != -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down event of a gesture goes to the proxy as a possible outside touch.
            // Normal dispatch follows in every case.
            mProxy.onTouchOutside(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish(), so the animation follows the finish request.
        mProxy.applyExitAnimation();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mProxy = DialogFactory.create(this, this);
        // 1. 初始化配置文件
        initAppkitConfig();
        // 2. 初始化统计信息
        initStatistics();
        // Set to false, and views are instead reported from the lifecycle methods and the
        // fragment's listener.
        DitingFacade.setPageTracking(this, false);
    }

    @Override
    public android.support.v4.app.Fragment createFragment(Intent intent, Rect pageContainerOuterMargin) {
        // Created once, and repeated calls return the same fragment and listener.
        if (mPicassoModulesFragment == null) {
            mPicassoModulesFragment = new PicassoModulesFragment();
            // Type 2 requests stable ids and forwards the outer margin if one is given. Other
            // types leave the arguments untouched.
            if(com.dianping.portal.utils.IntentUtils.getIntParam(intent, "type") == 2){
                Bundle bundle = new Bundle();
                bundle.putBoolean("needstableid", true);
                if(pageContainerOuterMargin != null){
                    bundle.putParcelable("pagecontaineroutermargin", pageContainerOuterMargin);
                }
                mPicassoModulesFragment.setArguments(bundle);
            }

            // Only the keys present in the fragment's stats override the intent values. The params
            // are then rebuilt and a view is tracked immediately.
            mPicassoModulesFragment.setStatisticsListener(new DynamicModulesFragment.StatisticsListener() {
                @Override
                public void onStatisticsInfo(JSONObject sakstInfoObj) {
                    // 通过fragment获取
                    if (sakstInfoObj.has("cid")) {
                        sakstCid = sakstInfoObj.optString("cid");
                    }
                    if (sakstInfoObj.has("category")) {
                        sakstCategory = sakstInfoObj.optString("category");
                    }
                    if (sakstInfoObj.has("labs")) {
                        sakstLabJson = sakstInfoObj.optJSONObject("labs");
                    }
                    createDtUserInfo();
                    DitingFacade.trackPageView(PicassoModulesActivity.this, sakstCid, dtUserInfo);
                }
            });
        }
        return mPicassoModulesFragment;
    }

    /**
     * Compares the key with the string form of each DTInfoKeys constant. On the first match it
     * stores a standard value, and with no match it stores a custom value.
     */
    public void putUserInfo(PageParams uparams, String key, String value) {
        DTInfoKeys[] keys = DTInfoKeys.values();
        int count = keys.length;

        for (int i = 0; i < count; ++i) {
            DTInfoKeys tmp = keys[i];
            if (key.equals(tmp.toString())) {
                uparams.putStandardValue(tmp, value);
                return;
            }
        }

        uparams.putCustomValue(key, value);
    }

    private void initStatistics() {
        sakstCid = getStringParam("sakst_cid");
        sakstCategory = getStringParam("sakst_category");
        String sakstLab = getStringParam("sakst_lab");
        if (!TextUtils.isEmpty(sakstLab)) {
            try {
                // Invalid JSON is logged and ignored, and the labs stay unset.
                sakstLabJson = new JSONObject(sakstLab);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With picassojs present, the params are left for the fragment listener to build, so
        // resume tracking waits until then.
        if (TextUtils.isEmpty(getStringParam("picassojs"))) {
            createDtUserInfo();
        }
    }

    private void createDtUserInfo() {
        // A fresh object each call, so values from earlier calls are dropped.
        dtUserInfo = new PageParams();
        if (!TextUtils.isEmpty(sakstCategory)) {
            dtUserInfo.setChannel(sakstCategory);
        }
        try {
            if (sakstLabJson != null) {
                // For example, labs {"x":"1","custom":{"y":"2"}} produces entries x=1 and y=2,
                // with the custom object flattened into the same params.
                Iterator iterator = sakstLabJson.keys();

                // Runs a single pass: the inner loop consumes every key, then the method returns.
                while (true) {
                    String key;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        if ("custom".equals(key)) {
                            JSONObject customObj = sakstLabJson.optJSONObject(key);
                            Iterator customIt = customObj.keys();

                            while (customIt.hasNext()) {
                                key = (String) customIt.next();
                                String value = customObj.optString(key);
                                this.putUserInfo(dtUserInfo, key, value);
                            }
                            continue;
                        }
                        String value = sakstLabJson.optString(key);
                        this.putUserInfo(dtUserInfo, key, value);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Errors are logged, and entries added before the failure remain.
            e.printStackTrace();
        }
    }

    private void initAppkitConfig() {
        // The resolved names reach the fragment here only if createFragment already created it.
        picassoModulesConfig = getStringParam("config");
        if (!TextUtils.isEmpty(picassoModulesConfig)) {
            moduleConfig = ModuleManager.getInstance().getNames(this, picassoModulesConfig);
            if (mPicassoModulesFragment != null) {
                mPicassoModulesFragment.setShieldConfigInfo(AgentConfigParser.getShieldConfig(moduleConfig));
            }
        }
    }
}
