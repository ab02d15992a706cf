/*
 * A FrameLayout with a player view filling it and a 24 dp "×" label in its top-end corner; the
 * manager owns the window and is called to close it or to return to the live room. startStream
 * creates the player once, picks FLV or RTMP from the address, and registers a connectivity
 * receiver once; when that receiver reports status 1 and the player is idle, it restarts the same
 * model. setParams must receive the window's layout params before a drag can move the window, and
 * unRegisterNetWorkState drops the receiver. Each touch gesture ends either as a drag (past the
 * touch slop) or as a tap.
 */
package com.dianping.live.live.livefloat;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.live.live.mrn.MLivePlayer;
import com.dianping.live.live.mrn.MLivePlayerListener;
import com.dianping.live.live.mrn.MLivePlayerView;
import com.dianping.live.live.utils.NetLogInitializer;
import com.dianping.live.live.utils.NetWorkStateReceiver;
import com.dianping.util.ViewUtils;

import java.util.Map;

/**
 * The floating live player: the live's stream in a small window over other apps. It can be dragged
 * about; a tap goes back to the live room (the page the model's info names under "backUrl") and its
 * close mark ends the window; when the network comes back the stream is pulled again.
 */
public class MLiveFloatPlayerView extends FrameLayout {
    /**
     * These are static and shared by all instances; each constructor sets them to 90 by 160 dp in
     * pixels for its context.
     */
    public static int viewWidth;
    public static int viewHeight;

    private final MLiveFloatPlayerManager manager;
    private final MLivePlayerView playerView;
    private MLivePlayer player;
    private MLiveFloatPlayerModel model;
    private WindowManager.LayoutParams params;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * A move shorter than this on both axes still counts as part of a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The window position at ACTION_DOWN; drag offsets are added to it.
     */
    private int startX;
    private int startY;
    private boolean dragged;

    public MLiveFloatPlayerView(Context context, MLiveFloatPlayerManager manager) {
        super(context);
        this.manager = manager;
        viewWidth = ViewUtils.dip2px(context, 90);
        viewHeight = ViewUtils.dip2px(context, 160);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);
        playerView = new MLivePlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        int size = ViewUtils.dip2px(context, 24);
        // Added after the player, so it is drawn above the player's top-end corner.
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MLiveFloatPlayerView.this.manager.killSmallWindow(getContext());
            }
        });
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setViewStyle(MLiveFloatPlayerModel model, WindowManager.LayoutParams params) {
        this.model = model;
        // Sizes the player view to the window's width and height; it does not keep params, which
        // only setParams stores for dragging.
        playerView.setLayoutParams(new LayoutParams(params.width, params.height));
    }

    public void startStream(MLiveFloatPlayerModel model) {
        this.model = model;
        // The player is created and bound to the view once; later calls reuse it, and its listener
        // only logs event codes.
        if (player == null) {
            player = new MLivePlayer(getContext().getApplicationContext());
            player.setPlayerView(playerView);
            player.setPlayListener(new MLivePlayerListener() {
                @Override
                public void onPlayEvent(int event, Bundle bundle) {
                    NetLogInitializer.log("MLive_Logan: Float Player Code " + event);
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                }
            });
        }
        String url = model.getPlayUrl();
        if (url != null) {
            player.startPlay(url, !url.matches("^rtmp://.*") && url.matches(".*\\.flv(\\?.*)?$")
                    ? MLivePlayer.PLAY_TYPE_LIVE_FLV : MLivePlayer.PLAY_TYPE_LIVE_RTMP);
        }
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(new NetWorkStateReceiver.NetworkChangeListener() {
                @Override
                public void onNetworkChanged(int status) {
                    // This calls startStream again with the kept model; it does not register a
                    // second receiver because the field is no longer null.
                    if (status == 1 && player != null && !player.isPlaying() && MLiveFloatPlayerView.this.model != null) {
                        startStream(MLiveFloatPlayerView.this.model);
                    }
                }
            });
            // Registered on the view's context, and only unRegisterNetWorkState removes it.
            getContext().registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Stops the stream and clears its last frame (the window goes). */
    public void stopStream() {
        if (player != null) {
            // The listener is removed before stopping, so no further event codes are logged.
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    /** Stops the stream, keeping its last frame while the live room opens. */
    public void stopPlayer() {
        if (player != null) {
            player.setPlayListener(null);
            player.stopPlay(false);
        }
    }

    public void unRegisterNetWorkState() {
        if (netWorkStateReceiver != null) {
            getContext().unregisterReceiver(netWorkStateReceiver);
            // Set to null so that a second call does not unregister twice (Android throws for a
            // receiver that is not registered) and so that a later startStream registers again.
            netWorkStateReceiver = null;
        }
    }

    MLivePlayer getPlayer() {
        return player;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Without params, a drag starts from 0,0 and cannot move the window.
                startX = params == null ? 0 : params.x;
                startY = params == null ? 0 : params.y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Nothing moves until the finger passes the slop on one axis; after that, dragged
                // stays true for the rest of the gesture.
                if (!dragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragged = true;
                // The window layout is updated only while the view is attached to a window.
                if (params != null && getParent() != null) {
                    // The window follows the finger in raw screen coordinates: with the finger
                    // down at (100,200) and the window at (10,20), moving to (130,190) puts the
                    // window at (40,10).
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An ACTION_UP that never passed the slop is a tap.
                if (!dragged) {
                    backToLiveRoom();
                }
                return true;
            default:
                // Other actions, such as cancel, go to the default handling and do not reset
                // dragged.
                return super.onTouchEvent(event);
        }
    }

    private void backToLiveRoom() {
        Map info = model == null ? null : model.getInfoMap();
        Object backUrl = info == null ? null : info.get("backUrl");
        // With no model, no info or no backUrl, a tap does nothing.
        if (backUrl != null) {
            manager.backToPlayer(getContext(), backUrl.toString());
        }
    }
}
