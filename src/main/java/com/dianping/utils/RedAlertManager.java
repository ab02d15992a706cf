/*
 * Holds red-dot badge entries in a map keyed by module name. The map is filled from a remote POST
 * request that starts when the singleton is built and again on reloadRedAlertInfo.
 * checkRedAlertByModuleName shows an entry when the current user has no cached copy of it, or when
 * the cached Version is lower than the remote one. updateRedAlert writes that cached copy, so a
 * module that has been seen stays hidden until its Version rises. Entries can list child keys in
 * Depends, and counter entries (Type 4) total their children's Content. Most changes end by
 * broadcasting ACTION_REFRESH_RED_ALERT, but setModuleDpObject, resetDbRemoteRedAlertHash and
 * removeRedAlertHashByKey send none.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.StringUtil;
import com.dianping.cache.DPCache;
import com.meituan.android.paladin.b;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Receives the callbacks of its own requests. Only onRequestFinish and onRequestFailed act, and
 * both ignore any request other than mRedAlertRequest.
 */
public class RedAlertManager implements FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Action of the broadcast sent through the stored context after the map changes; the intent
     * carries no extras.
     */
    public static final String ACTION_REFRESH_RED_ALERT = "com.dianping.merchant.action.RedAlerts";// 刷新所有红点

    static {
        b.a("dfc0264afa5b40e4e75c19c40eaf169e");
    }

    /**
     * Holder idiom: INSTANCE is created when Inner is first touched, which is the first
     * getInstance call. That call also fires the first fetch from the constructor.
     */
    private static class Inner {
        private static final RedAlertManager INSTANCE = new RedAlertManager(DPApplication
                .instance().getApplicationContext());
    }

    /**
     * The fetch currently in flight, or null. The callbacks compare against it by identity, so a
     * superseded or aborted request is ignored.
     */
    private MApiRequest mRedAlertRequest;

    private final Context mContext;

    /**
     * Maps module name to its latest entry. Entries carry the fields ModuleName, Type, Content,
     * Version and Depends, and for Type 4 Content holds a decimal count. The map is cleared and
     * rebuilt on each fetch that returns a DPObject.
     */
    private HashMap<String, DPObject> remoteRedAlertHash = new HashMap<>();
    private MApiService service;

    // 私有构造函数
    private RedAlertManager(Context context){
        if (service == null) {
            service = (MApiService) DPApplication.instance().getService("mapi");
        }
        mContext = context;
        // The fetch starts inside the constructor, so service must already be set when this runs.
        getRedAlertInfo();
    }

    /**
     * Cached user hash used as the DPCache group. When it is null or empty it is recomputed on
     * next use.
     */
    private String userId = null;


	/**
	 * 获取单例
	 */
	public static synchronized RedAlertManager getInstance() {
        return Inner.INSTANCE;
	}

    @Override
    public void onRequestStart(MApiRequest request){

    }

    @Override
    public void onRequestProgress(MApiRequest request, int complete, int total){
    }

    // 获取红点内容
    private void getRedAlertInfo(){

        // The previous request is aborted first, so only the newest fetch can be applied;
        // mRedAlertRequest is then replaced below.
        if (mRedAlertRequest != null) {
            service.abort(mRedAlertRequest, this, true);
        }
        Uri.Builder uriBuilder = Uri.parse("https://apie.merchant.example/merchant/index/reddotnew.mp").buildUpon();
        mRedAlertRequest = BasicMApiRequest.mapiPost(uriBuilder.toString());
        service.exec(mRedAlertRequest, this);

    }

    // 获取红点内容,在getRedAlertInfo时使用
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response){
        // Stale responses are dropped by this identity check.
        if (request == mRedAlertRequest) {
            if (response.result() instanceof DPObject) {
                DPObject dpObject = (DPObject) response.result();

                DPObject[] redAlerts = dpObject.getArray("ModuleDotNews");

                // 取出之前聊聊的红点信息
                DPObject chatRedAlert = remoteRedAlertHash.get("联系责任销售");
                // One entry is read before clear() because the loop rebuilds the map only from the
                // response. That entry is re-added under its parent further down.
                remoteRedAlertHash.clear();
                if (redAlerts != null) {
                    for (DPObject redAlert : redAlerts) {
                        // Entries with this ModuleName are not stored under their own name. Each
                        // one becomes a child under a fixed parent key, and each such call also
                        // broadcasts.
                        if ("信封".equals(redAlert.getString("ModuleName"))) {
                            updateDependModuleRedAlert("消息中心", "通知", redAlert);
                        } else {
                            // String.valueOf turns a missing name into the key "null". A later
                            // entry with the same name overwrites an earlier one.
                            remoteRedAlertHash.put(String.valueOf(redAlert.getString("ModuleName")), redAlert);
                        }
                    }

                    // 拿出客户沟通的红点
                    DPObject tempRedAlerts = remoteRedAlertHash.get("客户沟通");
                    // 客户沟通的红点显示
                    if (tempRedAlerts != null) {
                        // Runs after the loop, so counter totals see every freshly stored child.
                        updateDependModuleRedAlert("消息中心", "客户沟通", tempRedAlerts);
                    }
                    // 聊聊的红点显示
                    if (chatRedAlert != null) {
                        updateDependModuleRedAlert("我的", "联系责任销售", chatRedAlert);
                    }

                }
            }
            // Broadcasts even when the result is not a DPObject; in that case the map keeps its
            // old contents.
            refreshAllRedAlerts();
            mRedAlertRequest = null;
        }
    }

    private void refreshAllRedAlerts(){
        Intent broadcastIntent = new Intent(ACTION_REFRESH_RED_ALERT);
        // Uses the context captured at construction, which is the application context.
        mContext.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse e){
        // A failed fetch leaves the map untouched and sends no broadcast.
        if (request == mRedAlertRequest) {
            mRedAlertRequest = null;
        }
    }

    /**
     * Stores without broadcasting. Null or empty inputs are ignored, and an existing entry under
     * the name is replaced.
     */
    public void setModuleDpObject(String moduleName, DPObject object){
        if (TextUtils.isEmpty(moduleName) || object == null || remoteRedAlertHash == null) {
            return;
        }
        remoteRedAlertHash.put(moduleName, object);
    }

    public void removeDependModuleRedAlert(String moduleName, String dependModuleName){
        // Nothing happens unless both the parent entry and the child entry exist.
        DPObject dependRedAlert = remoteRedAlertHash.get(dependModuleName);
        if (dependRedAlert == null || remoteRedAlertHash.get(moduleName) == null) {
            return;
        }

        DPObject mRedAlert = remoteRedAlertHash.get(moduleName);
        String[] depends = mRedAlert.getStringArray("Depends");
        if (depends == null) {
            depends = new String[0];
        }
        // Every occurrence of dependModuleName is dropped and the array is trimmed to the
        // remaining keys: {A,B,C} without B gives {A,C}.
        String newKeys[] = new String[depends.length];
        int j = 0;
        for (int i = 0; i < depends.length; i++) {

            if (!depends[i].equals(dependModuleName)) {
                newKeys[j++] = depends[i];// 替换掉
            }
        }
        newKeys = Arrays.copyOf(newKeys, j);
        // 查看被依赖的模块是否隐藏,如果隐藏就设置新的key
        if (newKeys.length > 0) {
            DPObject tempRedAlert = mRedAlert.edit().putStringArray("Depends", newKeys).generate();

            if (dependRedAlert.getInt("Type") == 4) {// 如果是计数器,更新计数器
                // Example: Depends {A,B}, removing B, with A a counter whose Content is 3. The
                // count is 3, so the parent becomes Type 4 with Content "3". B is no longer in
                // newKeys, so it never enters the total.
                int count = getDependsNum(newKeys);

                if (count > 0) {
                    tempRedAlert = tempRedAlert.edit().putStringArray("Depends", newKeys).putString("Content", String.valueOf(count)).putInt("Type", 4).generate();
                } else {
                    // 此时只能去第一个依赖的模块红点类型
                    DPObject firstDepend = remoteRedAlertHash.get(newKeys[0]);
                    // With no counters left, Content is blanked and Type is taken from the first
                    // remaining child. If that child has no entry, the parent keeps its own Type.
                    tempRedAlert = tempRedAlert.edit().putStringArray("Depends", newKeys).putString("Content", "").putInt("Type", firstDepend == null ? tempRedAlert.getInt("Type") : firstDepend.getInt("Type"))
                            .generate();
                }

            }

            setModuleDpObject(moduleName, tempRedAlert);
        } else if (depends.length > 0) {
            // When the last child is removed, the parent leaves both the map and the user cache. A
            // parent that never had Depends is left untouched.
            remoteRedAlertHash.remove(moduleName);
            DPCache.getInstance().remove(getUserIdMD5(), moduleName);
        }

        // Once the early checks pass, the child itself is always dropped from the map and the
        // cache.
        remoteRedAlertHash.remove(dependModuleName);
        DPCache.getInstance().remove(getUserIdMD5(), dependModuleName);
        refreshAllRedAlerts();
    }

    /**
     * 根据模块名,更新其依赖项的红点信息,并在依赖项发生数据变化时,更新该模块的信息
     */
    public void updateDependModuleRedAlert(String moduleName, String dependName, DPObject object){
        // The child is stored first so that the counter total below includes its new Content.
        setModuleDpObject(dependName, object);
        DPObject mRedAlert = remoteRedAlertHash.get(moduleName);

        // A new parent gets a single-child Depends, with Content and Type copied from the child.
        if (mRedAlert == null) {
            mRedAlert = new DPObject();
            String depends[] = {dependName};
            mRedAlert = mRedAlert.edit().putStringArray("Depends", depends).putString("Content", object.getString("Content"))
                    .putInt("Type", object.getInt("Type")).generate();
            setModuleDpObject(moduleName, mRedAlert);
        } else {

            DPObject tempRedAlert = remoteRedAlertHash.get(moduleName);

            String salesKeys[] = tempRedAlert.getStringArray("Depends");

            if (salesKeys == null) {
                salesKeys = new String[] { dependName };
            } else {
                // Has one spare slot for the append. It is used only when dependName is not
                // already listed, so this path adds no duplicates.
                String newKeys[] = new String[salesKeys.length + 1];
                int i = 0;
                boolean k = false;
                for (i = 0; i < salesKeys.length; i++) {
                    newKeys[i] = salesKeys[i];
                    if (salesKeys[i].equals(dependName)) {// moudleKey已在其依赖项里面
                        k = true;
                    }
                }

                if (!k) {// 此模块的依赖集合里面没有此模块,add
                    newKeys[salesKeys.length] = dependName;
                    salesKeys = newKeys;
                }
            }
            tempRedAlert = tempRedAlert.edit().putStringArray("Depends", salesKeys).generate();

            // Only a counter child triggers a recount, and the parent then becomes Type 4 with the
            // summed Content. Example: Depends {A} with A's Content 2; adding B with Content 3
            // gives {A,B} and Content "5".
            if (object.getInt("Type") == 4) {// 如果是计数器类型,更新显示红点数
                int count = getDependsNum(salesKeys);

                tempRedAlert = tempRedAlert.edit().putString("Content", String.valueOf(count)).putInt("Type", 4).generate();
            }
            setModuleDpObject(moduleName, tempRedAlert);
        }
        refreshAllRedAlerts();
    }

    /**
     * 获取依赖模块总的红点数数
     */
    private int getDependsNum(String[] dependsKeys){
        // Sums Content of Type 4 entries only; other types add nothing. Null or empty input gives
        // 0.
        int count = 0;
        if (dependsKeys == null || dependsKeys.length == 0) {
            return count;
        }

        // Keys without an entry in remoteRedAlertHash are skipped; counter Content must be a
        // decimal number, which is not checked here.
        for (int i = 0; i < dependsKeys.length; i++) {
            DPObject dependAlert = remoteRedAlertHash.get(dependsKeys[i]);
            if (dependAlert != null && dependAlert.getInt("Type") == 4) {
                count = count + Integer.valueOf(dependAlert.getString("Content"));
            }
        }
        return count;
    }

    /**
     * 是否有更新的信息,如果有者归零这个DPObject对象
     */
    public void updateRedAlert(DPObject dpObject){
        if (dpObject == null) {
            return;
        }
        // Only the object's ModuleName is used; the map's entry for that name is what gets saved.
        updateRedAlert(dpObject.getString("ModuleName"));
    }

    /**
     * 是否有更新的信息,如果有者归零这个DPObject对象
     */
    public void updateRedAlert(String moduleKey){
        if (TextUtils.isEmpty(moduleKey)) {
            return;
        }

        // Caching the current remote entry records it as seen, so checkRedAlertByModuleName hides
        // it until the remote Version exceeds this copy's. Unknown keys return without
        // broadcasting.
        if (remoteRedAlertHash.get(moduleKey) != null) {
            saveRedAlertInPermanent(moduleKey, remoteRedAlertHash.get(moduleKey));
        } else {
            return;
        }
        refreshAllRedAlerts();
    }

    private void saveRedAlertInPermanent(String moduleKey, DPObject dpObject){
        if (TextUtils.isEmpty(moduleKey) || dpObject == null) {
            return;
        }

        // Stored in the current user's hash group, so seen-state is kept separately per account.
        DPCache.getInstance().put(getUserIdMD5(), moduleKey, dpObject, 31539600000L);// DPObject实现序列化接口~
    }

    /**
     * Computed once from the account id and kept in userId; reloadRedAlertInfo empties it to force
     * a new hash. md5 returns "def" when hashing fails.
     */
    private String getUserIdMD5(){

        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        String avatarMD5 = md5(String.valueOf(DPApplication.instance().accountService()
                .id()));

        userId = TextUtils.isEmpty(avatarMD5) ? "0" : avatarMD5;

        return userId;
    }

    /**
     * 重新获取红点信息（userId = ""）
     */
    public void reloadRedAlertInfo(){
        // Clearing userId first makes the next cache access rehash the current account's id before
        // the fetch result arrives.
        userId = "";
        getRedAlertInfo();
    }

    /**
     * 根据模块名，判断当前模块是否有新的红点信息
     *
     */
    public DPObject checkRedAlertByModuleName(String moduleName){
        // Without a remote entry there is no dot, whatever the cache holds.
        if (TextUtils.isEmpty(moduleName) || remoteRedAlertHash == null || remoteRedAlertHash.get(moduleName) == null) {
            return null;
        }
        // DPObject 创建 以及 依赖项的判断
        DPObject mRedAlert = remoteRedAlertHash.get(moduleName);
        DPObject localAlertInfo = getLocalInfo(moduleName);
        String dependsKeys[] = mRedAlert.getStringArray("Depends");

        // Parents with children ignore their own Version and cached copy; they show only through
        // unseen children.
        if (dependsKeys != null && dependsKeys.length > 0) {

            int type = mRedAlert.getInt("Type");

            if (type == 4) {// 根据依赖项,累加计数器
                int num = 0;
                for (int j = 0; j < dependsKeys.length; j++) {// 遍历依赖的子模块,读取缓存,并累加计数器
                    DPObject dependDpObject = getLocalInfo(String.valueOf(dependsKeys[j]));// 获取本地依赖缓存RedAlert
                    DPObject remoteChildAlert = remoteRedAlertHash.get(String.valueOf(dependsKeys[j]));

                    // A counter child adds to the total only when unseen, meaning no cached copy
                    // or a lower cached Version. Example: A has Content 2 at Version 5 with a
                    // cached copy at 5, and B has Content 3 at Version 7 with a cached copy at 6.
                    // Then num is 3 and the parent is returned with Content "3".
                    if (remoteChildAlert != null && remoteChildAlert.getInt("Type") == 4 && (dependDpObject == null || (getVersion(dependDpObject.getString("Version")) < getVersion(remoteChildAlert.getString("Version"))))) {

                        String count = remoteChildAlert.getString("Content");
                        try {
                            // A non-numeric Content is logged and skipped, so the other children
                            // still count.
                            num = num + Integer.valueOf(count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The map entry itself is not updated with this total.
                if (mRedAlert != null && num > 0) {
                    return mRedAlert.edit().putString("Content", String.valueOf(num)).generate();
                }

                return null;
            } else {
                // A non-counter parent is returned unchanged if any child is unseen; the
                // children's Type is not checked here.
                boolean isFlag = false;
                for (int j = 0; j < dependsKeys.length; j++) {
                    DPObject dependDpObject = getLocalInfo(String.valueOf(dependsKeys[j]));// 获取本地依赖缓存RedAlert
                    DPObject remoteChildAlert = remoteRedAlertHash.get(String.valueOf(dependsKeys[j]));

                    if (remoteChildAlert != null && (dependDpObject == null || (getVersion(dependDpObject.getString("Version")) < getVersion(remoteChildAlert.getString("Version"))))) {
                        isFlag = true;// 表示有新版本
                    }
                }
                if (isFlag) {
                    return mRedAlert;
                }

                return null;
            }
        }

        // A leaf entry is shown when never seen or seen at a lower Version. getVersion turns null
        // or non-numeric versions into 0, so a remote "abc" against a cached "3" stays hidden.
        if (localAlertInfo == null || (getVersion(localAlertInfo.getString("Version")) < getVersion(mRedAlert.getString("Version")))) {// 没有本地缓存或本地版本较旧时显示红点
            return mRedAlert;// 把这条更新的DPObject返回给调用者
        }

        return null;
    }

    // 读取本地缓存的红点信息
    private DPObject getLocalInfo(String moduleName){
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        // Reads from the same per-user group that saveRedAlertInPermanent writes.
        return DPCache.getInstance().getParcelable(getUserIdMD5(), moduleName, 31539600000L, DPObject.CREATOR);

    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as hex via StringUtil. Any exception, including
     * one from a null s, leads to "def".
     */
    public static String md5(String s){
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
            byte[] a = digest.digest();
            return StringUtil.byteArrayToHexString(a);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "def";
    }

    /**
     * 将版本号转换为long，解析失败时返回0
     */
    public long getVersion(String version){
        try {
            return Long.valueOf(version);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当从db中取出最新的计数后，用此函数更新红点
     */
    public void uploadDbRemoteRedAlertHashAndRefresh(String key, int number){
        // Only Type 4 entries change; other entries are left as they are and nothing is broadcast.
        DPObject mObject = remoteRedAlertHash.get(key);
        if (mObject == null) {
            return;
        }
        if (mObject.getInt("Type") == 4) {
            // Example: Content "5" minus 2 leaves "3". Minus 5 or more removes the entry, so no
            // zero or negative count stays in the map.
            int num = Integer.parseInt(mObject.getString("Content")) - number;
            DPObject tempObject = mObject.edit().putString("Content", "" + num).generate();
            if (num <= 0) {
                remoteRedAlertHash.remove(key);
            } else {
                setModuleDpObject(key, tempObject);
            }
            refreshAllRedAlerts();
        }
    }

    /**
     * 从db中插入新的通知时，使用此函数更新红点。其中Content次数需要累加，Depends需要拼接
     */
    public void setDbRemoteRedAlertAndRefresh(String moduleName, int type, int count, String[] dependsKeys){

        // An absent module gets a fresh entry from the given values, with dependsKeys stored as
        // given, even when null.
        if (remoteRedAlertHash == null || remoteRedAlertHash.get(moduleName) == null) {
            DPObject mRedAlert = new DPObject();
            mRedAlert = mRedAlert.edit().putInt("Type", type).putString("Content", "" + count).putStringArray("Depends", dependsKeys).generate();
            RedAlertManager.getInstance().setModuleDpObject(moduleName, mRedAlert);
            refreshAllRedAlerts();
            return;
        }

        DPObject mRedAlert = remoteRedAlertHash.get(moduleName);// 获取已有的红点对象
        try {
            // If the stored Content is not an int, the catch keeps count as passed and the old
            // total is dropped.
            int recordCount = Integer.parseInt(mRedAlert.getString("Content"));// 获取原有的通知数量
            count = recordCount + count;// 新的通知总数量
        } catch (Exception e) {}

        String[] keys = mRedAlert.getStringArray("Depends");// 原有的依赖关系
        if (dependsKeys != null && dependsKeys.length > 0) {// 依赖项的拼接
            if (keys != null && keys.length > 0) {// 原有依赖项不为空的拼接
                // New keys come first, then old ones, and duplicates are kept. Example: old {A}
                // and new {B,A} give {B,A,A}.
                String newKeys[] = Arrays.copyOf(dependsKeys, dependsKeys.length + keys.length);// 扩容依赖项,用新数组
                System.arraycopy(keys, 0, newKeys, dependsKeys.length, keys.length);
                keys = newKeys;
            } else {
                keys = dependsKeys;
            }
        }
        // This path sends a broadcast as well, like a newly created entry does.
        setModuleDpObject(moduleName, mRedAlert.edit().putInt("Type", type).putString("Content", "" + count).putStringArray("Depends", keys).generate());// 红点对象编辑成需要的格式
        refreshAllRedAlerts();
    }

    /**
     * 重置管理类红点信息
     */
    public void resetDbRemoteRedAlertHash(){
        // Clears the map only; cached seen-state stays and no broadcast is sent.
        remoteRedAlertHash.clear();
    }

    /**
     * 移除这个模块的红点信息
     */
    public void removeRedAlertHashByKey(String moduleName){
        // Removes from the map only, with no broadcast; the cached copy for the key stays.
        if (remoteRedAlertHash != null) {
            if (remoteRedAlertHash.size() > 0) {
                remoteRedAlertHash.remove(moduleName);
            }
        }
    }

}
