/*
 * Keeps a process-wide map from a string key to a BizVideoStatusBean, so the playing, mute and
 * progress state of a video can be stored and read back by key. Each setter fetches the stored
 * bean or makes a new one, changes one field and puts it back, so the other fields survive. Each
 * getter falls back to progress 0, muted and not playing when the key is empty or unknown,
 * matching the bean's own defaults.
 */
package com.dianping.bizcomponent.widgets.videoview.manager;

import android.text.TextUtils;

import com.dianping.bizcomponent.widgets.videoview.bean.BizVideoStatusBean;
import com.meituan.android.paladin.b;

import java.util.HashMap;

/**
 * 视频状态管理器
 */
public class BizVideoPlayerManager {

    private HashMap<String, BizVideoStatusBean> videoStatus = new HashMap<String, BizVideoStatusBean>();

    static {
        b.a("c56457d9b6e12e7dd9e8d2a1687bd23a");
    }

    private BizVideoPlayerManager() {

    }

    /**
     * Returns the LazyHolder instance, which the JVM creates on the first call because a nested
     * class is initialized only when first used.
     */
    public static final BizVideoPlayerManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 清楚所有的存储的Video状态
     */
    public void clearVideoAll() {
        videoStatus.clear();
    }


    /**
     * 根据key值清楚对应Video状态实体
     *
     * @param key
     */
    public void clearVideoByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (videoStatus.containsKey(key)) {
            videoStatus.remove(key);
        }
    }

    /**
     * 根据key值设置video进度
     *
     * @param key
     * @param progressPosition
     */
    public void setVideoProgress(String key, int progressPosition) {
        // With an empty or null key, getStatusBeanByKey returns null, so a fresh bean is stored
        // under that key. The getters treat such keys as absent and return defaults.
        BizVideoStatusBean status = getStatusBeanByKey(key);
        if (status == null) {
            status = new BizVideoStatusBean();
        }
        status.setProgressPosition(progressPosition);
        videoStatus.put(key, status);
    }

    public int getVideoProgress(String key) {
        if (!TextUtils.isEmpty(key) && videoStatus.containsKey(key)) {
            BizVideoStatusBean status = getStatusBeanByKey(key);
            return status != null ? status.getProgressPosition() : 0;
        }
        return 0;
    }

    /**
     * 根据key值设置video静音状态
     *
     * @param key
     * @param isMute
     */
    public void setVideoMuteStatus(String key, boolean isMute) {
        // Example: a key holding progress 5000 and mute true, followed by setVideoMuteStatus(key,
        // false), keeps progress 5000 and only flips mute.
        BizVideoStatusBean status = getStatusBeanByKey(key);
        if (status == null) {
            status = new BizVideoStatusBean();
        }
        status.setMute(isMute);
        videoStatus.put(key, status);
    }

    public boolean getVideoMuteStatus(String key) {
        if (!TextUtils.isEmpty(key) && videoStatus.containsKey(key)) {
            BizVideoStatusBean status = getStatusBeanByKey(key);
            return status != null ? status.isMute() : true;
        }
        return true;
    }

    /**
     * 根据key值设置video播放/暂停状态
     *
     * @param key
     * @param isPlaying
     */
    public void setVideoPlayingStatus(String key, boolean isPlaying) {
        BizVideoStatusBean status = getStatusBeanByKey(key);
        if (status == null) {
            status = new BizVideoStatusBean();
        }
        status.setPlaying(isPlaying);
        videoStatus.put(key, status);
    }


    /**
     * 获取video播放/暂停状态
     *
     * @param key
     * @return
     */
    public boolean getVideoPlayingStatus(String key) {
        if (!TextUtils.isEmpty(key) && videoStatus.containsKey(key)) {
            BizVideoStatusBean status = getStatusBeanByKey(key);
            return status != null ? status.isPlaying() : false;
        }
        return false;
    }

    private BizVideoStatusBean getStatusBeanByKey(String key) {
        if (!TextUtils.isEmpty(key) && videoStatus.containsKey(key)) {
            return videoStatus.get(key);
        }
        return null;
    }

    private static class LazyHolder {
        private static final BizVideoPlayerManager INSTANCE = new BizVideoPlayerManager();
    }
}
