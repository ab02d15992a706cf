/*
 * Configures the shared environment singletons of the image and video modules, then initialises
 * the ones a caller needs. Setter methods write straight into the singletons and return this for
 * chaining. The init methods call ensureInit on IMBaseEnvironment first, then on the module
 * environments they cover, all with the same application context. Because setters write into
 * global state, their effect does not depend on which helper instance is used, and calling several
 * init methods calls ensureInit again on the environments they share.
 */
package com.dianping.imagemanager.utils;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMCodeLog;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.paladin.b;

/**
 * 图片、视频模块环境初始化Helper，通过此类初始化各个子模块环境
 */

public class ImageManagerInitHelper {
    static {
        b.a("734ae7761eb2bd9f1f6c7786899155b2");
    }

    /**
     * Always an application context, so the helper never holds an Activity.
     */
    private Context context;

    /**
     * @deprecated 已经废弃，不再有实际作用
     * 图片下载通道：DP
     */
    @Deprecated
    public static final int DOWNLOAD_CHANNEL_DP = 0;

    /**
     * @deprecated 已经废弃，不再有实际作用
     * 图片下载通道：QCloud
     */
    @Deprecated
    public static final int DOWNLOAD_CHANNEL_QCLOUD = 1;

    /**
     * An Application is kept as is; any other context is replaced with its application context.
     */
    public ImageManagerInitHelper(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    // ====================环境初始化==============

    /**
     * 设置监控上报sevice
     * @param monitorService
     * @return
     */
    public ImageManagerInitHelper setMonitorService(IMMonitorService monitorService) {
        IMBaseEnvironment.getInstance().monitorService = monitorService;
        return this;
    }

    /**
     * 设置日志打印service
     * @param codeLog
     * @return
     */
    public ImageManagerInitHelper setCodeLog(IMCodeLog codeLog) {
        // Once set, CodeLogUtils sends logs here instead of android.util.Log.
        IMBaseEnvironment.getInstance().codeLog = codeLog;
        return this;
    }

    /**
     * 设置url拼接标记位
     * @param flag
     * @return
     */
    public ImageManagerInitHelper setUrlCompletionFlag(int flag) {
        DPImageEnvironment.getInstance().urlCompletionFlag = flag;
        return this;
    }

    /**
     * 图片加载是否启用fadein动画
     * @param enabled 是否开启
     * @return
     */
    public ImageManagerInitHelper setImageFadeInGlobalEnabled(boolean enabled) {
        DPImageEnvironment.getInstance().globalImageFadeInEnabled = enabled;
        return this;
    }

    /**
     * 是否动图首图直接播放
     * @param enabled
     * @return
     */
    public ImageManagerInitHelper setAnimatedImageDefaultToPlayEnabled(boolean enabled) {
        DPImageEnvironment.getInstance().animatedImageDefaultToPlay = enabled;
        return this;
    }

    /**
     * 设置图片最大上传尺寸
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return
     */
    public ImageManagerInitHelper setUploadMaxSize(int maxWidth, int maxHeight) {
        IMUploadEnvironment.getInstance().globalMaxUploadWidth = maxWidth;
        IMUploadEnvironment.getInstance().globalMaxUploadHeight = maxHeight;
        return this;
    }

    /**
     * 设置图片下载路由
     * @param channel 通道
     * @return
     * @deprecated 已经废弃，不再有实际作用
     */
    @Deprecated
    public ImageManagerInitHelper setDownloadChannel(int channel) {
        // Ignores the channel and only returns this.
        return this;
    }

    /**
     * 设置MApiService
     * @param mApiService
     * @return
     */
    public ImageManagerInitHelper setMApiService(MApiService mApiService) {
        // The same service is stored in three places: the video view, ImageManagerEnvironment and
        // the upload environment.
        DPNetworkVideoView.mapiService = mApiService;
        ImageManagerEnvironment.mapiService = mApiService;
        IMUploadEnvironment.getInstance().setMApiService(mApiService);
        return this;
    }

    // ======================模块初始化===============

    /**
     * 初始化图片浏览环境
     */
    public void initImageViewEnvironment() {
        // In every init method the base environment is initialised before the module environments.
        IMBaseEnvironment.getInstance().ensureInit(context);
        DPImageEnvironment.getInstance().ensureInit(context);
    }

    /**
     * 初始化视频浏览环境
     */
    public void initVideoEnvironment() {
        IMBaseEnvironment.getInstance().ensureInit(context);
        IMVideoEnvironment.getInstance().ensureInit(context);
    }

    /**
     * 初始化图片、视频下载环境
     */
    public void  initDownloadEnvironment() {
        // Covers both image and video download, so both environments are initialised after the
        // base.
        IMBaseEnvironment.getInstance().ensureInit(context);
        DPImageEnvironment.getInstance().ensureInit(context);
        IMVideoEnvironment.getInstance().ensureInit(context);
    }

    /**
     * 初始化图片上传环境
     */
    public void initUploadEnvironment(MApiService mapiService) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        IMUploadEnvironment.getInstance().ensureInit(context);
        // Stores the service in the same three places as setMApiService, overwriting any service
        // set earlier.
        ImageManagerEnvironment.mapiService = mapiService;
        DPNetworkVideoView.mapiService = mapiService;
        IMUploadEnvironment.getInstance().setMApiService(mapiService);
    }

    /**
     * 初始化图片、视频下载环境，及图片上传环境
     * <ul>初始化所使用的子模块
     *  <li>图片、视频下载模块</li>
     *  <li>图片、视频上传模块</li>
     *  <li>图片浏览模块</li>
     * </ul>
     * @param mapiService
     */
    public void initDownloadAndUploadEnvironment(MApiService mapiService) {
        // Combines the download and upload paths: base, image, video and upload environments, then
        // the service is stored as in initUploadEnvironment.
        IMBaseEnvironment.getInstance().ensureInit(context);
        DPImageEnvironment.getInstance().ensureInit(context);
        IMVideoEnvironment.getInstance().ensureInit(context);
        IMUploadEnvironment.getInstance().ensureInit(context);
        ImageManagerEnvironment.mapiService = mapiService;
        DPNetworkVideoView.mapiService = mapiService;
        IMUploadEnvironment.getInstance().setMApiService(mapiService);
    }


}
