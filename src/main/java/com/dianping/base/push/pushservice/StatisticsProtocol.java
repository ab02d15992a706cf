/*
 * Holds the numeric state codes for message, start and wake events and the channel ids. It builds
 * one JSON object string per event, the shape StatisticsHelper parses into its logarray.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.base.push.pushservice.util.TimeUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * 负责拼装push的各种状态log
 */
public class StatisticsProtocol {

    private static final String TAG = StatisticsProtocol.class.getSimpleName();

    static {
        b.a("2d48406fedcb32fe7d8d0792c7198212");
    }

    //MSG相关事件100-200
    public static final int STATE_MSG_UNKNOWNERROR = 100;
    public static final int STATE_MSG_SHOWED = 101;
    public static final int STATE_MSG_DUPLICATED = 102;
    public static final int STATE_MSG_EXPIRED = 103;
    public static final int STATE_MSG_ILLEGAL = 104;
    public static final int STATE_MSG_APP_SHOWED = 105;

    public static final int STATE_MSG_CLICKED = 201;

    //push启动事件300-400
    public static final int STATE_PUSH_STARTED = 301; // push启动

    //唤醒好友事件400-500
    public static final int STATE_WAKE_FRIENDS_SUCCESS = 401;
    public static final int STATE_WAKE_FRIENDS_FAIL = 402;
    public static final int STATE_WAKE_FRIENDS_ERROR = 403;
    public static final int STATE_WAKE_FRIENDS_ELAPSE = 404;

    //渠道
    public static final int PUSH_CHANNEL_DP = 1;
    public static final int PUSH_CHANNEL_MI = 2;
    public static final int PUSH_CHANNEL_HW = 4;
    public static final int PUSH_CHANNEL_GT = 5;
    public static final int PUSH_CHANNEL_MZ = 6;
    public static final int PUSH_CHANNEL_OPPO = 8;
    public static final int PUSH_CHANNEL_VIVO = 9;
    public static final int PUSH_CHANNEL_FCM = 11;

    /**
     * The result has the form {"state":state,"time":...,"params":pars}, for example state 101
     * gives {"state":101,...}. If pars is null, org.json's put drops the key, so "params" is left
     * out. On any exception it returns "", which StatisticsHelper.report discards as empty.
     */
    public synchronized static String buildStatsLog(Context context, int state, JSONObject pars) {
        try {
            JSONObject log = new JSONObject();
            log.put("state", state);
            log.put("time", TimeUtils.currentTimeMillis(context));
            log.put("params", pars);
            return log.toString();
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
        }
        return "";
    }
}
