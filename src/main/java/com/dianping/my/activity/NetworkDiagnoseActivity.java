/*
 * Shows device identifiers on a diagnostics screen, lets the user copy three of them through a
 * confirmation dialog on long press, and runs a connectivity check when the button is pressed. The
 * check sends one uncached GET through the mapi service. Both the finish and the failed callback
 * dismiss the progress dialog and show the result or a toast. Each then writes a device and
 * network summary to NetworkLog and requests an upload. The request spec is built once, on the
 * first check, and reused for later checks.
 */
package com.dianping.my.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.app.StatisticsManager;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.networklog.NetworkLog;
import com.dianping.util.AppInfoUtils;
import com.dianping.util.DpidUtils;
import com.dianping.util.MacAddressUtils;
import com.dianping.util.TextUtils;
import com.dianping.util.network.WifiManagerProvider;
import com.dianping.utils.ClipboardUtils;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.WifiUtils;
import com.meituan.android.paladin.b;

public class NetworkDiagnoseActivity extends MerchantActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Built lazily by request() and kept, so repeated presses send the same spec object.
     */
    private MApiRequestSpec diagnoseRequest;
    /**
     * Visible until a check returns a response with a body, then hidden in favour of the result
     * view.
     */
    private View diagnoseView;
    private View diagnoseResultView;

    static {
        b.a("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView() {
        // initView looks up views from this layout, so it must run only after setContentView.
        setContentView(b.a(R.layout.network_diagnose_activity));
        initView();
    }

    private void initView() {
        diagnoseView = findViewById(R.id.ll_diagnose);
        diagnoseResultView = findViewById(R.id.rl_diagnose_result);

        TextView unionIdTextView = (TextView) findViewById(R.id.tv_union_id);
        TextView dpIdTextView = (TextView) findViewById(R.id.tv_dpid);
        TextView ipTextView = (TextView) findViewById(R.id.tv_ip);
        TextView pushTokenTextView = (TextView) findViewById(R.id.tv_push_token);
        Button diagnoseButton = (Button) findViewById(R.id.btn_diagnose);
        // Values are read once when the screen is built and are not refreshed while it stays open.
        unionIdTextView.setText(getString(R.string.network_diagnose_unionId, StatisticsManager.getInstance().getUnionId()));
        dpIdTextView.setText(getString(R.string.network_diagnose_dpid, DpidUtils.getDpid()));
        ipTextView.setText(getString(R.string.network_diagnose_ip, String.valueOf(WifiManagerProvider.getIpAddress(this))));
        pushTokenTextView.setText(getString(R.string.network_diagnose_push_token, PushConfig.getPushToken(NovaApplication.instance())));
        diagnoseButton.setOnClickListener(this);
        // The IP view gets no long-click listener, so only these three views can reach
        // onLongClick.
        unionIdTextView.setOnLongClickListener(this);
        dpIdTextView.setOnLongClickListener(this);
        pushTokenTextView.setOnLongClickListener(this);
    }

    private void request() {
        if (diagnoseRequest == null) {
            Uri.Builder builder = Uri.parse("https://api.example/mapi/").buildUpon();
            builder.appendPath("appconfig.mp");
            // Caching is disabled so each check goes to the network instead of reusing a stored
            // answer.
            diagnoseRequest = SecureMApiRequest.get2(builder.toString(), CacheType.DISABLED);
        }
        // The activity is the handler, so the outcome arrives in onRequestFinish or
        // onRequestFailed.
        mapiService().exec(diagnoseRequest, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_diagnose) {
            // This progress dialog is closed by dismissDialog in whichever callback runs.
            showProgressDialog(getString(R.string.network_diagnose_run));
            request();
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec requestSpec, MApiResponse response) {
        dismissDialog();
        // Success here means only that a response and its body exist; the body's content is not
        // inspected.
        if (response != null && response.getBody() != null) {
            diagnoseView.setVisibility(View.GONE);
            diagnoseResultView.setVisibility(View.VISIBLE);
        } else {
            showShortToast(getString(R.string.network_unavailability));
        }

        // The flag passed is true whenever this callback runs, whether or not a body arrived.
        updateLoadLogan(true);
    }

    @Override
    public void onRequestFailed(MApiRequestSpec requestSpec, MApiResponse response) {
        dismissDialog();
        showShortToast(getString(R.string.network_unavailability));
        updateLoadLogan(false);
    }

    private void updateLoadLogan(boolean isSuccess) {
        // Each check appends one summary entry, then asks for an upload tagged with the union id.
        NetworkLog.write(getLoganInfo(isSuccess), 23);
        NetworkLog.upload(new String[]{}, StatisticsManager.getInstance().getUnionId());
    }

    @Override
    public boolean onLongClick(View v) {
        // Any view other than the union id and push token views falls to the dpid branch, and the
        // dpid view is the only other registered one.
        if (v.getId() == R.id.tv_union_id) {
            confirmCopy(StatisticsManager.getInstance().getUnionId(), getString(R.string.copy_unionid_clip_board));
        } else if (v.getId() == R.id.tv_push_token) {
            confirmCopy(PushConfig.getPushToken(NovaApplication.instance()), getString(R.string.copy_push_token_clip_board));
        } else {
            confirmCopy(DpidUtils.getDpid(), getString(R.string.copy_dpid_clip_board));
        }
        return false;
    }

    private String getLoganInfo(boolean isSuccess) {
        // When no city is set, an empty name is logged instead of dereferencing a null city.
        String cityName = location().city() == null ? "" : location().city().name;
        // Builds one newline-separated block of key:value lines; the pushToken key is followed by
        // a full-width colon rather than an ASCII one.
        return "wifiInfo:" + WifiUtils.getWifiScanInfo() + "\nplatformString:Android" + Build.VERSION.RELEASE
                + "\nmac:" + MacAddressUtils.getMacAddress(this)
                + "\nunionId:" + StatisticsManager.getInstance().getUnionId()
                + "\nshopAccountId:" + DPApplication.instance().accountService().shopAccountId()
                + "\ndeviceName:" + Build.DEVICE + "\ncityName:" + cityName
                + "\npushToken\uff1a" + PushConfig.getPushToken(NovaApplication.instance())
                + "\nuserAgent:" + DeviceInfo.getUserAgent()
                + "\nversion:" + AppInfoUtils.getVersionName(this)
                + "\ndpid:" + DpidUtils.getDpid() + "\ndeviceModel:" + Build.MODEL
                + "\nisSuccess:" + isSuccess;
    }

    private void confirmCopy(final String contentToCopy, String dialogTitle) {
        Dialog dialog = DialogUtils.createDialog(this, dialogTitle,
                this.getString(R.string.info), this.getString(R.string.ok), this.getString(R.string.cancel), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy is skipped for empty content, so an empty identifier leaves the
                        // clipboard unchanged.
                        if (!TextUtils.isEmpty((CharSequence) contentToCopy)) {
                            ClipboardUtils.copy(NetworkDiagnoseActivity.this, contentToCopy);
                        }
                    }
                }, null);
        // Showing is skipped when the activity is finishing or the factory returned no dialog.
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }
    }
}
