/*
 * Serves as a developer debug screen that switches the app's network environment (online,
 * pre-release, beta, mock), proxy and tunnel mode, and opens diagnostic tools. onCreate reads the
 * current settings from the MerMApiDebug service, the CIPStorageCenter store and other helpers
 * into the checkboxes and switches. onClick applies a chosen environment by rewriting the agent's
 * debug domains, the tunnel mode and statistics mock flags, then refreshes the proxy label and
 * clears a script cache. onDestroy writes the checkbox states and the agent's domains back to
 * storage and restarts the floating debug window service that onCreate stopped.
 */
package com.dianping.debug.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.app.StatisticsManager;
import com.dianping.app.DpidManager;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.app.MerMApiDebug;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.debug.DebugWindowService;
import com.dianping.debug.utils.DebugWindowUtils;
import com.dianping.dppos.R;
import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.debug.FloatingPanelManager;
import com.dianping.util.Logger;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.EnvironmentHelper;
import com.dianping.utils.PreferenceHelper;
import com.dianping.utils.ChannelUtils;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.LogoutUtils;
import com.dianping.utils.PermissionUtils2;
import com.dianping.utils.KeyboardUtils;
import com.dianping.utils.SimulateIdStore;
import com.dianping.utils.AppInfoUtils;
import com.dianping.utils.ToastUtils;
import com.dianping.cache.DiskCache;
import com.dianping.monitor.impl.MonitorConfig;
import com.dianping.autotest.lyrebird.LyrebirdHelper;
import com.dianping.locationservice.LocationService;
import com.dianping.prenetwork.debug.DebugMonitor;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.launcher.BusinessLauncher;
import com.sankuai.network.debug.DebugDomainSelectActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handles every registered button through the single onClick dispatcher, which compares the
 * clicked view against the button fields by reference.
 */
public class DebugActivity extends MerchantActivity implements View.OnClickListener {

    /**
     * Beta domain set, applied as a group by the beta branch of onClick.
     */
    public static final String DOMAIN_DP_KF_51 = "";
    /**
     * Pre-release domain set, applied as a group by the PPE branch of onClick.
     */
    public static final String DOMAIN_DP_KF_PPE = "https://ppe.kf.shop.example/";

    public static final String DOMAIN_DP_WCD_51 = "";

    public static final String DOMAIN_MP_API_51 = "";
    public static final String DOMAIN_MP_API_PPE = "https://ppe.e.shop.example/";

    public static final String DOMAIN_DP_MAPI_51 = "";
    public static final String DOMAIN_DP_MAPI_PPE = "https://ppe.mapi.shop.example/";

    public static final String DOMAIN_MP_MAPI_51 = "";
    public static final String DOMAIN_MP_MAPI_PPE = "https://ppe.apie.shop.example/";

    public static final String DOMAIN_DP_LOCATION_51 = "";
    public static final String DOMAIN_DP_LOCATION_PPE = "https://ppe.l.api.shop.example/";

    public static final String DOMAIN_DP_API_51 = "";
    public static final String DOMAIN_DP_API_PPE = "https://ppe.m.api.shop.example/";

    public static final String DOMAIN_DP_51 = "";
    public static final String DOMAIN_DP_PPE = "https://ppe.m.shop.example/";

    public static final String DOMAIN_DP_P_51 = "https://payapi.beta.example/";
    public static final String DOMAIN_DP_P_PPE = "https://ppe.api.p.shop.example/";

    /**
     * Written under the "net" key of cipStorageCenter when a mock entry is picked in the mock
     * dialog.
     */
    public static final String ADCLIENT_ENVIRONMENT_MOCK_WENDONG = "appmock.mock.example";

    /**
     * View fields, assigned in onCreate and compared by identity in onClick to pick the branch to
     * run.
     */
    private Button mockButton, betaButton, domainButton, ppeButton, location_btn, debug_mock_crash, lingxi_mock, debug_prenetwork;
    private TextView locationText;
    private TextView debugInfoText;
    private CheckBox delayBox, errorBox, cacheBox, whiteListBox, dpidDomainBox, nvNetworkFloatBox;
    private Button spButton, spResetButton, qrButton, spiderButton, onionButton;
    private Button debug_mode, debug_logan_report, debug_send_crash, debug_anr, debug_logout,
            debug_url_btn, debug_simulate_login, debug_push, debug_shield, debug_mrn, debug_mc;
    private EditText urlEditText, urlLyrebirdEditText;
    private TextView spInfo;

    private SwitchCompat getJSByIP, lyrebirdOn;

    /**
     * Debug agent looked up as the "mapi_debug" service in onCreate; holds the per-service debug
     * domains, delay and fail flags that onCreate reads and onDestroy persists.
     */
    MerMApiDebug debugAgent;
    /**
     * Store opened in onCreate under the debug-agent name with mode 2; keeps the environment name,
     * tunnel mode and cache/whitelist flags between runs.
     */
    CIPStorageCenter cipStorageCenter;


    static {
        b.a("");
    }

    /**
     * Entries listed in the mock dialog; the click handler picks the login mock by checking
     * whether the entry contains "product" or "beta".
     */
    static final String[] MOCK_LIST = new String[]{"appmock.mock.example_product"
            , "appmock.mock.example_beta"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cipStorageCenter = CIPStorageCenter.getInstance(this, "com.dianping.mapidebugagent", 2);

        setContentView(b.a(R.layout.activity_debug));

        // The floating debug window service is stopped while this screen is open; onDestroy starts
        // it again on debuggable builds, and failures to stop are only printed.
        try {
            stopService(new Intent(this, DebugWindowService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the checkboxes below are set up, since their initial states are read
        // from this agent.
        debugAgent = (MerMApiDebug) getService("mapi_debug");

        domainButton = (Button) findViewById(R.id.allDomainButton);
        domainButton.setOnClickListener(this);

        betaButton = (Button) findViewById(R.id.allBetaButton);
        betaButton.setOnClickListener(this);

        ppeButton = (Button) findViewById(R.id.allPPEButton);
        ppeButton.setOnClickListener(this);

        mockButton = (Button) findViewById(R.id.allMockButton);
        mockButton.setOnClickListener(this);

        spButton = (Button) findViewById(R.id.spButton);
        spButton.setOnClickListener(this);

        onionButton = (Button) findViewById(R.id.onionButton);
        onionButton.setOnClickListener(this);

        spiderButton = (Button) findViewById(R.id.spiderButton);
        spiderButton.setOnClickListener(this);

        spResetButton = (Button) findViewById(R.id.spResetButton);
        spResetButton.setOnClickListener(this);

        spInfo = (TextView) findViewById(R.id.spInfo);

        debug_logan_report = (Button) findViewById(R.id.debug_logan_report);
        debug_logan_report.setOnClickListener(this);

        debug_simulate_login = (Button) findViewById(R.id.debug_simulate_login);
        debug_simulate_login.setOnClickListener(this);

        debug_push = (Button) findViewById(R.id.debug_push);
        debug_push.setOnClickListener(this);

        debug_shield = (Button) findViewById(R.id.debug_shield);
        debug_shield.setOnClickListener(this);

        debug_mrn = (Button) findViewById(R.id.debug_mrn);
        debug_mrn.setOnClickListener(this);

        debug_mc = (Button) findViewById(R.id.debug_mc);
        debug_mc.setOnClickListener(this);

        debug_prenetwork = (Button) findViewById(R.id.debug_prenetwork);
        debug_prenetwork.setOnClickListener(this);

        // The simulate-login button shows when no account token exists; a stored simulate id then
        // forces it visible again and labels it with that id, overriding the GONE set for a
        // logged-in user.
        if (TextUtils.isEmpty(accountService().token()))
            debug_simulate_login.setVisibility(View.VISIBLE);
        else
            debug_simulate_login.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(SimulateIdStore.getInstance(this).getSimulateId())) {
            debug_simulate_login.setVisibility(View.VISIBLE);
            debug_simulate_login.setText("当前模拟的用户是:" + SimulateIdStore.getInstance(this).getSimulateId());
        }

        qrButton = (Button) findViewById(R.id.qrButton);
        debug_url_btn = (Button) findViewById(R.id.debug_url_btn);
        debug_mode = (Button) findViewById(R.id.debug_mode);
        debug_send_crash = (Button) findViewById(R.id.debug_send_crash);
        debug_anr = (Button) findViewById(R.id.debug_anr);
        debug_logout = (Button) findViewById(R.id.debug_logout);
        location_btn = (Button) findViewById(R.id.location_btn);
        debug_mock_crash = (Button) findViewById(R.id.debug_mock_crash);
        lingxi_mock = (Button) findViewById(R.id.lingxi_mock);

        urlEditText = (EditText) findViewById(R.id.debug_url);
        // Restores the last URL that was opened successfully through the URL button, saved under
        // the same "urlEditText" key.
        String url = PreferenceHelper.getString3(this, "urlEditText");
        if (!TextUtils.isEmpty(url)) {
            urlEditText.setText(url);
        }
        //设置保存的lyrebird ip
        urlLyrebirdEditText = (EditText) findViewById(R.id.lyrebird_ip_port);
        if (!TextUtils.isEmpty(LyrebirdHelper.getAddress(this))) {
            urlLyrebirdEditText.setText(LyrebirdHelper.getAddress(this));
        }
        locationText = (TextView) findViewById(R.id.location_info);
        debugInfoText = (TextView) findViewById(R.id.debugInfoText);
        // Device and build details are computed once here; they are not refreshed while the screen
        // stays open.
        debugInfoText.setText(debugInfo());

        nvNetworkFloatBox = (CheckBox) findViewById(R.id.nv_float_view_switch);
        nvNetworkFloatBox.setChecked(debugAgent.nvFloatViewEnable());

        delayBox = (CheckBox) findViewById(R.id.debug_network_delay);
        // Checked when any delay is set; onDestroy maps checked back to a 5000 ms delay and
        // unchecked to 0, so a custom delay value comes back as 5000.
        delayBox.setChecked(debugAgent.delay() > 0L);

        errorBox = (CheckBox) findViewById(R.id.debug_network_error);
        errorBox.setChecked(debugAgent.failHalf());

        cacheBox = (CheckBox) findViewById(R.id.debug_disable_cache);
        // Both flags default to false when absent and are saved again in onDestroy under the same
        // keys.
        cacheBox.setChecked(cipStorageCenter.getBoolean("debug_cache", false));

        whiteListBox = (CheckBox) findViewById(R.id.debug_disable_whitelist);
        whiteListBox.setChecked(cipStorageCenter.getBoolean("debug_whitelist", false));

        // Gives the title bar's left button the same behaviour as the back key in onKeyDown: a
        // logout prompt when logged in, otherwise the login page.
        this.getTitleBar().setLeftView(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined()) showLogoutDialog();
                else domainJumpActivity();
            }
        });
        getSpInfo();

        dpidDomainBox = (CheckBox) findViewById(R.id.dpid_domain);
        // Always starts checked, whatever was saved; onDestroy passes its state to MonitorConfig.
        dpidDomainBox.setChecked(true);
        getJSByIP = (SwitchCompat) findViewById(R.id.getJsByIP);
        // The flag is stored as the text "true" or "false" in DiskCache; a missing entry reads as
        // unchecked because the comparison starts from the literal.
        getJSByIP.setChecked("true".equals(DiskCache.getInstance().getString("", "DPPOS_Picasso", 31539600000L, false)));
        getJSByIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Writes with the same group, key and expiry argument used by the read above,
                    // so the switch reads back its own value next time.
                    DiskCache.getInstance().put("", "DPPOS_Picasso", "true", 31539600000L, false);
                } else {
                    DiskCache.getInstance().put("", "DPPOS_Picasso", "false", 31539600000L, false);
                }

            }
        });
        lyrebirdOn = (SwitchCompat) findViewById(R.id.lyrebirdOn);
        // Takes effect immediately through LyrebirdHelper; unlike the address field it is not
        // deferred to onDestroy.
        lyrebirdOn.setChecked(LyrebirdHelper.isEnabled(this));
        lyrebirdOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LyrebirdHelper.setEnabled(DebugActivity.this, true);
                } else {
                    LyrebirdHelper.setEnabled(DebugActivity.this, false);
                }
            }
        });

        // Saves the floating-panel flag in the debug agent and shows or hides the panel at once,
        // so onCreate reflects the new state on the next visit.
        nvNetworkFloatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nvNetworkFloatBox.setChecked(isChecked);
                debugAgent.setFloatViewEnable(isChecked);
                if (isChecked) {
                    FloatingPanelManager.show(DebugActivity.this);
                } else {
                    FloatingPanelManager.hide();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard opened by the URL field before the screen leaves the foreground.
        KeyboardUtils.hideKeyboard(urlEditText);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restarts the floating debug window service stopped in onCreate, only on debuggable
        // builds.
        if (DeviceInfo.isDebuggable()) startService(new Intent(DPApplication.instance(), DebugWindowService.class));

        // Looks the checkboxes up again by id; a checked delay box becomes a fixed 5000 ms delay,
        // unchecked becomes 0.
        debugAgent.setDelay(((CheckBox) findViewById(R.id.debug_network_delay)).isChecked() ? 5000L : 0L);
        debugAgent.setFailHalf(((CheckBox) findViewById(R.id.debug_network_error)).isChecked());

        // Copies each current domain from the debug agent into the store, including the six and
        // config domains that onClick never sets, so they survive restarts.
        cipStorageCenter.setString("setSwitchDomain", debugAgent.switchDomain());
        cipStorageCenter.setString("setMapiDomain", debugAgent.mapiDomain());
        cipStorageCenter.setString("setOneDebugDomain", debugAgent.oneDebugDomain());
        cipStorageCenter.setString("setTwoDebugDomain", debugAgent.twoDebugDomain());
        cipStorageCenter.setString("setThreeDebugDomain", debugAgent.threeDebugDomain());
        cipStorageCenter.setString("setFourDebugDomain", debugAgent.fourDebugDomain());
        cipStorageCenter.setString("setFiveDebugDomain", debugAgent.fiveDebugDomain());
        cipStorageCenter.setString("setSixDebugDomain", debugAgent.sixDebugDomain());
        cipStorageCenter.setString("setConfigDebugDomain", debugAgent.configDebugDomain());
        cipStorageCenter.setString("setLocateDebugDomain", debugAgent.locateDebugDomain());
        cipStorageCenter.setString("setWbcDebugDomain", debugAgent.getWbcDebugDomain());

        cipStorageCenter.setBoolean("debug_cache", cacheBox.isChecked());
        cipStorageCenter.setBoolean("debug_whitelist", whiteListBox.isChecked());

        //设置保存的lyrebird ip
        LyrebirdHelper.setAddress(this, urlLyrebirdEditText.getText().toString().trim());

        // Passes the checkbox state to MonitorConfig when leaving; since onCreate always checks
        // the box, leaving it untouched passes true.
        MonitorConfig.setUseDpidDomain(dpidDomainBox.isChecked());
    }

    @Override
    public void onClick(View view) {
        // Separate "environment" store holding the "net" name; it is distinct from
        // cipStorageCenter, which holds the debug-agent settings.
        CIPStorageCenter envStorage = CIPStorageCenter.getInstance(this, "environment", 2);
        // Online: clears each domain set below to null, forces tunnel mode 2, marks the
        // environment "online", turns statistics debug and mock off and moves push to the
        // production environment.
        if (view == domainButton) {
            envStorage.setString("net", "product");
            debugAgent.setLocateDebugDomain(null);
            debugAgent.setSwitchDomain(null);
            debugAgent.setMapiDomain(null);
            debugAgent.setOneDebugDomain(null);
            debugAgent.setTwoDebugDomain(null);
            debugAgent.setThreeDebugDomain(null);
            debugAgent.setFourDebugDomain(null);
            debugAgent.setFiveDebugDomain(null);
            debugAgent.setWbcDebugDomain(null);
            NetworkConfig.setForceTunnel(2);
            cipStorageCenter.setString("debug_environment", "online");
            cipStorageCenter.setInteger("forceTunnel", 2);
            Statistics.disableDebug();
            Statistics.disableMock();
            getSpInfo();
            clearJsCache();
            switchPushEnv(false);
        } else if (view == ppeButton) {
            // PPE: the "net" value is written only when the application info carries the
            // debuggable flag; push settings and the Wbc domain are left as they were.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                envStorage.setString("net", "");
            }
            debugAgent.setLocateDebugDomain(DOMAIN_DP_LOCATION_PPE);
            debugAgent.setSwitchDomain(DOMAIN_DP_API_PPE);
            debugAgent.setMapiDomain(DOMAIN_DP_MAPI_PPE);
            debugAgent.setOneDebugDomain(DOMAIN_DP_PPE);
            debugAgent.setTwoDebugDomain(DOMAIN_DP_P_PPE);
            debugAgent.setThreeDebugDomain(DOMAIN_DP_KF_PPE);
            debugAgent.setFourDebugDomain(DOMAIN_MP_API_PPE);
            debugAgent.setFiveDebugDomain(DOMAIN_MP_MAPI_PPE);
            // Opens the store under the same name and mode as cipStorageCenter, so the environment
            // name and tunnel value land in the same place as in the other branches.
            CIPStorageCenter mapiStorage = CIPStorageCenter.getInstance(this, "com.dianping.mapidebugagent", 2);
            NetworkConfig.setForceTunnel(3);
            mapiStorage.setString("debug_environment", "");
            mapiStorage.setInteger("forceTunnel", 3);
            Statistics.disableDebug();
            Statistics.disableMock();
            getSpInfo();
            clearJsCache();
        } else if (view == betaButton) {
            // Beta: the "net" value is written only when DeviceInfo reports a debuggable build;
            // unlike PPE it also sets the Wbc domain and switches push to beta.
            if (DeviceInfo.isDebuggable()) {
                envStorage.setString("net", "beta");
            }
            debugAgent.setLocateDebugDomain(DOMAIN_DP_51);
            debugAgent.setSwitchDomain(DOMAIN_DP_API_51);
            debugAgent.setMapiDomain(DOMAIN_DP_MAPI_51);
            debugAgent.setOneDebugDomain(DOMAIN_DP_51);
            debugAgent.setTwoDebugDomain(DOMAIN_DP_P_51);
            debugAgent.setThreeDebugDomain(DOMAIN_DP_KF_51);
            debugAgent.setFourDebugDomain(DOMAIN_MP_API_51);
            debugAgent.setFiveDebugDomain(DOMAIN_MP_MAPI_51);
            debugAgent.setWbcDebugDomain(DOMAIN_DP_WCD_51);
            NetworkConfig.setForceTunnel(3);
            cipStorageCenter.setString("debug_environment", "beta");
            cipStorageCenter.setInteger("forceTunnel", 3);
            Statistics.disableDebug();
            Statistics.disableMock();
            getSpInfo();
            clearJsCache();
            switchPushEnv(true);
        } else if (view == mockButton) {
            // Mock: the dialog only collects the choice. The tunnel, proxy label and cache steps
            // after builder.show() run straight away, before any item is picked, and the domains
            // change only once an item is tapped.
            envStorage.setString("net", "mock");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(MOCK_LIST, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MOCK_LIST[which].contains("product")) {
                        // commit writes the preference synchronously, so the login mock choice is
                        // stored before the domains below change.
                        DPActivity.preferences().edit().putString("loginMock", "product").commit();
                    } else if (MOCK_LIST[which].contains("beta")) {
                        DPActivity.preferences().edit().putString("loginMock", "beta").commit();
                    }
                    // Stores the mock host name under "net" in the debug-agent store, unlike the
                    // other branches, which write "net" to envStorage.
                    cipStorageCenter.setString("net", ADCLIENT_ENVIRONMENT_MOCK_WENDONG);
                    debugAgent.setLocateDebugDomain("https://appmock.mock.example/");
                    debugAgent.setSwitchDomain("https://appmock.mock.example/");
                    debugAgent.setMapiDomain("https://appmock.mock.example/");
                    debugAgent.setOneDebugDomain("https://appmock.mock.example/");
                    debugAgent.setTwoDebugDomain("https://appmock.mock.example/");
                    debugAgent.setThreeDebugDomain("https://appmock.mock.example/");
                    debugAgent.setFourDebugDomain("https://appmock.mock.example/");
                    debugAgent.setFiveDebugDomain("https://appmock.mock.example/");
                    debugAgent.setWbcDebugDomain("https://appmock.mock.example/");
                    Statistics.enableDebug();
                    Statistics.enableMock();
                    Statistics.setMockUri(Uri.parse("https://appmock.mock.example/"));
                    MCDebug.enableMock("https://appmock.mock.example/");
                }
            });
            builder.show();
            NetworkConfig.setForceTunnel(3);
            cipStorageCenter.setInteger("forceTunnel", 3);
            getSpInfo();
            clearJsCache();
        } else if (view == spButton) {
            NetworkConfig.setForceTunnel(2);
            // Sets proxy port 8000 together with tunnel mode 2 and persists the tunnel value;
            // spResetButton reverses both to no proxy, port 0, tunnel 3.
            NetworkConfig.setProxy("", 8000);
            cipStorageCenter.setInteger("forceTunnel", 2);
            getSpInfo();
        } else if (view == spResetButton) {
            NetworkConfig.setProxy(null, 0);
            NetworkConfig.setForceTunnel(3);
            cipStorageCenter.setInteger("forceTunnel", 3);
            getSpInfo();
        } else if (view == qrButton) {
            // Scans only with camera access; when it is requested, the callback starts the scan
            // only if the first result is granted.
            if (!PermissionUtils2.hasCameraPermission()) {
                PermissionUtils2.requestCameraPermission(new PermissionCallbacks.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            jumpScan();
                    }
                });
            } else {
                jumpScan();
            }
        } else if (debug_mode == view) {
            // Toggles the debug window and closes the screen, so onDestroy runs next and saves the
            // settings.
            if (DebugWindowUtils.isDebugWindowEnabled()) DebugWindowUtils.disableDebugWindow(); else DebugWindowUtils.enableDebugWindow();
            finish();
        } else if (debug_url_btn == view) {
            try {
                // The URL is saved only when starting it did not throw, because the save comes
                // after the start inside the try; any failure shows a toast instead.
                startActivity(urlEditText.getText().toString().trim());
                PreferenceHelper.putString(this, "urlEditText", urlEditText.getText().toString().trim());
            } catch (Exception e) {
                showShortToast("请输入正确的地址");
            }
        } else if (spiderButton == view) {
            startActivity(new Intent(this, DebugDomainSelectActivity.class));
        } else if (onionButton == view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("foodapp://www.food.example/food/pxe?&functionType=7")));
        } else if (view == debug_anr) {
            // 在主线程执行长时间循环以模拟ANR
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (long i = 0; i < 1000000000; i++) {
                        String str = i % 1000 + "";
                    }
                }
            });
        } else if (view == debug_send_crash) {
            ToastUtils.showToast(this, "功能暂不可用");
        } else if (view == debug_logout) {
            LogoutUtils.logout(this);
        } else if (view == location_btn) {
            // Asks the location service to refresh; the result arrives later through
            // onLocationChanged.
            locationService().refresh();
        } else if (view == debug_mock_crash) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash")));
        } else if (view == lingxi_mock) {
            // Sends one hand-built MGE click event straight to the statistics channel to test
            // event reporting.
            EventInfo eventInfo = new EventInfo();
            eventInfo.nm = EventName.MGE;
            eventInfo.val_bid = "debug_lingxitest_tap";
            eventInfo.element_id = "debug_testlingxi";
            eventInfo.index = "1";
            eventInfo.event_type = "click";
            Statistics.getChannel().writeEvent(eventInfo);
        } else if (view == debug_logan_report) {
            // Writes one entry at level 7, then uploads the network log tagged with the device
            // dpid, taken without forcing a refresh.
            NetworkLog.write("", 7);
            NetworkLog.upload(new String[]{}, DpidManager.getInstance().getDpid(false));
            Logger.debug("Debug", "");
        } else if (view == debug_simulate_login) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://simulate"));
            startActivity(intent);
        } else if (view == debug_push) {
            startActivity(new Intent(this, PushMessageActivity.class));
        } else if (view == debug_mrn) {
            // Restricts the MRN debug intent to this app's own package so the deep link is not
            // resolved by another app.
            Intent intent = new Intent();
            intent.addCategory(intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("dpmer://mrn?mrn_biz=mrn&mrn_entry=mrn-debug&mrn_component=mrndebug");
            intent.setData(uri);
            intent.setPackage(getPackageName());
            startActivity(intent);
        } else if (view == debug_shield) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shield"));
            startActivity(intent);
        } else if (view == debug_mc) {
            BusinessLauncher launcher = new BusinessLauncher();
            launcher.launch(this, "", "");
        } else if (view == debug_prenetwork) {
            // init is called each time before toggle, so the monitor is ready even on the first
            // tap.
            DebugMonitor.init(this);
            DebugMonitor.toggle(this);
        }
    }

    /**
     * Stores the beta flag before reinitialising push config; the online branch passes false and
     * the beta branch true.
     */
    private void switchPushEnv(boolean isBeta) {
        PushConfig.setBetaEnabled(this, isBeta);
        PushConfig.init(this);
    }

    /**
     * Empties one DiskCache group; each of the online, PPE, beta and mock branches calls it after
     * changing the environment.
     */
    private void clearJsCache() {
        DiskCache.getInstance().clearGroup("picasso");
    }

    /**
     * Opens the app's scan deep link with the hideShop extra set to true.
     */
    private void jumpScan() {
        Uri uri = Uri.parse("dpmer://qrscan");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("hideShop", true);
        startActivity(intent);
    }

    /**
     * Builds a newline-separated key=value report of version, channel, ids, build, display metrics
     * and push state. Any exception stops the appending; it is logged and the text built up to
     * that point is returned.
     */
    private String debugInfo() {
        StringBuilder info = new StringBuilder();
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            // Package info is used only to read the debuggable flag for the report.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            info.append("versionName=").append(AppInfoUtils.getVersionName(this)).append('\n');
            info.append("versionCode=").append(AppInfoUtils.getVersionCode(this)).append('\n');
            info.append("source=").append(DeviceInfo.getChannel()).append('\n');
            info.append("").append(ChannelUtils.getWalleValue(this, "hash")).append('\n');
            info.append("dpid=").append(DpidManager.getInstance().getDpid(false)).append('\n');
            info.append("unionid=").append(StatisticsManager.getInstance().getUnionId()).append('\n');
            info.append("debuggable=").append((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0).append('\n');
            info.append("imei=").append(AppInfoUtils.getDeviceId(this)).append('\n');
            info.append("android.SDK=").append(Build.VERSION.SDK_INT).append('\n');
            info.append("android.VERSION=").append(Build.VERSION.RELEASE).append('\n');
            info.append("android.ID=").append(Build.ID).append('\n');
            info.append("android.BRAND=").append(Build.BRAND).append('\n');
            info.append("android.MODEL=").append(Build.MODEL).append('\n');
            info.append('\n');
            info.append("========================").append('\n');
            info.append("jenkins buildTime=").append(getFromAssets("buildEndTime.txt")).append('\n');
            info.append("mapid=").append(getMetaInfo("", getApplication())).append('\n');
            info.append("========================").append('\n');

            // Fills the metrics from the default display of the window service.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getMetrics(dm);
            info.append('\n');
            info.append("widthPixels=").append(dm.widthPixels).append('\n');
            info.append("heightPixels=").append(dm.heightPixels).append('\n');
            info.append("density=").append(dm.density).append('\n');
            info.append("densityDpi=").append(dm.densityDpi).append('\n');
            info.append("scaledDensity=").append(dm.scaledDensity).append('\n');
            info.append("").append(dm.xdpi).append('\n');
            info.append("").append(dm.ydpi).append('\n');
            info.append("DENSITY_LOW=").append(DisplayMetrics.DENSITY_LOW).append('\n');
            info.append("DENSITY_MEDIUM=").append(DisplayMetrics.DENSITY_MEDIUM).append('\n');
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                info.append("DENSITY_TV=").append(DisplayMetrics.DENSITY_TV).append('\n');
            }
            info.append("DENSITY_HIGH=").append(DisplayMetrics.DENSITY_HIGH).append('\n');
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                info.append("").append('\n');
            }
            info.append("").append(dm.toString()).append('\n');

            info.append("pushToken=").append(PushConfig.getPushToken(NovaApplication.instance())).append('\n');
            // Reports "beta" only when a push environment object exists and says it is beta;
            // otherwise "online".
            info.append("").append(Push.environment != null && Push.environment.isBetaEnvironment(this) ? "beta" : "online").append('\n');


            // The fingerprint line is written, and also logged, only when the fingerprint manager
            // exists.
            if (MerBaseApplication.instance().fingerprintManager != null) {
                info.append("fingerid:").append(MerBaseApplication.instance().fingerprintManager.fingerprint()).append('\n');
                Logger.info("devuser", "fingerid:" + MerBaseApplication.instance().fingerprintManager.fingerprint());
            }

            info.append("\n\n");
        } catch (Exception e) {
            Logger.debug("Debug", e.getLocalizedMessage());
        }
        return info.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key whatever the login state: a logged-in user gets the logout prompt,
        // others go to the login page, so back never closes the screen by default.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLogined()) {
            showLogoutDialog();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !isLogined()) {
            domainJumpActivity();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the message in an alert whose positive button copies it to the clipboard and whose
     * negative button only closes the alert.
     */
    private void showCrashReport(final String message) {
        showSimpleAlertDialog("", message, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copy(message);
            }
        }, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Below HONEYCOMB only the legacy text clipboard exists; newer versions use ClipData plain
     * text with a null label.
     */
    private void copy(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clipData);
        }
    }

    /**
     * The positive choice logs out only when an account token is present; the negative choice
     * closes the debug screen.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要重新登录？              ")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(accountService().token())) {
                            LogoutUtils.logout(DebugActivity.this);
                        }
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The checks are independent, so when a location is present it overwrites the text set by
     * either status check, showing the city name followed by the location string.
     */
    @Override
    public void onLocationChanged(final LocationService info) {
        if (info.status() == -1) {
            locationText.setText("");
        }
        if (info.status() == 1) {
            locationText.setText("");
        }
        if (info.hasLocation()) {
            locationText.setText(location().city().name() + " " + location().toString());
        }
    }

    /**
     * Joins all lines of the asset with no separators, so a two-line file "a" and "b" returns
     * "ab"; any failure is printed and yields an empty string.
     */
    public String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(b.b(fileName)));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void getSpInfo() {
        String spHost = TextUtils.isEmpty(NetworkConfig.getProxyHost()) ? "null" : NetworkConfig.getProxyHost();
        spHost += ":" + NetworkConfig.getProxyPort();
        int forceTunnel = NetworkConfig.getForceTunnel();
        spInfo.setText(spHost + " tunnel = " + forceTunnel);
    }

    /**
     * Picks one of two login pages from the environment value that EnvironmentHelper returns.
     */
    public void domainJumpActivity() {
        if ("".equals(EnvironmentHelper.getEnvironment())) {
            AppNavigator.openLoginPage(this);
        } else {
            AppNavigator.openUnifyLoginPage(this);
        }
    }

    /**
     * 在apk包中查找名称包含 prefix + "_" 的条目，返回去掉该部分后的名称
     */
    public static String getMetaInfo(String prefix, Context context) {
        // Returns the first entry in iteration order whose name contains the prefix; replace drops
        // every occurrence, so prefix "abc" turns "META-INF/abc_12" into "META-INF/12". With no
        // match or an I/O error the result is empty.
        String info = "";
        prefix = prefix + "_";

        String jarPath = context.getApplicationInfo().sourceDir;
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(jarPath);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains(prefix)) {
                    info = entryName.replace(prefix, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed in finally, so it is released on the early break, on a normal
            // end and after an I/O error.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

}
