/*
 * Asks the preload server which zip bundles a scene needs and hands the answer to the download
 * manager. checkUpdate takes the MApiService from the config and posts the scene with a JSON list
 * of the names and versions already stored. The reply arrives asynchronously: timing is reported
 * through MonitorProxy, each zipList entry becomes a PicassoZipBundleModel, each comma-separated
 * scene is split into a scenes list, and the list is queued for download. Backstage checks are
 * limited to one per twelve hours after a successful reply.
 */
package com.dianping.picasso.preload.network;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.preload.IPicassoPreloadConfig;
import com.dianping.picasso.preload.download.DownloadManager;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.BundleModel;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.google.gson.Gson;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新管理类
 */
public class PicassoCheckUpdateManager {
    private static final String BASE_URL = "https://api.preload.example/mapi/picasso/preloadjs.bin";
    /**
     * SUCCESS and FAIL are sent as the code argument of each monitor report.
     */
    private static final int SUCCESS = 200; // 200 表示成功
    private static final int FAIL = -999; // 表示失败
    private Context mContext;
    private IPicassoPreloadConfig mConfig;
    private DownloadManager mDownloadManager; // 下载管理类
    private MApiService mApiService;
    /**
     * Stays 0 until a backstage reply arrives, so the first backstage check always goes ahead;
     * only onRequestFinish sets it, so a failed request does not start the wait.
     */
    private long mLastRequestBackstageTime; // 后台场景上次请求成功的时间

    static {
        b.a("8a13d8d4c86f478b4e52f1948942bafb");
    }

    public PicassoCheckUpdateManager(Context context, IPicassoPreloadConfig config) {
        mContext = context;
        mConfig = config;
        mDownloadManager = new DownloadManager(mContext);
    }

    /**
     * 检查更新
     */
    public synchronized void checkUpdate(final String scene) {
        // The service is read from the config on every call, and with none available nothing can
        // be sent.
        if (mConfig.getMApiService() == null) {
            CodeLogProxy.getInstance().e(PicassoCheckUpdateManager.class, "config mapiservice is null ");
            return;
        }
        mApiService = mConfig.getMApiService();
        // 12 * 3600 * 1000 is 43,200,000 ms and fits in an int; a backstage call made two hours
        // after the last successful backstage reply returns here.
        if ("backstage".equals(scene) && System.currentTimeMillis() - mLastRequestBackstageTime < 12 * 3600 * 1000) { // 后台场景两次请求的间隔需大于12小时
            CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "checkUpdate backstage , time is too short!");
            return;
        }
        // Post parameters alternate key and value: scene, the scene, projectziplist, then the JSON
        // array of stored name/version pairs, which is [] when nothing is stored.
        List<String> requestLists = new ArrayList<>();
        requestLists.add("scene");
        requestLists.add(scene);
        requestLists.add("projectziplist");
        List<BundleModel> list = PicassoPreloadStorageManager.getInstance(mContext).getBundleInfo();
        String jsonStr = new Gson().toJson(list);
        requestLists.add(jsonStr);

        final MApiRequest request = BasicMApiRequest.mapiPost(BASE_URL, requestLists.toArray(new String[requestLists.size()]));
        final long startTime = System.currentTimeMillis();
        mApiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                // 上传监控
                long endTime = System.currentTimeMillis() - startTime;
                // The elapsed time since startTime is cast to int for the report; the backstage
                // timestamp stays unchanged, so the next backstage check can retry at once.
                MonitorProxy.getInstance().doMonitor("picassopreloadcheckupdate_" + scene, (int) endTime, FAIL, 0);
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "scene is " + scene + " onRequestFailed resp content is " + response.message().content());
            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                long endTime = System.currentTimeMillis() - startTime;
                MonitorProxy.getInstance().doMonitor("picassopreloadcheckupdate_" + scene, (int) endTime, SUCCESS, 0);
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "checkUpdate success , scene is " + scene);
                // The 12-hour wait starts here even when the result below turns out to be empty.
                if ("backstage".equals(scene)) {
                    mLastRequestBackstageTime = System.currentTimeMillis();
                }
                if (response.result() == null) {
                    CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "resp is null");
                    return;
                }
                List<PicassoZipBundleModel> picassoZipBundleModels = new ArrayList<>();
                // zipList holds one object per bundle to download; a missing or empty array ends
                // handling.
                DPObject[] zipList = ((DPObject) response.result()).getArray("zipList");
                if (zipList == null || zipList.length == 0) {
                    CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "zipList is null");
                    return;
                }
                for (DPObject nativeItem : zipList) {
                    PicassoZipBundleModel item = new PicassoZipBundleModel();
                    item.projectName = nativeItem.getString("projectName");
                    item.version = nativeItem.getString("version");
                    item.url = nativeItem.getString("url");
                    item.md5 = nativeItem.getString("md5");
                    item.scene = nativeItem.getString("scene");
                    // bundleSize arrives as an int and is kept as its decimal string, e.g. 20480
                    // becomes "20480".
                    item.bundleSize = String.valueOf(nativeItem.getInt("bundleSize"));
                    picassoZipBundleModels.add(item);
                }
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "scene is " + scene + " picassoZipBundleModels size is " + picassoZipBundleModels.size());
                if (picassoZipBundleModels.size() > 0) {
                    // Scenes are split before the download manager gets the list, so each model
                    // already carries the scenes list that its equals and hashCode use.
                    convertBundleList(picassoZipBundleModels);
                    mDownloadManager.addDownloadBundle(picassoZipBundleModels);//下载zip包
                }
            }
        });
    }

    /**
     * 处理场景的问题
     */
    private void convertBundleList(List<PicassoZipBundleModel> modelList) {
        if (modelList == null) {
            return;
        }
        for (PicassoZipBundleModel bundleModel : modelList) {
            if (!TextUtils.isEmpty(bundleModel.scene)) {
                bundleModel.scenes = strToList(bundleModel.scene);
            }
        }
    }

    /**
     * 将场景的集合转化为列表
     */
    private List<String> strToList(String scene) {
        // Splits on commas and drops empty pieces, e.g. "home,,detail," gives [home, detail]; null
        // or empty input gives an empty list.
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(scene)) {
            return list;
        }
        String[] scenes = scene.split(",");
        for (String str : scenes) {
            if (!TextUtils.isEmpty(str)) {
                list.add(str);
            }
        }
        return list;
    }
}
