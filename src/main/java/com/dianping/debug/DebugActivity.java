/*
 * Debug panel for viewing device and build details, editing API and service endpoints, and
 * toggling simulated network faults. The endpoint fields and checkboxes are filled from the shared
 * MApiDebugAgent in onResume and written back to it in onStop, which also persists them to the
 * "mapi_debug" preferences. Preset buttons only change the text fields, so their values reach the
 * agent at the next stop. Other buttons trigger one-off actions: a test crash, sending the saved
 * crash report, toggling floating debug windows, or restarting the push service with the typed
 * host.
 */
package com.dianping.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.Location;
import com.dianping.dpannotation.InjectUtils;
import com.dianping.dpannotation.InjectView;
import com.dianping.dpannotation.OnClick;
import com.dianping.dppos.R;
import com.dianping.dputils.AndroidUtils;
import com.dianping.efte.EfteCore;
import com.dianping.locationservice.LocationService;
import com.dianping.share.model.ShareHolder;
import com.dianping.serviceimpl.data.MApiDebugAgent;
import com.dianping.serviceimpl.push.Push;
import com.dianping.util.Log;
import com.dianping.utils.CrashReportHelper;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.OtherUtils;

public class DebugActivity extends MerchantActivity implements View.OnClickListener {

    @InjectView(com.dianping.dppos.R.id.debug_info)
    EditText infoText;
    @InjectView(com.dianping.dppos.R.id.location_info)
    TextView locationText;
    @InjectView(com.dianping.dppos.R.id.debug_url)
    EditText urlEditText;
    // api related stuff
    MApiDebugAgent apiDebugAgent;
    @InjectView(com.dianping.dppos.R.id.debug_network_error)
    CheckBox errorCheckBox;
    @InjectView(com.dianping.dppos.R.id.debug_network_delay)
    CheckBox delayCheckBox;
    @InjectView(com.dianping.dppos.R.id.debug_disable_cache)
    CheckBox disableCacheCheckBox;
    @InjectView(com.dianping.dppos.R.id.mp_domain)
    EditText mpdomainEditText;
    @InjectView(com.dianping.dppos.R.id.tuan_domain)
    EditText tuanDoaminEditText;
    @InjectView(com.dianping.dppos.R.id.efte_web_url)
    EditText efteUrEditText;
    @InjectView(com.dianping.dppos.R.id.mp_html_domain)
    EditText mpHtmlEditText;
    @InjectView(com.dianping.dppos.R.id.tuan_html_domain)
    EditText tuanHtmlEditText;
    @InjectView(com.dianping.dppos.R.id.efte_update_url)
    EditText efteUpdateEditText;
    @InjectView(com.dianping.dppos.R.id.zeus_update_url)
    EditText zeusUpdateEditText;
    @InjectView(com.dianping.dppos.R.id.push_update_url)
    EditText mPushEditText;
    @InjectView(com.dianping.dppos.R.id.cashier_url)
    EditText mCashierEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onStop use this agent without a null check, so the "mapi_debug" service
        // must return an MApiDebugAgent here.
        apiDebugAgent = (MApiDebugAgent) getService("mapi_debug");
        // Injected view fields stay null until this call, so it must run before infoText is used;
        // the info text is built once here and is not rebuilt on resume.
        InjectUtils.inject(this);
        infoText.setText(debugInfo());

    }

    @Override
    public void onSetContentView() {
        setContentView(com.dianping.dppos.R.layout.debug_panel);
    }

    /**
     * Reloads every field from the agent each time the panel becomes visible, so the form shows
     * what the agent currently holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mpdomainEditText.setText(apiDebugAgent.mpDomain());
        tuanDoaminEditText.setText(apiDebugAgent.tuanDomain());
        efteUrEditText.setText(apiDebugAgent.efteWeb());
        mpHtmlEditText.setText(apiDebugAgent.mpHtmlDomain());
        tuanHtmlEditText.setText(apiDebugAgent.tuanHtmlDomain());
        efteUpdateEditText.setText(apiDebugAgent.efteUpdateUrl());
        zeusUpdateEditText.setText(apiDebugAgent.zeusUpdateUrl());
        mPushEditText.setText(apiDebugAgent.getPushDomain());
        mCashierEditText.setText(apiDebugAgent.getCashierDomain());
        disableCacheCheckBox.setChecked(apiDebugAgent.disabeCache());
        // The checkbox shows only on or off: a stored delay of 1200 appears checked, and onStop
        // then rewrites it as 5000.
        delayCheckBox.setChecked(apiDebugAgent.delay() > 0);
        errorCheckBox.setChecked(apiDebugAgent.failHalf());

    }

    /**
     * Copies the trimmed text of every field and each checkbox state into the agent, then writes
     * the agent's values to the private "mapi_debug" preferences. The dpPushUrl key is also
     * written by savePushHost, so whichever write happens last wins.
     */
    @Override
    protected void onStop() {
        super.onStop();
        apiDebugAgent.setMpDomain(mpdomainEditText.getText().toString().trim());
        apiDebugAgent.setTuanDomain(tuanDoaminEditText.getText().toString().trim());
        apiDebugAgent.setEfteWeb(efteUrEditText.getText().toString().trim());
        apiDebugAgent.setMpHtmlDomain(mpHtmlEditText.getText().toString().trim());
        apiDebugAgent.setTuanHtmlDomain(tuanHtmlEditText.getText().toString().trim());
        apiDebugAgent.setEfteUpdateUrl(efteUpdateEditText.getText().toString().trim());
        apiDebugAgent.setZeusUpdateUrl(zeusUpdateEditText.getText().toString().trim());
        apiDebugAgent.setPushDomain(mPushEditText.getText().toString().trim());
        apiDebugAgent.setCashierDomain(mCashierEditText.getText().toString().trim());
        apiDebugAgent.setDisableCache(disableCacheCheckBox.isChecked());
        // A checked box maps to a fixed delay of 5000 and an unchecked box to 0, which is exactly
        // what onResume tests with delay() > 0.
        apiDebugAgent.setDelay(delayCheckBox.isChecked() ? 5000L : 0L);
        apiDebugAgent.setFailHalf(errorCheckBox.isChecked());

        SharedPreferences pref = getSharedPreferences("mapi_debug", Context.MODE_PRIVATE);
        // Values are read back from the agent rather than from the views, so the stored values are
        // whatever the agent holds after the setters ran; apply saves them in the background.
        pref.edit()
                .putString("mpdomain", apiDebugAgent.mpDomain())
                .putString("tuandomain", apiDebugAgent.tuanDomain())
                .putLong("delay", apiDebugAgent.delay())
                .putBoolean("error", apiDebugAgent.failHalf())
                .putString("efteweb", apiDebugAgent.efteWeb())
                .putBoolean("disablecache", apiDebugAgent.disabeCache())
                .putString("mphtmldomain", apiDebugAgent.mpHtmlDomain())
                .putString("tuanhtmldomain", apiDebugAgent.tuanHtmlDomain())
                .putString("zeusupdateurl", apiDebugAgent.zeusUpdateUrl())
                .putString("efteupdateurl", apiDebugAgent.efteUpdateUrl())
                .putString("cashierdomain", apiDebugAgent.getCashierDomain())
                .putString("dpPushUrl", apiDebugAgent.getPushDomain())
                .apply();

    }

    /**
     * Dispatches each panel button by its view id. Preset buttons copy their view tag string into
     * the matching field, so a preset button without a tag would throw on toString.
     */
    @Override
    @OnClick({2131427539, 2131427540, 2131427541, 2131427542, 2131427544, 2131427545, 2131427546, 2131427572,
            2131427573, 2131427574, 2131427561, 2131427562, 2131427566, 2131427567, 2131427568, 2131427558, 2131427559,
            2131427563, 2131427564, 2131427578, 2131427575, 2131427537, 2131427576, 2131427580, 2131427555, 2131427556,
            2131427551, 2131427552, 2131427548, 2131427549, 2131427581})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.debug_qr_scan:
                startActivity("dpmer://qrscan");
                break;
            // Throws on purpose to exercise crash handling; the throw ends the case, so no break
            // follows.
            case R.id.debug_mock_crash:
                throw new RuntimeException("test crash");
            case R.id.debug_logout:
                IntentUtils.logout(this);
                break;
            case R.id.debug_send_crash:
                // The report is read once, and the final local lets the dialog listener use it
                // later for whichever option is picked.
                final String report = CrashReportHelper.getReportBak();
                if (TextUtils.isEmpty(report)) {
                    Toast.makeText(this, "没有崩溃报告", Toast.LENGTH_SHORT).show();
                }
                new AlertDialog.Builder(this)
                        .setTitle("发送")
                        .setItems(new String[]{
                                "邮件",
                                "短信",
                                "复制",
                                "复制dpid"
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index follows the order of the labels above: 0 mails the
                                // report, 1 opens an SMS composer with it, 2 copies it, and 3
                                // copies the device dpid instead.
                                if (which == 0) {
                                    // Any exception while building or launching the mail chooser
                                    // is caught and reported with a toast instead of crashing the
                                    // panel.
                                    try {
                                        Intent i = new Intent(Intent.ACTION_SEND);
                                        i.setType("message/rfc822");
                                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-report@mail.example"});
                                        i.putExtra(Intent.EXTRA_SUBJECT, "Android Tuan App Crash Report");
                                        i.putExtra(Intent.EXTRA_TEXT, report);
                                        startActivity(Intent.createChooser(i, "Select email application"));
                                    } catch (Exception e) {
                                        Toast.makeText(DebugActivity.this, "您尚未安装邮件客户端", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (which == 1) {
                                    // If no SMS app can handle the intent, startActivity throws;
                                    // the catch turns that into a toast.
                                    try {
                                        // An empty smsto: URI opens the composer with no recipient
                                        // and the report as the message body.
                                        Uri uri = Uri.parse("smsto:");
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                        intent.putExtra("sms_body", report);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(DebugActivity.this, "您尚未安装短信客户端", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (which == 2) {
                                    OtherUtils.copy2ClipBoard(DebugActivity.this, report);
                                } else if (which == 3) {
                                    OtherUtils.copy2ClipBoard(DebugActivity.this, DeviceUtils.dpid());
                                }
                            }
                        }).show();
                break;
            // Toggles the floating GA window: it is created when not shown and removed when shown.
            case R.id.debug_ga_window:
                if (!DebugWindowManager.isGAWindowShown())
                    DebugWindowManager.createGAWindow(this);
                else
                    DebugWindowManager.removeGAWindow(this);
                break;
            // Turns debug mode off through Environment and closes the panel; onStop still runs
            // afterwards and saves the current fields.
            case R.id.debug_mode:
                Environment.debugable(false);
                finish();
                break;
            // Opens the share screen with a fixed sample ShareHolder, then tries to open whatever
            // address was typed; if that call throws, a toast asks for a valid address.
            case R.id.debug_url_btn:
                ShareHolder holder = new ShareHolder();
                holder.setTitle("fdfs");
                holder.setDesc("fdfsf");
                holder.setWebUrl("www.baidu.com");

                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shareto"));
                it.putExtra("shareholder", holder);
                startActivity(it);
                try {
                    startActivity(urlEditText.getText().toString().trim());
                } catch (Exception e) {
                    showShortToast("请输入正确的地址");
                }
                break;
            // Each preset stores its endpoint in its view tag, which is copied into the field; the
            // agent sees the new value only when onStop runs.
            case R.id.mp_domain_alpha:
            case R.id.mp_domain_51ping:
            case R.id.mp_domain_mock:
            case R.id.mp_domain_ppe:
                mpdomainEditText.setText(v.getTag().toString());
                break;
            case R.id.tuan_domain_51ping:
            case R.id.tuan_domain_mock:
            case R.id.tuan_domain_ppe:
                tuanDoaminEditText.setText(v.getTag().toString());
                break;
            case R.id.mp_html_beta:
            case R.id.mp_html_ppe:
                mpHtmlEditText.setText(v.getTag().toString());
                break;
            case R.id.tuan_html_beta:
            case R.id.tuan_html_ppe:
                tuanHtmlEditText.setText(v.getTag().toString());
                break;
            case R.id.efte_update_beta:
            case R.id.efte_update_ppe:
                efteUpdateEditText.setText(v.getTag().toString());
                break;
            case R.id.zeus_update_beta:
            case R.id.zeus_update_ppe:
                zeusUpdateEditText.setText(v.getTag().toString());
                break;
            // Unlike the other presets, the push host takes effect at once, because restartPush
            // reads the field just set, saves it and restarts the service.
            case R.id.push_update_beta:
            case R.id.push_update_dianping:
                mPushEditText.setText(v.getTag().toString());
                restartPush();
                break;
            case R.id.cashier_beta:
            case R.id.cashier_dianping:
            case R.id.cashier_mock:
                mCashierEditText.setText(v.getTag().toString());
                break;
            case R.id.location_btn:
                locationService().refresh();
                break;
            // This takes effect immediately through the agent, unlike the fail-half checkbox,
            // which is applied only in onStop.
            case R.id.debug_force_network_error:
                apiDebugAgent.addNextFail(5);
                break;
            case R.id.debug_push_window:
                if (!DebugWindowManager.isPushWindowShown())
                    DebugWindowManager.createPushWindow(this);
                else
                    DebugWindowManager.removePushWindow(this);
                break;
            // Restarts the service with whatever host is in the push field, even if onStop has not
            // yet saved it.
            case R.id.debug_restart_push:
                restartPush();
                Toast.makeText(this, "重启push服务中。。。", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The host is committed first, then the service is stopped, the statistics service is flushed,
     * and only then is push started again, so the restart follows the completed write.
     */
    private void restartPush() {
        savePushHost(mPushEditText.getText().toString().trim());
        Push.stopPushService(this);
        MerApplication.instance().pushStatisticsService().flush();
        Push.startPushService(this);
    }

    /**
     * On SDK 11 and later the preferences are opened with MODE_MULTI_PROCESS so another process
     * reading them sees the change; older versions use MODE_PRIVATE. commit writes synchronously,
     * unlike the apply used in onStop.
     */
    private void savePushHost(String host) {
        SharedPreferences pref;
        if (android.os.Build.VERSION.SDK_INT >= 11)
            pref = MerApplication.instance().getSharedPreferences("mapi_debug", Context.MODE_MULTI_PROCESS);
        else
            pref = MerApplication.instance().getSharedPreferences("mapi_debug", Context.MODE_PRIVATE);

        pref.edit().putString("dpPushUrl", host).commit();
    }

    /**
     * Builds a plain key=value report, one entry per line. Every step sits in one try, so an
     * exception at any point is logged and the text gathered so far is returned; a missing dpid
     * appears as the text null.
     */
    public String debugInfo() {
        StringBuilder s = new StringBuilder();

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            s.append("versionName=").append(AndroidUtils.versionName(this)).append('\n');
            s.append("versionCode=").append(AndroidUtils.versionCode(this)).append('\n');
            s.append("source=").append(Environment.source()).append('\n');
            s.append("dpid=").append(preferences().getString("dpid", null)).append('\n');
            // Masks FLAG_DEBUGGABLE out of the installed package's application flags; the line
            // prints true when that bit is set.
            s.append("debuggable=").append((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0).append('\n');
            s.append("imei=").append(AndroidUtils.imei(this)).append('\n');
            s.append("android.SDK=").append(android.os.Build.VERSION.SDK_INT).append('\n');
            s.append("android.VERSION=").append(Build.VERSION.RELEASE).append('\n');
            s.append("android.ID=").append(Build.ID).append('\n');
            s.append("android.BRAND=").append(Build.BRAND).append('\n');
            s.append("android.MODEL=").append(Build.MODEL).append('\n');

            // Fills dm from the default display; the lines that follow print its fields and a few
            // fixed density reference values.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            s.append('\n');
            s.append("widthPixels=" + dm.widthPixels).append('\n');
            s.append("heightPixels=" + dm.heightPixels).append('\n');
            s.append("density=" + dm.density).append('\n');
            s.append("densityDpi=" + dm.densityDpi).append('\n');
            s.append("scaledDensity=" + dm.scaledDensity).append('\n');
            s.append("xdpi=" + dm.xdpi).append('\n');
            s.append("ydpi=" + dm.ydpi).append('\n');
            s.append("DENSITY_LOW=" + 120).append('\n');
            s.append("DENSITY_MEDIUM=" + 160).append('\n');
            // The reference rows are gated by SDK_INT, so older devices list fewer of them: a
            // level-12 device omits the DENSITY_TV row but still shows DENSITY_XHIGH.
            if (android.os.Build.VERSION.SDK_INT >= 13)
                s.append("DENSITY_TV=" + 213).append('\n');
            s.append("DENSITY_HIGH=" + 240).append('\n');

            if (android.os.Build.VERSION.SDK_INT >= 9)
                s.append("DENSITY_XHIGH=" + 320).append('\n');

            s.append("dm=" + dm.toString()).append('\n');
            s.append("\n\n");
            s.append("Efte Version:\n");

            // Appends the version name and package details reported by the EfteCore singleton.
            s.append(EfteCore.getInstance().versionName()).append("\n");
            s.append("Efte PackageInfo:\n");
            s.append(EfteCore.getInstance().packageInfo());
            s.append("\n\n\n");

        } catch (Exception e) {
            Log.e("Debug", e.getLocalizedMessage());
        }

        return s.toString();
    }

    /**
     * The three checks are independent, so when the service has a location, that text overwrites
     * any status message set just before. The city and coordinates shown come from this activity's
     * location(), not from the location argument.
     */
    @Override
    public void onLocationChanged(LocationService sender, Location location) {
        // -1: location failed, 1: locating in progress
        if (sender.status() == -1)
            locationText.setText("定位失败");

        if (sender.status() == 1)
            locationText.setText("正在定位...");

        if (sender.hasLocation())
            locationText.setText(location().city().name() + " " + location().toString());
    }
}
