/*
 * Network diagnosis screen that shows device and push identifiers, runs one test request and
 * writes a diagnostic log entry. initView fills the identifier texts and wires up the diagnose
 * button and the long-press copy handlers. Pressing the button shows a progress dialog and sends
 * an uncached GET through mapiService, with this activity as the callback. onRequestFinish or
 * onRequestFailed then closes the dialog, updates the view or shows a toast, and calls
 * updateLoadLogan with the outcome. Long-pressing an identifier opens a confirm dialog that copies
 * it to the clipboard.
 */
package com.dianping.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.app.StatisticManager;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.networklog.Logan;
import com.dianping.util.AppUtils;
import com.dianping.util.DeviceUtils;
import com.dianping.util.TextUtils;
import com.dianping.util.network.NetworkUtils;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.StringUtils;
import com.dianping.utils.WifiUtil;
import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkDiagnoseActivity extends MerchantActivity implements View.OnClickListener,
        View.OnLongClickListener {
    static {
        b.a("ff9024fc586acca41144047462640f5e");
    }

    private View diagnoseView;
    private View diagnoseResultView;
    private MApiRequest diagnoseRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(com.dianping.dppos.R.layout.network_diagnose_activity));
        initView();
    }

    private void initView() {
        diagnoseView = findViewById(R.id.ll_diagnose);
        diagnoseResultView = findViewById(R.id.rl_diagnose_result);
        TextView tvUnionId = (TextView) findViewById(R.id.tv_union_id);
        TextView tvDpid = (TextView) findViewById(R.id.tv_dpid);
        TextView tvIp = (TextView) findViewById(R.id.tv_ip);
        TextView tvPushToken = (TextView) findViewById(R.id.tv_push_token);
        Button btnDiagnose = (Button) findViewById(R.id.btn_diagnose);

        tvUnionId.setText(getString(R.string.network_diagnose_unionId,
                StatisticManager.getInstance().getUnionId()));
        tvDpid.setText(getString(R.string.network_diagnose_dpid, DeviceUtils.dpid()));
        // String.valueOf turns a null address into the text "null" rather than failing.
        tvIp.setText(getString(R.string.network_diagnose_ip, String.valueOf(NetworkUtils.getIp(this))));
        tvPushToken.setText(getString(R.string.network_diagnose_push_token,
                Push.getToken(NovaApplication.instance())));
        btnDiagnose.setOnClickListener(this);

        // Only these three texts respond to long presses; the IP line is display only.
        tvUnionId.setOnLongClickListener(this);
        tvDpid.setOnLongClickListener(this);
        tvPushToken.setOnLongClickListener(this);
    }

    private void request() {
        // The request is built on first use and reused for later runs; caching is disabled so each
        // run reaches the network.
        if (diagnoseRequest == null) {
            Uri.Builder seed = Uri.parse("https://api.example/mapi/").buildUpon();
            seed.appendPath("appconfig.mp");
            diagnoseRequest = BasicMApiRequest.mapiGet(seed.toString(), CacheType.DISABLED);
        }
        mapiService().exec(diagnoseRequest, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_diagnose) {
            showProgressDialog(this.getString(R.string.network_diagnose_run));
            request();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A finished request with no raw body counts as unreachable and keeps the diagnose panel
        // on screen; either way, the log entry written here is marked true.
        dismissDialog();
        if (response != null && response.rawData() != null) {
            diagnoseView.setVisibility(View.GONE);
            diagnoseResultView.setVisibility(View.VISIBLE);
        } else {
            showShortToast(this.getString(com.dianping.dppos.R.string.network_unavailability));
        }
        updateLoadLogan(true);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        showShortToast(this.getString(com.dianping.dppos.R.string.network_unavailability));
        updateLoadLogan(false);
    }

    private void updateLoadLogan(boolean isSuccess) {
        // Writes the multi-line info text with code 23, then passes today's date, formatted as
        // yyyy-MM-dd in the device locale, as a one-element array together with the union id.
        Logan.w(getLoganInfo(isSuccess), 23);

        String[] date = {new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())};
        Logan.s(date, StatisticManager.getInstance().getUnionId());
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tv_union_id) {
            confirmCopy(StatisticManager.getInstance().getUnionId(),
                    getString(R.string.copy_unionid_clip_board));
        } else if (v.getId() == R.id.tv_push_token) {
            confirmCopy(Push.getToken(NovaApplication.instance()),
                    getString(R.string.copy_push_token_clip_board));
        } else {
            confirmCopy(DeviceUtils.dpid(),
                    getString(R.string.copy_dpid_clip_board));
        }

        // Returning false leaves the long press unconsumed.
        return false;
    }

    private String getLoganInfo(boolean isSuccess) {
        // An unknown city is logged as an empty string.
        String cityName = location().city() == null ? "" : location().city().name();
        StringBuilder sb = new StringBuilder();
        // Each line holds one "key:value" pair, with no newline after the final isSuccess entry;
        // the platform line joins "Android" and the release string with no space between them.
        sb.append("wifiInfo:").append(WifiUtil.wifiInfo()).append("\n")
                .append("platformString:").append("Android").append(android.os.Build.VERSION.RELEASE).append("\n")
                .append("mac:").append(com.dianping.util.NetworkUtils.getApMac(this)).append("\n")
                .append("unionId:").append(StatisticManager.getInstance().getUnionId()).append("\n")
                .append("shopAccountId:").append(DPApplication.instance().accountService()
                .shopAccountId()).append("\n")
                .append("deviceName:").append(android.os.Build.DEVICE).append("\n")
                .append("cityName:").append(cityName).append("\n")
                .append("pushToken:").append(Push.getToken(NovaApplication.instance())).append("\n")
                .append("userAgent:").append(Environment.mapiUserAgent()).append("\n")
                .append("version:").append(AppUtils.getVersionName(this)).append("\n")
                .append("dpid:").append(DeviceUtils.dpid()).append("\n")
                .append("deviceModel:").append(android.os.Build.MODEL).append("\n")
                .append("isSuccess:").append(isSuccess);

        return sb.toString();
    }

    private void confirmCopy(final String text, String title) {
        Dialog copyDialog = DialogUtils.showAlert(NetworkDiagnoseActivity.this, title, getString(R.string.info), this.getString(R.string.ok), this.getString(R.string.cancel), false, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or null text is not copied, although the dialog still appears.
                if (!TextUtils.isEmpty(text)) {
                    StringUtils.copy2ClipBoard(NetworkDiagnoseActivity.this, text);
                }
            }
        }, null);
        // The dialog is not shown once the activity is finishing, and a null return from showAlert
        // is tolerated.
        if (!isFinishing() && copyDialog != null) {
            copyDialog.show();
        }
    }
}
