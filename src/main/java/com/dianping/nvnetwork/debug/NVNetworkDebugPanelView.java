/*
 * Floating view that shows the monitor's state and lets the user change the tunnel mode, close or
 * reconnect the two tunnels, open the settings dialog and drag the panel around. It inflates its
 * layout, registers itself as the monitor's update listener and rebuilds every text on each
 * update. Clicks act through NetworkConfig and the monitor, and the close button is passed on to
 * the CloseListener set by the owner. Dragging moves the WindowManager params supplied through
 * setLayoutParams, so that object must be set before the first move event.
 */
package com.dianping.nvnetwork.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.paladin.PaladinResources;

import java.text.DecimalFormat;

class NVNetworkDebugPanelView extends LinearLayout implements View.OnClickListener, NVDebugMonitor.UpdateListener {

    static {
        PaladinResources.register("c08dd120416f6ae8968b868f045909b6");
    }

    /**
     * Two decimals with no forced integer digit: 3.14159 shows as 3.14, and 0.5 shows as .50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00");

    private WindowManager windowManager;

    private TextView cipAllView;
    private TextView httpAllView;
    private TextView defaultView;

    private TextView tunnelStatusView;
    private TextView closeTunnelView;

    private TextView sharkCipInfoView;
    private TextView sharkHttpInfoView;

    private LinearLayout ipInfoLayout;

    private NVDebugMonitor monitor;
    private WindowManager.LayoutParams layoutParams;
    private float lastRawY;
    private float lastRawX;

    private TextView sharkPushStatusView;
    private TextView closeSharkPushView;
    private TextView sharkPushInfoView;

    private ImageView closeView;

    private CloseListener closeListener;

    public NVNetworkDebugPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Window manager of the creating context; drag updates go through it, and the owner adds
        // the view through the same activity's window manager.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(getContext()).inflate(PaladinResources.resolve(R.layout.view_nvnetwork_debug_panel), this, true);

        bindViews();

        monitor = NVDebugMonitor.getInstance();
        // The monitor keeps only one listener, so the newest panel is the one that receives
        // updates.
        monitor.setUpdateListener(this);

        // Draw the current state at once instead of waiting for the next event.
        refreshViews();
    }

    public NVNetworkDebugPanelView(Context context) {
        this(context, null);
    }

    private void bindViews() {
        cipAllView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_all_cip);
        httpAllView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_all_http);
        defaultView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_default);
        tunnelStatusView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_tunnel_status);
        closeTunnelView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_close_tunnel);
        sharkCipInfoView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_shark_cip_info);
        ipInfoLayout = (LinearLayout) findViewById(R.id.view_nvnetwork_dp_lin_ipinfo);
        sharkHttpInfoView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_shark_http_info);
        sharkPushStatusView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_status);
        closeSharkPushView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel);
        sharkPushInfoView = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_info);
        closeView = (ImageView) findViewById(R.id.view_nvnetwork_dp_iv_close);

        cipAllView.setOnClickListener(this);
        httpAllView.setOnClickListener(this);
        defaultView.setOnClickListener(this);
        closeTunnelView.setOnClickListener(this);
        closeSharkPushView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The advance button has no field; onClick matches it by id.
        findViewById(R.id.bt_advance).setOnClickListener(this);
    }

    private void refreshViews() {
        // Reset all three mode buttons, then highlight only the one matching the current mode.
        int color = Color.parseColor("#C4FFFFFF");
        cipAllView.setBackgroundColor(color);
        httpAllView.setBackgroundColor(color);
        defaultView.setBackgroundColor(color);

        // Compared with the values onClick sets for the default (-1), cip (2) and http (3)
        // buttons; any other value leaves none highlighted.
        int forceProtocol = NetworkConfig.getTunnelMode();
        if (forceProtocol == -1) {
            defaultView.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (forceProtocol == 2) {
            cipAllView.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (forceProtocol == 3) {
            httpAllView.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        }

        tunnelStatusView.setText(monitor.sharkTunnelConnected ? "长连已建立" : "长连已断开");
        if (monitor.sharkTunnelConnected) {
            closeTunnelView.setText("断开长连");
            // The tag records which action the button offers; onClick reads it to choose between
            // close and reconnect.
            closeTunnelView.setTag(true);
        } else {
            closeTunnelView.setText("重新连接");
            closeTunnelView.setTag(false);
        }

        // Counts read as requested/succeeded/failed; e.g. 10 requests with 8 succeeded and 1
        // failed give shark(cip):10/8/1.
        sharkCipInfoView.setText("shark(cip):"
                + monitor.sharkCipRequestCount
                + "/"
                + monitor.sharkCipSucceededCount
                + "/"
                + monitor.sharkCipFailedCount
                + " failover:"
                + monitor.sharkCipFailoverCount);
        sharkHttpInfoView.setText("shark(http):"
                + monitor.sharkHttpRequestCount
                + "/"
                + monitor.sharkHttpSucceededCount
                + "/"
                + monitor.sharkHttpFailedCount);

        // Rows are rebuilt from scratch on each refresh, one per connection, so removed
        // connections disappear.
        ipInfoLayout.removeAllViews();
        LinearLayout.LayoutParams ipInfoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (ConnectionInfo info : monitor.connections.values()) {
            TextView ipInfoView = new TextView(getContext());
            // First line shows address, route if known, and port; second line shows the stats in
            // small red text.
            ipInfoView.setText(Html.fromHtml(info.address + " " + (info.route != null ? info.route : "") + "  " + info.port + "<br>"
                + " <font color='red' size='10px'><small>rate:" + info.rate
                + "/ack:" + info.ackCount
                + "/rtt:" + info.rtt
                + "/reqCnt:" + info.requestCount
                + "/score:" + decimalFormat.format(info.score)
                + "</small></font>"));
            ipInfoLayout.addView(ipInfoView, ipInfoLayoutParams);
        }
        sharkPushStatusView.setText(monitor.sharkPushTunnelConnected ? "已建立" : "已断开");
        // Push details and the close action appear only while an account is known; otherwise the
        // details are hidden and the button offers reconnect.
        if (monitor.sharkPushAccount != null) {
            String loginStatusText;
            switch (monitor.sharkPushLoginStatus) {
                case 0:
                    loginStatusText = "未登录";
                    break;
                case 1:
                    loginStatusText = "登录中";
                    break;
                case 2:
                    loginStatusText = "登录成功";
                    break;
                case 3:
                    loginStatusText = "服务端不可用";
                    break;
                // Unknown codes fall back to the same text as 0.
                default:
                    loginStatusText = "未登录";
            }
            sharkPushInfoView.setText(monitor.sharkPushAccount.getKey()
                    + " "
                    + (monitor.sharkPushAccount.getValue() != null ? monitor.sharkPushAccount.getValue() : "")
                    + "\n"
                    + "loginStatus:" + loginStatusText
                    + "  recvMsg:" + monitor.sharkPushReceiveCount);
            sharkPushInfoView.setVisibility(VISIBLE);
            closeSharkPushView.setText("断开连接");
            closeSharkPushView.setTag(true);
        } else {
            sharkPushInfoView.setVisibility(GONE);
            closeSharkPushView.setText("重新连接");
            closeSharkPushView.setTag(false);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_nvnetwork_dp_tv_close_tunnel) {
            // The tag comes from refreshViews: true means the tunnel was shown connected, so the
            // click closes it, and false reconnects.
            if ((boolean) v.getTag()) {
                monitor.closeSharkTunnel();
            } else {
                monitor.reconnectSharkTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel) {
            // Same tag rule for the push tunnel, where true means an account was set at the last
            // refresh.
            if ((boolean) v.getTag()) {
                monitor.closeSharkPushTunnel();
            } else {
                monitor.reconnectSharkPushTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_iv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_cip) {
            // Only stores the mode; the highlight changes on the next refreshViews, which runs on
            // the next monitor update.
            NetworkConfig.setTunnelMode(2);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_http) {
            NetworkConfig.setTunnelMode(3);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_default) {
            NetworkConfig.setTunnelMode(-1);
        } else if (v.getId() == R.id.bt_advance) {
            // Settings need an Activity's fragment manager, so the button does nothing when the
            // view was built with any other context.
            if (getContext() instanceof Activity) {
                openSettings(((Activity) getContext()));
            }
        }
    }

    private void openSettings(Activity activity) {
        // Added with an empty tag and no container; each click adds a new instance.
        activity.getFragmentManager().beginTransaction()
                .add(new NvSettingFragment(), "")
                .commit();
    }

    @Override
    public void onUpdate() {
        refreshViews();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so only single-pointer DOWN and MOVE match; other actions fall
        // through.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentRawX = event.getRawX();
                float currentRawY = event.getRawY();
                // Moves by the change since the last event. Example: down at rawX 100 then a move
                // to 130 adds 30 to x, and the next move is measured from 130.
                float diffX = currentRawX - lastRawX;
                float diffY = currentRawY - lastRawY;
                lastRawX = currentRawX;
                lastRawY = currentRawY;
                layoutParams.x = (int) (layoutParams.x + diffX);
                layoutParams.y = (int) (layoutParams.y + diffY);
                // Clears window animations before each update, so position changes follow the
                // finger.
                layoutParams.windowAnimations = 0;
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // Returns true for every event, so the panel keeps the gesture and receives the later MOVE
        // events.
        return true;
    }

    /**
     * Shares the owner's params object; drags write into it, and that is how the owner keeps the
     * position for the next panel.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public interface CloseListener {
        void onClose();
    }
}
