/*
 * Fetches offline web resource bundles, either by asking a bundle server which scopes need
 * updating or from a pushed JSON config, then downloads and unpacks each bundle into a per-scope
 * directory and registers its resources. run() picks one of two producers by the pushUpdate flag:
 * generatePushServerResponse builds ServerResponse items locally from the push config, while
 * requestServerMetaInfo posts each enabled scope's installed zip0 hash to the server. Both fill
 * the same list, which updateBundle walks, choosing diffProcess or fullBundleProcess for each item
 * that needs a download. Both download callbacks end in parseAndWriteToStorage on success, which
 * saves the scope's new OfflineConfig and notifies the horn config's listener.
 */
package com.dianping.titans.offline;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineConfigCIPSerializer;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;
import com.dianping.titans.offline.entity.OfflineServerEntity;
import com.dianping.titans.service.FileUtil;
import com.dianping.titans.service.Util;
import com.dianping.titans.utils.Constants;
import com.google.gson.Gson;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.bundle.service.a;
import com.sankuai.meituan.bundle.service.g;
import com.sankuai.meituan.retrofit2.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生成一个请求更新离线资源的数据，然后解析然后缓存，逻辑为：循环提交HornConfig类给服务器，返回一个或多个OfflineServerEntity类
 */
public class OfflineUpdateTask implements Runnable {

    /**
     * Status in a ServerResponse meaning the installed bundle is current; updateBundle only
     * reports and logs it, leaving the scope's files untouched.
     */
    public static int LATEST_BUNDLE; // 获取离线表状态为为最新
    /**
     * Status meaning offline use is closed for a scope; updateBundle then removes that scope's
     * assets and zip file. Any status other than these two, such as the 1 set for push items,
     * leads to a download.
     */
    public static int CLOSE_OFFLINE; // 请求服务器后返回错误拒绝离线

    /**
     * Used only by the error log in parseAndWriteToStorage; the other logs use
     * OfflineCenter.DEBUG_OFFLINE_TAG.
     */
    private static String TAG;

    static {
        // Paladin class registration
        b.a("4a54fb97fc1a747631c8885b2d83142b");
        LATEST_BUNDLE = 0;
        CLOSE_OFFLINE = -1;
        TAG = "knb_offline_update";
    }

    // servers
    Map<String, OfflineHornConfig> offlineHornConfigMap;
    /**
     * Horn configs in request order; only the list constructor sets this, and
     * requestServerMetaInfo iterates it, skipping configs whose switch is off.
     */
    List<OfflineHornConfig> offlineRequestEntities;
    /**
     * Created in the list constructor and left null by the push constructor, whose run() never
     * reaches the server request.
     */
    OfflineRequestAPI requestAPI;
    /**
     * When true, the request goes to the same alternative endpoint that OfflineCenter's offline
     * debug mode selects.
     */
    boolean debugForBridge;

    // push update
    OfflineConfig.PushOfflineConfig pushOfflineConfig;
    /**
     * Set only by the push constructor; it selects the push branch in run().
     */
    boolean pushUpdate;
    /**
     * Installed configs keyed by scope, filled at the start of requestServerMetaInfo and read
     * again when filtering the server's results.
     */
    Map<String, OfflineConfig> allOfflineConfig;

    /**
     * If parsing throws, debug builds rethrow it; otherwise pushOfflineConfig stays null,
     * generatePushServerResponse returns false and run() does nothing. The horn config map stays
     * empty, so updateBundle finds no horn config or listener for push items.
     */
    OfflineUpdateTask(String pushOfflineConfig) {
        this.offlineHornConfigMap = new ConcurrentHashMap<>();

        try {
            this.pushOfflineConfig = (OfflineConfig.PushOfflineConfig) Util.fromJson(pushOfflineConfig, OfflineConfig.PushOfflineConfig.class);
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
        }
        this.pushUpdate = true;
    }

    /**
     * Indexes the configs by scope; a later config with the same scope replaces an earlier one in
     * the map while the list keeps both, and a null scope makes ConcurrentHashMap throw
     * NullPointerException.
     */
    OfflineUpdateTask(List<OfflineHornConfig> offlineRequestEntities, boolean debugForBridge) {
        this.offlineHornConfigMap = new ConcurrentHashMap<>();
        this.offlineRequestEntities = offlineRequestEntities;
        for (OfflineHornConfig config : offlineRequestEntities) {
            this.offlineHornConfigMap.put(config.getScope(), config);
        }
        this.debugForBridge = debugForBridge;

        OfflineCenter.getInstance();
        this.requestAPI = OfflineCenter.getRetrofit().create(OfflineRequestAPI.class);
    }

    @Override
    public void run() {
        // A producer returning false ends the run before updateBundle. Any exception escaping the
        // producers or updateBundle is reported and clears every project's assets and zip files,
        // not just the failing scope.
        try {
            List<OfflineServerEntity.ServerResponse> serverResponseList = new ArrayList<>();
            if (pushUpdate) {
                if (!generatePushServerResponse(serverResponseList)) {
                    return;
                }
            } else {
                if (!requestServerMetaInfo(serverResponseList)) {
                    return;
                }
            }
            updateBundle(serverResponseList);
        } catch (Exception e) {
            OfflineCenter.reportException("unknown_update_bundle_error", e.getMessage());
            Log.e("Offline Update Error", String.valueOf(e.getMessage()));
            OfflineCenter.getInstance().removeAllProjectAssetsAndZipFile();
        }
    }

    /**
     * Turns the pushed config into ServerResponse items with status 1. Closed projects are removed
     * first. A bundle is skipped when its project has no installed config or its zip0 hash equals
     * the installed one: installed X and pushed X gives no item, while pushed Y removes the
     * current assets and queues Y. Returns true even when nothing was queued.
     */
    boolean generatePushServerResponse(List<OfflineServerEntity.ServerResponse> serverResponseList) {
        if (pushOfflineConfig == null) {
            return false;
        }

        List<String> removeList = this.pushOfflineConfig.getClosedProjectList();
        for (String project: removeList) {
            OfflineCenter.getInstance().removeProjectAssetsAndZipFile(project);
        }

        List<OfflineConfig.PushOfflineConfig.BundleInfo> bundleInfoList = this.pushOfflineConfig.getBundleInfoList();
        Map<String, OfflineConfig> allOfflineConfig = OfflineCenter.getInstance().getAllOfflineConfig();
        for (OfflineConfig.PushOfflineConfig.BundleInfo bundleInfo : bundleInfoList) {
            // Projects that are not installed are not installed by a push; only existing ones are
            // updated.
            OfflineConfig currentConfig = allOfflineConfig.get(bundleInfo.getProject());
            if (currentConfig == null) {
                continue;
            }
            if (bundleInfo.getZip0Hash().equals(currentConfig.getZip0FileHash())) {
                continue;
            }
            // The scope's assets are removed here, before the download begins, rather than after
            // it succeeds.
            OfflineCenter.getInstance().removeProjectAssets(currentConfig.getScope());

            OfflineServerEntity.ServerResponse serverResponse = new OfflineServerEntity.ServerResponse();
            // Status 1 is neither LATEST_BUNDLE nor CLOSE_OFFLINE, so updateBundle treats the item
            // as a download.
            serverResponse.setStatus(1);
            serverResponse.setScope(bundleInfo.getProject());
            serverResponse.setHash(bundleInfo.getHash());
            serverResponse.setZip0Hash(bundleInfo.getZip0Hash());
            serverResponse.setDiff(null);

            // Without diffs the item is queued with a null diff, which leads updateBundle to a
            // full download.
            if (bundleInfo.getDiff() == null || bundleInfo.getDiff().size() == 0) {
                serverResponseList.add(serverResponse);
                continue;
            }

            // The first diff whose "from" equals the installed zip0 hash is used. If none matches,
            // the diff stays null and a full download follows.
            for (OfflineConfig.PushOfflineConfig.Diff diff : bundleInfo.getDiff()) {
                if (currentConfig.getZip0FileHash() != null && currentConfig.getZip0FileHash().equals(diff.getFrom())) {
                    OfflineServerEntity.DiffResult diffResult = new OfflineServerEntity.DiffResult();
                    diffResult.setHash(diff.getHash());
                    diffResult.setSize(diff.getSize());
                    diffResult.setUrl(diff.getUrl());
                    serverResponse.setDiff(diffResult);
                    break;
                }
            }
            serverResponseList.add(serverResponse);
        }

        return true;
    }

    /**
     * Each response is handled in its own try, so one failing scope does not stop the rest. The
     * scope used for reporting comes from the response, and the listener from the horn config
     * stored for that scope, which may be absent for push updates.
     */
    void updateBundle(List<OfflineServerEntity.ServerResponse> serverResponseList) {
        int count = serverResponseList.size();
        for (int i = 0; i < count; i++) {
            try {
                OfflineServerEntity.ServerResponse serverResponse = serverResponseList.get(i);
                OfflineHornConfig offlineRequest = offlineHornConfigMap.get(serverResponse.getScope());
                // Status 0: the installed bundle stays and only a report and debug log are made.
                if (serverResponse.getStatus() == LATEST_BUNDLE) {
                    com.sankuai.titans.b.a().a(4, serverResponse.getScope(), 40);
                    if (EnvUtil.self().debugTitans()) {
                        Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, serverResponse.getScope() + "已经是最新包");
                    }
                } else if (serverResponse.getStatus() == CLOSE_OFFLINE) { // close offline
                    com.sankuai.titans.b.a().a(4, serverResponse.getScope(), 42);
                    if (EnvUtil.self().debugTitans()) {
                        Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, serverResponse.getScope() + "没有包，卸载所有资源");
                    }
                    OfflineCenter.getInstance().removeProjectAssetsAndZipFile(serverResponse.getScope());
                } else {
                    // Any other status is a download. The diff path needs all of: a diff with a
                    // non-empty url, a horn config stored for the scope, and that config allowing
                    // diffs; otherwise the full bundle is fetched, possibly with a null
                    // offlineRequest.
                    com.sankuai.titans.b.a().a(5, serverResponse.getScope(), 0);
                    if (serverResponse.getDiff() != null &&
                            !TextUtils.isEmpty(serverResponse.getDiff().getUrl()) &&
                            offlineRequest != null &&
                            offlineRequest.isDiff()) {
                        diffProcess(serverResponse, offlineRequest);
                    } else {
                        fullBundleProcess(serverResponse, offlineRequest);
                    }
                }
            } catch (Exception e) {
                // The item is read again by index because serverResponse is scoped to the try
                // block.
                Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, serverResponseList.get(i).getScope() + "离线失败", e);
            }
        }
    }

    /**
     * Builds {"data":[{scope, group, hash}, ...]} from enabled horn configs, where hash is the
     * installed zip0 hash or an empty string for a scope not yet installed, and posts it. On
     * success the server's items are appended to serverResponseList and true is returned;
     * otherwise the list is left unchanged and false is returned.
     */
    boolean requestServerMetaInfo(List<OfflineServerEntity.ServerResponse> serverResponseList) {
        JSONArray requestList = new JSONArray();
        allOfflineConfig = OfflineCenter.getInstance().getAllOfflineConfig();
        try {
            for (OfflineHornConfig hornConfig : offlineRequestEntities) {
                if (!hornConfig.isSwitcher()) {
                    continue;
                }
                JSONObject requestItem = new JSONObject();
                OfflineConfig item = allOfflineConfig.get(hornConfig.getScope());
                requestItem.put("scope", hornConfig.getScope());
                requestItem.put("group", hornConfig.getGroup());
                com.sankuai.titans.b.a().a(3, hornConfig.getScope(), 0);

                if (item == null) {
                    requestItem.put("hash", "");
                } else {
                    requestItem.put("hash", item.getZip0FileHash());
                }
                requestList.put(requestItem);
            }

            // With no enabled scope no request is sent and run() ends, leaving installed bundles
            // as they are.
            if (requestList.length() == 0) {
                return false;
            }

            JSONObject request = new JSONObject();
            request.put("data", requestList);
            // Offline debug mode in OfflineCenter or the bridge flag switches to a fixed
            // alternative endpoint; otherwise Constants.BUNDLE_URL is used.
            String urlPath = OfflineCenter.getInstance().isOfflineDebug() || debugForBridge ? "https://bundle-server.example/bundles/v2" : Constants.BUNDLE_URL;
            // execute() is the synchronous Retrofit-style call, so this blocks the thread running
            // the task until the server answers or fails.
            Response response = requestAPI.getOfflineBundles(urlPath, request).execute();
            OfflineServerEntity.ServerResponseList result = null;
            OfflineException ex = null;
            if (response == null) {
                ex = new OfflineException(2000, "no response");
            } else if (response.isSuccessful()) {
                result = (OfflineServerEntity.ServerResponseList) response.body();
                if (result == null) {
                    ex = new OfflineException(2000, "no bundle");
                } else if (result.getStatus() != 1) {
                    ex = new OfflineException(2000, "status error: " + result.getStatus());
                } else if (result.getResult() == null) {
                    ex = new OfflineException(2000, "no result");
                }
            } else {
                ex = new OfflineException(2000, "server failed: " + response.code());
            }
            // Any failure above (no response, HTTP error, missing body, body status other than 1
            // or missing result) clears every project, not only the requested scopes.
            if (ex != null) {
                OfflineCenter.getInstance().removeAllProjectAssetsAndZipFile();
                return false;
            }

            // Scopes whose installed config allows using the old bundle keep their assets until
            // the download ends; for the others any positive status removes current assets now.
            // Statuses 0 and -1 are left to updateBundle.
            for (OfflineServerEntity.ServerResponse serverResponse : result.getResult()) {
                OfflineConfig currentConfig = allOfflineConfig.get(serverResponse.getScope());
                if (currentConfig != null && currentConfig.canUseOldBundle()) {
                    continue;
                }
                if (serverResponse.getStatus() > 0) {
                    OfflineCenter.getInstance().removeProjectAssets(serverResponse.getScope());
                }
            }
            // Every result, including those skipped above, is passed on; updateBundle acts on each
            // by its status.
            serverResponseList.addAll(result.getResult());
            return true;
        } catch (Exception e) {
            OfflineCenter.reportException("meta", e.getMessage());
            Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, "发起离线更新请求到远端失败", e);
            OfflineCenter.getInstance().removeAllProjectAssetsAndZipFile();
        }
        return false;
    }

    /**
     * Fills the diff descriptor from the server's diff (hash, url, size), one with the installed
     * zip0 hash and one with the target zip0 hash, then hands them with a callback to the bundle
     * service. The scope must have an installed config, since its zip0 hash is read without a null
     * check.
     */
    void diffProcess(final OfflineServerEntity.ServerResponse metaInfo, final OfflineHornConfig offlineRequest) {
        a diffBundle = new a();
        diffBundle.a = metaInfo.getDiff().getHash();
        diffBundle.b_3 = metaInfo.getDiff().getUrl();
        diffBundle.c = metaInfo.getDiff().getSize();
        OfflineConfig offlineConfig = OfflineCenter.getInstance().getAllOfflineConfig().get(metaInfo.getScope());
        a oldBundleZip = new a();
        oldBundleZip.a = offlineConfig.getZip0FileHash();
        a targetBuntleZip = new a();
        targetBuntleZip.a = metaInfo.getZip0Hash();
        g params = new g();
        params.a = true;
        com.sankuai.meituan.bundle.service.b.a(100, diffBundle, targetBuntleZip, oldBundleZip, params, new com.sankuai.meituan.bundle.service.b.a() {
            @Override
            public void onFailed(int errorCode) {
                // Failure ends the update for this scope: it is reported, the listener gets the
                // error code as the message, and both the scope's assets and zip file are removed.
                OfflineCenter.reportException("diff", metaInfo.getScope() + ": errorCode" + errorCode + " bundle: " + metaInfo.getUrl());
                if (EnvUtil.self().debugTitans()) {
                    Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, metaInfo.getGroup() + "增量包安装失败");
                }
                if (offlineRequest != null && offlineRequest.getListener() != null) {
                    offlineRequest.getListener().onFinished(offlineRequest, new Error(errorCode + ""));
                }
                com.sankuai.titans.b.a().a(6, metaInfo.getScope(), 60);
                OfflineCenter.getInstance().removeProjectAssetsAndZipFile(metaInfo.getScope());
            }

            @Override
            public void onSuccess(File targetBuntl) {
                if (EnvUtil.self().debugTitans()) {
                    Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, metaInfo.getGroup() + "增量包下载成功");
                }
                // The patched bundle goes through the same parsing and storage as a full download.
                parseAndWriteToStorage(metaInfo, targetBuntl, offlineRequest);
            }
        });
    }

    /**
     * Like diffProcess but with a single full-bundle descriptor (hash, url) plus the target zip0
     * hash; no installed config is read, so it also serves first installs.
     */
    void fullBundleProcess(final OfflineServerEntity.ServerResponse metaInfo, final OfflineHornConfig offlineRequest) {
        a oneBundle = new a();
        oneBundle.a = metaInfo.getHash();
        oneBundle.b_3 = metaInfo.getUrl();
        a targetBuntleZip = new a();
        targetBuntleZip.a = metaInfo.getZip0Hash();
        g params = new g();
        params.a = true;
        com.sankuai.meituan.bundle.service.b.a(100, oneBundle, targetBuntleZip, params, new com.sankuai.meituan.bundle.service.b.a() {
            @Override
            public void onFailed(int errorCode) {
                OfflineCenter.reportException("full", metaInfo.getScope() + ": errorCode" + errorCode + " bundle: " + metaInfo.getUrl());
                com.sankuai.titans.b.a().a(6, metaInfo.getScope(), 61);
                if (EnvUtil.self().debugTitans()) {
                    Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, metaInfo.getGroup() + "全量包安装失败");
                }
                if (offlineRequest != null && offlineRequest.getListener() != null) {
                    offlineRequest.getListener().onFinished(offlineRequest, new Error(errorCode + ""));
                }
                // Unlike a failed diff, only the scope's assets are removed here, not its zip
                // file.
                OfflineCenter.getInstance().removeProjectAssets(metaInfo.getScope());
            }

            @Override
            public void onSuccess(File originBundle) {
                parseAndWriteToStorage(metaInfo, originBundle, offlineRequest);
            }
        });
    }

    /**
     * Expects bundle to be a directory holding bundle.json and files named by array index. Each
     * entry's file is moved into a fresh directory named by Util.getUrlMD5Safe of the scope under
     * the offline base dir, becomes an OfflineRuleItem and is registered by url; then an
     * OfflineConfig listing them is saved under the scope key. Any exception is reported, passed
     * to the listener and clears the scope's assets and zip file.
     */
    void parseAndWriteToStorage(OfflineServerEntity.ServerResponse metaInfo, File bundle, OfflineHornConfig offlineRequest) {
        String bundleFileName = bundle.getName();
        String offlinePrefixPath = Util.getUrlMD5Safe(metaInfo.getScope());
        try {
            File baseDir = OfflineCenter.getInstance().getOfflineResourceBaseDir();
            File offlineDir = new File(baseDir, offlinePrefixPath);
            // The old directory for this scope is deleted first so files from an earlier bundle
            // never mix with new ones; mkdirs must then create it or the bundle is rejected.
            if (offlineDir.exists()) {
                FileUtil.deleteFileForce(offlineDir);
            }
            if (!offlineDir.mkdirs()) {
                throw new IOException("mkdir fail");
            }
            File targetBundleJson = new File(bundle, "bundle.json");
            if (!targetBundleJson.exists()) {
                throw new IOException("Bundle JSON File required");
            }

            String fileContent = readFileToString(targetBundleJson);
            JSONArray jsonArray = new JSONArray(fileContent);
            List<OfflineRuleItem> resources = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String url = object.optString("url");
                boolean noQuery = object.optBoolean("noQuery");

                Gson gson = new Gson();
                // headers is itself a JSON string inside the entry, parsed with Gson; the MIME
                // lookup gets a flag for whether Content-Type contains "html".
                String strH = object.optString("headers");
                HashMap<String, String> headers = gson.fromJson(strH, HashMap.class);
                String mime = Util.getDefaultMime(url, headers.get("Content-Type").contains("html"));

                // Entry i uses the file named i, so the third entry in bundle.json uses the file
                // "2".
                File oldFile = new File(bundle, i + "");
                File newFile = new File(offlineDir, i + "");
                // move to offline dir
                oldFile.renameTo(newFile);

                OfflineRuleItem item = new OfflineRuleItem();
                item.setMime(mime);
                item.setNoQuery(noQuery);
                item.setUrl(url);
                item.setHeaders(headers);
                item.setContentType(headers.get("Content-Type"));
                item.setResourcePath(newFile.getAbsolutePath());
                item.setProject(metaInfo.getScope());
                resources.add(item);

                // Each resource is registered as soon as it is parsed, before the config is saved.
                OfflineCenter.getInstance().setOfflineResource(url, item);
            }

            OfflineConfig config = new OfflineConfig();
            config.setGroup(metaInfo.getGroup());
            config.setScope(metaInfo.getScope());
            // The bundle's file name is stored as the zip0 hash; later runs send this value to the
            // server and compare it with pushed zip0 hashes to decide whether to update.
            config.setZip0FileHash(bundleFileName);
            config.setResource(resources);

            // The config is persisted with OfflineConfigCIPSerializer under the scope key; the
            // listener hears success only after this call returns.
            OfflineCenter.getInstance().getOfflineConfigStorage().a(metaInfo.getScope(), config, new OfflineConfigCIPSerializer());
            if (offlineRequest != null && offlineRequest.getListener() != null) {
                offlineRequest.getListener().onFinished(offlineRequest, null);
            }
            if (EnvUtil.self().debugTitans()) {
                Log.e(OfflineCenter.DEBUG_OFFLINE_TAG, metaInfo.getScope() + "资源解析成功");
            }
            com.sankuai.titans.b.a().a(6, metaInfo.getScope(), 0);
        } catch (Exception e) {
            OfflineCenter.reportException("register", metaInfo.getScope() + " bundle:" + metaInfo.getUrl() + " ex: " + e.getMessage());
            Log.e(TAG, "解析离线包异常", e);
            if (offlineRequest != null && offlineRequest.getListener() != null) {
                offlineRequest.getListener().onFinished(offlineRequest, new Exception(e));
            }
            com.sankuai.titans.b.a().a(6, metaInfo.getScope(), 70);
            OfflineCenter.getInstance().removeProjectAssetsAndZipFile(metaInfo.getScope());
        }
    }

    /**
     * Reads line by line and joins the lines without separators, which keeps bundle.json parseable
     * because line breaks between JSON tokens carry no meaning.
     */
    private String readFileToString(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String string;
        while ((string = bufferedReader.readLine()) != null) {
            sb.append(string);
        }
        bufferedReader.close();
        return sb.toString();
    }
}
