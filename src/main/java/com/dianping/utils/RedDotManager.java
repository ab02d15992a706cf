/*
 * Keeps the app-wide set of red-dot modules, keyed by module name. The set is filled from one
 * server request and checked against a per-account disk cache of what the user has already seen.
 * The single instance fetches on creation and on refresh. Each response rebuilds moduleMap,
 * placing some modules under parent groups through addDependency, and each change sends a
 * broadcast so listening screens can redraw. A parent's Depends array lists its child names, and
 * getUnreadModule compares each module's Version with the copy persistModule cached to decide
 * whether a dot still shows.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;

import java.security.MessageDigest;
import java.util.HashMap;

public class RedDotManager implements com.dianping.dataservice.RequestListener<com.dianping.dataservice.mapi.MApiRequestSpec, com.dianping.dataservice.mapi.MApiResponse> {

    /**
     * Action of the broadcast sent after every change to the module data.
     */
    private static final String BROADCAST_REDALERTEVENTKEY = "com.dianping.merchant.action.RedAlerts";
    private final Context appContext;
    private com.dianping.dataservice.mapi.MApiService mapiService;
    private com.dianping.dataservice.mapi.MApiRequestSpec request;
    /**
     * Maps module name to its latest payload. Parents made by addDependency sit in the same map as
     * their children.
     */
    private HashMap<String, DPObject> moduleMap = new HashMap<String, DPObject>();
    /**
     * Set on first use by getCacheKey. refresh empties it, so the next cache access hashes the
     * current account again.
     */
    private String cacheKey = null;

    static {
        com.meituan.android.paladin.b.a("dfc0264afa5b40e4e75c19c40eaf169e");
    }

    /**
     * The four RequestListener callbacks only forward to the public handlers below.
     */
    @Override
    public void onRequestFailed(com.dianping.dataservice.mapi.MApiRequestSpec request, com.dianping.dataservice.mapi.MApiResponse response) {
        handleRedDotFailure(request, response);
    }

    @Override
    public void onRequestFinish(com.dianping.dataservice.mapi.MApiRequestSpec request, com.dianping.dataservice.mapi.MApiResponse response) {
        handleRedDotResponse(request, response);
    }

    @Override
    public void onRequestProgress(com.dianping.dataservice.mapi.MApiRequestSpec request, int currentSize, int totalSize) {
        onRedDotRequestProgress(request, currentSize, totalSize);
    }

    @Override
    public void onRequestStart(com.dianping.dataservice.mapi.MApiRequestSpec request) {
        onRedDotRequestStart(request);
    }

    /**
     * The holder delays creating the instance, and with it the first fetch, until getInstance
     * first runs. Class initialization makes that creation happen exactly once.
     */
    private static class SingletonHolder {
        private static final RedDotManager instance = new RedDotManager(DPApplication.instance().getApplicationContext());
    }

    public static synchronized RedDotManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Takes the mapi service from the application and starts the first fetch at once, so creating
     * the manager sends a request.
     */
    private RedDotManager(Context context) {
        if (mapiService == null) {
            mapiService = (com.dianping.dataservice.mapi.MApiService) DPApplication.instance().getService("mapi");
        }
        this.appContext = context;
        fetchRedDots();
    }

    /**
     * Aborts any request still in flight before sending a new one. handleRedDotResponse ignores
     * every request but the current one, so only the newest response is applied.
     */
    private void fetchRedDots() {
        if (request != null) {
            mapiService.abort(request, this, true);
        }
        request = com.dianping.dataservice.mapi.SecureMApiRequest.post2(Uri.parse("https://apie.prod.example/merchant/index/reddotnew.mp").buildUpon().toString());
        mapiService.exec(request, RedDotManager.this);
    }

    private void sendRedAlertBroadcast() {
        Intent intent = new Intent(BROADCAST_REDALERTEVENTKEY);
        appContext.sendBroadcast(intent);
    }

    public void onRedDotRequestStart(com.dianping.dataservice.mapi.MApiRequestSpec request) {
    }

    public void onRedDotRequestProgress(com.dianping.dataservice.mapi.MApiRequestSpec request, int currentSize, int totalSize) {
    }


    /**
     * Responses to aborted or older requests are ignored. When the result is a DPObject, the map
     * is cleared and rebuilt from ModuleDotNews. "信封" entries go under the "消息中心" parent as "通知",
     * and all other entries go in under their own ModuleName.
     */
    public void handleRedDotResponse(com.dianping.dataservice.mapi.MApiRequestSpec request, com.dianping.dataservice.mapi.MApiResponse response) {
        if (request == this.request) {
            if (response.result() instanceof DPObject) {
                DPObject dp = (DPObject) response.result();
                DPObject[] payloads = dp.getArray("ModuleDotNews");
                // Saved before the map is cleared, so the previous "联系责任销售" entry can be put back
                // under "我的" after the rebuild, even when the new response lacks it.
                DPObject oldContactSaler = moduleMap.get("联系责任销售");
                moduleMap.clear();

                if (payloads != null) {
                    for (DPObject payload : payloads) {
                        if ("信封".equals(payload.getString("ModuleName"))) {
                            addDependency("消息中心", "通知", payload);
                        } else {
                            // A missing ModuleName becomes the key "null" through String.valueOf.
                            moduleMap.put(String.valueOf(payload.getString("ModuleName")), payload);
                        }
                    }
                    // Runs after the loop, so "客户沟通" is linked under "消息中心" whether it came before
                    // or after the "信封" entry.
                    DPObject customerContact = moduleMap.get("客户沟通");
                    if (customerContact != null)
                        addDependency("消息中心", "客户沟通", customerContact);
                    if (oldContactSaler != null)
                        addDependency("我的", "联系责任销售", oldContactSaler);
                }
            }
            // The broadcast is sent and the request cleared even when the result is not a
            // DPObject. In that case the map keeps its earlier contents.
            sendRedAlertBroadcast();
            this.request = null;
        }

    }

    /**
     * A failure only forgets the current request. moduleMap keeps its earlier contents.
     */
    public void handleRedDotFailure(com.dianping.dataservice.mapi.MApiRequestSpec request, com.dianping.dataservice.mapi.MApiResponse response) {
        if (request == this.request) {
            this.request = null;
        }
    }

    /**
     * Empty names and null payloads are dropped, so the map never holds a null value.
     */
    public void putModule(String moduleName, DPObject payload) {
        if (TextUtils.isEmpty(moduleName) || payload == null || moduleMap == null)
            return;

        moduleMap.put(moduleName, payload);
    }

    /**
     * Removes dependencyModuleName from moduleName's Depends list, then deletes that child from
     * the map and from the cache. The new list is one entry shorter, which assumes the child
     * appears in the list exactly once. When no entries are left, the parent is removed as well.
     * Returns silently if either module is missing.
     */
    public void removeDependency(String moduleName, String dependencyModuleName) {
        DPObject dependencyObj = moduleMap.get(dependencyModuleName);
        if (dependencyObj == null || moduleMap.get(moduleName) == null) return;

        DPObject dotObj = moduleMap.get(moduleName);
        String[] dependencies = dotObj.getStringArray("Depends");
        String[] newDependencies = new String[dependencies.length - 1];
        for (int i = 0, j = 0; i < dependencies.length && j < newDependencies.length; i++) {
            if (!dependencies[i].equals(dependencyModuleName)) {
                newDependencies[j] = dependencies[i];
                j++;
            }
        }

        if (newDependencies.length > 0) {
            DPObject objWithNewDependencies = dotObj.edit().putStringArray("Depends", newDependencies).generate();
            // When the removed child was a count (Type 4), the parent's Content is recomputed over
            // the children that remain. For example, with children A=3 and B=2, removing B gives
            // "3". If the rest sum to 0, the parent gets empty Content and takes the Type of the
            // first remaining child.
            if (dependencyObj.getInt("Type") == 4) {
                int count = sumCounts(newDependencies);
                if (count > 0) {
                    objWithNewDependencies = objWithNewDependencies.edit()
                            .putStringArray("Depends", newDependencies)
                            .putString("Content", String.valueOf(count))
                            .putInt("Type", 4)
                            .generate();
                } else
                    objWithNewDependencies = objWithNewDependencies.edit()
                            .putStringArray("Depends", newDependencies)
                            .putString("Content", "")
                            .putInt("Type", moduleMap.get(newDependencies[0]).getInt("Type"))
                            .generate();
            }
            putModule(moduleName, objWithNewDependencies);
        } else {
            moduleMap.remove(moduleName);
            // The parent's cached seen-state is dropped along with it, so a later parent with the
            // same name starts out unread.
            com.dianping.cache.DPCache.getInstance().remove(getCacheKey(), moduleName);
        }
        moduleMap.remove(dependencyModuleName);
        com.dianping.cache.DPCache.getInstance().remove(getCacheKey(), dependencyModuleName);
        sendRedAlertBroadcast();
    }

    /**
     * Stores the child, then creates or updates the parent. A new parent starts with Depends =
     * [child] and copies the child's Content and Type. An existing parent gets the child appended
     * unless it is already listed. If the child is Type 4, the parent becomes Type 4 with Content
     * equal to the sum over its children. Example: a parent listing A (Type 4, Content "2") that
     * gains B (Type 4, Content "3") gets Content "5".
     */
    public void addDependency(String parentModuleName, String childModuleName, DPObject childObj) {
        putModule(childModuleName, childObj);
        if (moduleMap.get(parentModuleName) == null) {
            DPObject groupObj = new DPObject();
            String[] dependencies = {childModuleName};
            putModule(parentModuleName, groupObj.edit().putStringArray("Depends", dependencies).putString("Content", childObj.getString("Content")).putInt("Type", childObj.getInt("Type")).generate());
        } else {
            DPObject dot = moduleMap.get(parentModuleName);
            String[] dependencies = dot.getStringArray("Depends");
            if (dependencies == null) {
                dependencies = new String[]{childModuleName};
            } else {
                // copy has room for one extra name. It replaces the list only when the child is
                // new, so duplicates are never added.
                String[] copy = new String[dependencies.length + 1];
                boolean isExistDepency = false;
                for (int i = 0; i < dependencies.length; i++) {
                    copy[i] = dependencies[i];
                    if (dependencies[i].equals(childModuleName))
                        isExistDepency = true;
                }
                if (!isExistDepency) {
                    copy[dependencies.length] = childModuleName;
                    dependencies = copy;
                }
            }
            DPObject dotWithDeps = dot.edit().putStringArray("Depends", dependencies).generate();
            if (childObj.getInt("Type") == 4) {
                int count = sumCounts(dependencies);
                dotWithDeps = dotWithDeps.edit()
                        .putString("Content", String.valueOf(count))
                        .putInt("Type", 4)
                        .generate();
            }
            putModule(parentModuleName, dotWithDeps);
        }

        sendRedAlertBroadcast();
    }

    /**
     * Adds the integer Content of each listed module whose Type is 4. Every listed name must be
     * present in moduleMap, and each such Content must parse as an integer, or this throws.
     */
    private int sumCounts(String[] dependencies) {
        if (dependencies == null || dependencies.length == 0)
            return 0;
        int count = 0;
        for (int i = 0; i < dependencies.length; i++) {
            if (moduleMap.get(dependencies[i]).getInt("Type") == 4)
                count += Integer.valueOf(moduleMap.get(dependencies[i]).getString("Content"));
        }
        return count;
    }

    /**
     * Saves the module's current payload to the per-account cache. getUnreadModule then treats the
     * module as seen up to that Version.
     */
    public void persistModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName) || moduleMap.get(moduleName) == null) {
            return;
        }
        DPObject obj = moduleMap.get(moduleName);
        cacheModule(moduleName, obj);

        sendRedAlertBroadcast();
    }

    private void cacheModule(String moduleName, DPObject object) {
        if (TextUtils.isEmpty(moduleName) || object == null) {
            return;
        }
        com.dianping.cache.DPCache.getInstance().put(getCacheKey(), moduleName, object, 31539600000L /*One Year*/);
    }

    /**
     * Hashes the account id with md5 on first use, and uses "0" if the digest comes back empty.
     * The key is kept until refresh clears it, so refresh must run after the account changes.
     */
    private String getCacheKey() {
        if (TextUtils.isEmpty(cacheKey)) {
            String userId = String.valueOf(DPApplication.instance().accountService().id());
            cacheKey = md5(userId);
            if (TextUtils.isEmpty(cacheKey))
                cacheKey = "0";
        }
        return cacheKey;
    }

    /**
     * Clears the cache key and fetches again. moduleMap keeps its old contents until the response
     * arrives.
     */
    public void refresh() {
        cacheKey = "";
        fetchRedDots();
    }

    /**
     * Returns the payload to show, or null when nothing is unread. A module counts as unread when
     * it has no cached copy or its cached Version is lower than the server's. A parent applies
     * this test to each child still in moduleMap instead of to itself. A Type 4 parent returns its
     * Content set to the sum of its unread Type 4 children. Example: children A (Content "3",
     * never cached) and B (Content "2", cached at the same Version) give "3".
     */
    public DPObject getUnreadModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName) || moduleMap == null || moduleMap.get(moduleName) == null) {
            return null;
        }

        DPObject predefinedModule = moduleMap.get(moduleName);
        DPObject cachedModule = loadCachedModule(moduleName);

        String[] dependencies = predefinedModule.getStringArray("Depends");
        if (dependencies != null && dependencies.length > 0) {
            if (predefinedModule.getInt("Type") == 4) {
                int count = 0;
                for (int i = 0; i < dependencies.length; i++) {
                    DPObject cachedDependentModule = loadCachedModule(String.valueOf(dependencies[i]));
                    DPObject serverDependentModule = moduleMap.get(String.valueOf(dependencies[i]));
                    if (serverDependentModule != null && serverDependentModule.getInt("Type") == 4 &&
                            (cachedDependentModule == null || parseVersion(cachedDependentModule.getString("Version")) < parseVersion(serverDependentModule.getString("Version")))) {
                        String content = serverDependentModule.getString("Content");
                        try {
                            int tmp = Integer.valueOf(content);
                            count += tmp;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // A sum of 0 falls through to null, so a count parent whose children are all seen
                // shows no dot.
                if (predefinedModule != null && count > 0) {
                    return predefinedModule.edit().putString("Content", String.valueOf(count)).generate();
                }

            } else {
                boolean isUnread = false;
                for (int i = 0; i < dependencies.length; i++) {
                    DPObject cachedDependentModule = loadCachedModule(String.valueOf(dependencies[i]));
                    DPObject serverDependentModule = moduleMap.get(String.valueOf(dependencies[i]));
                    if (serverDependentModule != null && (cachedDependentModule == null || parseVersion(cachedDependentModule.getString("Version")) < parseVersion(serverDependentModule.getString("Version")))) {
                        isUnread = true;
                    }
                }
                if (isUnread) {
                    return predefinedModule;
                }

            }
        } else {
            if (cachedModule == null || parseVersion(cachedModule.getString("Version")) < parseVersion(predefinedModule.getString("Version"))) {
                return predefinedModule;
            }
        }

        return null;
    }

    private DPObject loadCachedModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        DPObject cachedModule = com.dianping.cache.DPCache.getInstance().getParcelable(getCacheKey(),
                moduleName, 31539600000L /*One Year*/, DPObject.CREATOR);
        return cachedModule;
    }

    /**
     * Returns the MD5 of the input's UTF-8 bytes as text from StringUtil.byteArrayToHexString, or
     * "def" if hashing throws.
     */
    public static String md5(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(input.getBytes("UTF-8"));
            return com.dianping.util.StringUtil.byteArrayToHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "def";
    }

    /**
     * A missing or non-numeric version becomes 0, so any positive server Version counts as newer
     * than a cached copy that has none.
     */
    public long parseVersion(String versionStr) {
        long ret = 0;
        try {
            ret = Long.valueOf(versionStr);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Empties only the in-memory map. The cached seen-state and cacheKey stay as they are.
     */
    public void clearModules() {
        moduleMap.clear();
    }
}
