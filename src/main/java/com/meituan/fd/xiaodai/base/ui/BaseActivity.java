/*
 * Base for activities that inflate a subclass layout, style its toolbar and title from the shared
 * theme config, and report page views and clicks to the statistics "fd" channel. onCreate
 * initializes ApiClient, registers with EventBus and records an enter event. onDestroy
 * unregisters, dismisses the progress dialog and drops the activity from ActivityCollector.
 * Statistic ids come from the activity's manifest meta-data, looked up by key. Every record is
 * merged with fdSource and fdOpBatch values parsed from the fd_source cookie of the API base URL.
 * Posting an ExitEvent finishes every registered subclass.
 */
package com.meituan.fd.xiaodai.base.ui;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.event.ExitEvent;
import com.meituan.fd.xiaodai.base.utils.ActivityCollector;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Generated once per instance and passed to every Statistics call, so all records of this
     * activity share one page key.
     */
    private String pageInfoKey = AppUtil.generatePageInfoKey(this);
    /**
     * Lazy cache for the "cid" meta-data. It stays null when the entry is missing, so the lookup
     * then repeats on every call.
     */
    private String cid = null;
    /**
     * Meta-data key for the back-click id. A subclass may assign another key before goBackStat
     * runs.
     */
    protected String evtBackKey = "evt_back_id";
    public TextView txtTitle;
    private HashMap<String, Object> commonParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.getInstance().init(getApplicationContext());
        EventBus.getDefault().register(this);
        ThemeConfig theme = ApiClient.getInstance().getThemeConfig();
        int layoutId = getLayoutId();
        // A layout id of zero or less skips both setContentView and toolbar styling.
        if (layoutId > 0) {
            setContentView(layoutId);
            updateToobar(theme, (Toolbar) findViewById(R.id.tool_bar));
        }
        txtTitle = findViewById(R.id.txt_title);
        if (txtTitle != null) {
            txtTitle.setText(getTitle());
            ViewGroup.LayoutParams lp = txtTitle.getLayoutParams();
            // Gravity is applied only when the title sits directly inside a Toolbar; other parents
            // keep their layout.
            if (lp instanceof Toolbar.LayoutParams) {
                Toolbar.LayoutParams toolbarLp = (Toolbar.LayoutParams) lp;
                toolbarLp.gravity = theme.getTitleGravity();
                txtTitle.setLayoutParams(toolbarLp);
            }
        }
        if (txtTitle != null) {
            txtTitle.setTextColor(theme.getTitleTextColor());
        }
        initPageStatInfo();
        enterProcessStat();
    }

    /**
     * 获取布局Id
     */
    protected abstract int getLayoutId();

    private void updateToobar(ThemeConfig theme, Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(theme.getImgBack());
            // The toolbar's own title is blanked and hidden, so only txtTitle shows the activity
            // title.
            toolbar.setTitle("");
            toolbar.setBackgroundColor(theme.getTitleBackgroundColor());
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        // A page view is written on each resume, but only when the activity declares a non-empty
        // cid.
        if (!TextUtils.isEmpty(getCid())) {
            pvStat(getCid());
        }
        super.onResume();
    }

    private void enterProcessStat() {
        eventStatByKey("enter_process_id");
    }

    private String getCid() {
        if (cid == null) {
            cid = getIdFromActivityMetaData("cid");
        }
        return cid;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onActivityFinish(ExitEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        EventBus.getDefault().unregister(this);
        ActivityCollector.remove(this);
    }

    protected void showToast(int resId) {
        if (resId <= 0) return;
        showToast(getString(resId));
    }

    protected void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        ToastUtils.getInstance().show(msg);
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    /**
     * One dialog is created and reused, and a repeat call while it shows only updates the message.
     * cancelOutside decides only whether the back key cancels the dialog, since touches outside
     * never do.
     */
    protected void showProgressDialog(String message, boolean cancelOutside) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelOutside);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected String getIdFromActivityMetaData(String key) {
        String value = null;
        try {
            // An activity meta-data entry named cid with a string value makes key "cid" return
            // that string. A missing bundle, missing key, non-string value or any thrown lookup
            // error gives null, and callers then write nothing.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = activityInfo.metaData;
            if (bundle != null) {
                value = bundle.getString(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(getClass(), e);
        }
        return value;
    }

    protected void initPageStatInfo() {
        // Automatic PV and PD recording is turned off, so page views come only from pvStat.
        // Records default to the fd channel, and the page is named by the cid, which may be null.
        Statistics.disableAutoPV(pageInfoKey);
        Statistics.disableAutoPD(pageInfoKey);
        Statistics.setDefaultChannelName(pageInfoKey, "fd");
        Statistics.resetPageName(pageInfoKey, getCid());
    }

    private Channel getFDChannel() {
        return Statistics.getChannel("fd");
    }

    protected void pvStat(String catId) {
        // A null id writes nothing. Otherwise the common params are copied into a fresh map, so
        // commonParams itself is never handed to the channel.
        if (catId != null) {
            Map<String, Object> map = new HashMap<>();
            fillCommonParams();
            map.putAll(commonParams);
            getFDChannel().writePageView(pageInfoKey, catId, map);
        }
    }

    protected void pvStatByKey(String key) {
        String catId = getIdFromActivityMetaData(key);
        pvStat(catId);
    }

    /**
     * The eventStat and eventStatByKey overloads only forward to the click methods of the same
     * shape.
     */
    protected void eventStat(String actId) {
        clickStat(actId);
    }

    protected void eventStat(String actId, Map<String, Object> valMap) {
        clickStat(actId, valMap);
    }

    protected void eventStatByKey(String key) {
        clickStatByKey(key);
    }

    protected void eventStatByKey(String key, Map<String, Object> valMap) {
        clickStatByKey(key, valMap);
    }

    protected void clickStat(String actId) {
        if (actId != null) {
            Map<String, Object> map = new HashMap<>();
            fillCommonParams();
            map.putAll(commonParams);
            getFDChannel().writeModelClick(pageInfoKey, actId, map, getCid());
        }
    }

    protected void clickStat(String actId, Map<String, Object> valMap) {
        if (actId != null) {
            if (valMap == null) {
                valMap = new HashMap<>();
            }
            fillCommonParams();
            // The caller's map is changed in place: the common params are added and overwrite any
            // fdSource or fdOpBatch it already held. A null map is replaced by a new one.
            valMap.putAll(commonParams);
            getFDChannel().writeModelClick(pageInfoKey, actId, valMap, getCid());
        }
    }

    protected void clickStatByKey(String key) {
        clickStat(getIdFromActivityMetaData(key));
    }

    protected void clickStatByKey(String key, Map<String, Object> valMap) {
        clickStat(getIdFromActivityMetaData(key), valMap);
    }

    protected void goBackStat() {
        clickStatByKey(evtBackKey);
    }

    /**
     * 从 fd_source cookie 中解析 fdSource 与 fdOpBatch 公共参数
     */
    protected void fillCommonParams() {
        // Once values are cached the cookie is not read again. A parse that finds nothing leaves
        // the map empty, so the next record retries.
        if (!commonParams.isEmpty()) return;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String url = ApiClient.getInstance().getBaseUrl();
            String cookieStr = cookieManager.getCookie(url);
            if (TextUtils.isEmpty(cookieStr)) return;
            // For example, cookie "a=1; fd_source=app-7; b=2" splits into three entries.
            // "fd_source=app-7" has '=' at index 9, and its value "app-7" splits into "app" and
            // "7", giving fdSource "app" and fdOpBatch "7".
            String[] split = cookieStr.split("; ");
            if (split == null || split.length <= 0) return;
            for (String cookie : split) {
                if (cookie.startsWith("fd_source")) {
                    int index = cookie.indexOf("=");
                    // A matching entry with no value ends the whole method, so no later entry is
                    // checked.
                    if (index == -1 || index + 1 >= cookie.length()) return;
                    String cookieValue = cookie.substring(index + 1);
                    String[] cookieValues = cookieValue.split("-");
                    // A value without '-' also ends the method. Parts after the second are
                    // ignored, so "x-y-z" gives x and y.
                    if (cookieValues == null || cookieValues.length <= 1) return;
                    commonParams.clear();
                    commonParams.put("fdSource", cookieValues[0]);
                    commonParams.put("fdOpBatch", cookieValues[1]);
                    Log.d("aaa", cookieValues[0] + "--" + cookieValues[1]);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
        }
    }


}
