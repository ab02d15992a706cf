/*
 * Stores JavaScript files in DPCache as groups serialized to DPObject. Two cache namespaces are
 * used: "picasso_group" holds whole lists written by putJsListByGroup, and "picasso" holds per-tag
 * groups. putSingleJS grows a per-tag group by reading it, appending a file and writing it back,
 * keeping at most three files per tag. getSingleJS finds a file by its hashcode within a tag, and
 * remote lookups fall back to the last stored file.
 */
package com.dianping.picasso.cache;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PicassoCacheUtils {
    private static final String TAG = PicassoCacheUtils.class.getSimpleName();

    // 对JS单个文件最大缓存数量调节
    private static final int MAX_FILE_NUM = 3;

    /**
     * Holder-class singleton: the instance is created when Inner is first loaded. The JVM does
     * that once, and thread-safely, on the first call.
     */
    public static PicassoCacheUtils instance() {
        return Inner.sInstance;
    }

    private static class Inner {
        private static PicassoCacheUtils sInstance = new PicassoCacheUtils();
    }

    private PicassoCacheUtils() {
    }


    List<JSFileBean> getJSListByGroup(String groupName) {
        List<JSFileBean> jsFileBeans = new ArrayList<>();
        DPObject dpObject = DPCache.getInstance().getParcelable(groupName, "picasso_group", 31539600000L, DPObject.CREATOR);
        // Unlike getJSList, a missing group returns null rather than an empty list, so callers can
        // tell an absent group from an empty one.
        if (dpObject == null) {
            return null;
        }
        JSFileGroup jsFileGroup = new JSFileGroup(dpObject);
        if (jsFileGroup != null) {
            jsFileBeans.addAll(jsFileGroup.jsFiles);
        }
        return jsFileBeans;
    }

    void putJsListByGroup(String groupName, JSFileGroup jsFileGroup) {
        DPCache.getInstance().put(
                groupName,
                "picasso_group",
                jsFileGroup.toDPObject(),
                31539600000L
        );
    }

    /**
     * 获取缓存的批量js
     *
     * @param jsListTag 缓存的标识
     */
    List<JSFileBean> getJSList(String jsListTag) {
        List<JSFileBean> jsFileBeans = new ArrayList<>();
        JSFileGroup jsFileGroup = getFromCache(jsListTag);
        if (jsFileGroup != null) {
            jsFileBeans.addAll(jsFileGroup.jsFiles);
        }

        return jsFileBeans;
    }

    /**
     * 缓存单个js
     */
    void putSingleJS(String jsListTag, JSFileBean jsFileBean) {
        JSFileGroup jsFileGroup = getFromCache(jsListTag);
        // A tag with nothing cached starts a new group named after the tag. The updated group then
        // replaces the whole cached entry.
        if (jsFileGroup == null) {
            jsFileGroup = new JSFileGroup(jsListTag);
        }
        jsFileGroup.addJSFile(jsFileBean);
        putToCache(jsListTag, jsFileGroup);
    }

    String getSingleJS(String jsListTag, String jsFileName, boolean isRemote) {
        if (TextUtils.isEmpty(jsListTag)) {
            return null;
        }
        // A remote lookup may omit the file name and still get the latest entry through the
        // fallback below. A local lookup needs the name.
        if (!isRemote && TextUtils.isEmpty(jsFileName)) {
            return null;
        }
        JSFileGroup jsFileGroup = getFromCache(jsListTag);
        if (jsFileGroup == null) {
            return null;
        }

        List<JSFileBean> list = jsFileGroup.jsFiles;
        if (!TextUtils.isEmpty(jsFileName)) {
            for (JSFileBean item : list) {
                // The name is matched against the stored hashcode, not the name field. Content is
                // null for beans built with a non-empty contentList, so a match on such a bean
                // returns null.
                if (jsFileName.equals(item.hashcode)) {
                    return item.content;
                }
            }
        }

        // hashcode没命中，如果是取最新的缓存返回最后一个（即：最近一次下载存入的）
        if (isRemote && list.size() > 0) {
            // The last element is the file appended most recently by addJSFile, because each add
            // re-sorts by time and then appends at the end.
            return list.get(list.size() - 1).content;
        }
        return null;
    }

    private JSFileGroup getFromCache(String key) {
        DPObject dpObject = DPCache.getInstance().getParcelable(key, "picasso", 31539600000L, DPObject.CREATOR);
        return dpObject == null ? null : new JSFileGroup(dpObject);
    }

    private void putToCache(String key, JSFileGroup jsFileGroup) {
        DPCache.getInstance().put(
                key,
                "picasso",
                jsFileGroup.toDPObject(),
                31539600000L
        );
    }

    static class JSFileGroup {
        String name;
        ArrayList<JSFileBean> jsFiles;

        JSFileGroup(DPObject dpObject) {
            this.name = dpObject.getString("name");
            this.jsFiles = new ArrayList();
            DPObject[] dpArray = dpObject.getArray("jsFiles");
            // A group with no stored array decodes to an empty list, never null, so callers can
            // add to it or iterate it directly.
            if(dpArray == null || dpArray.length == 0){
                return;
            }
            for(DPObject tmp : dpArray){
                JSFileBean jsFileBean = new JSFileBean(tmp);
                this.jsFiles.add(jsFileBean);
            }
        }

        JSFileGroup(String name, ArrayList<JSFileBean> jsFiles) {
            this.name = name;
            // The given list is stored as is, so later addJSFile calls also change the caller's
            // list.
            this.jsFiles = jsFiles;
        }

        JSFileGroup(String name) {
            this.name = name;
            this.jsFiles = new ArrayList();
        }

        void addJSFile(final JSFileBean jsFileBean) {
            // 比较时间，把最旧的剔除，为新的腾位
            Collections.sort(jsFiles, new Comparator<JSFileBean>() {
                @Override
                public int compare(JSFileBean lhs, JSFileBean rhs) {
                    return Long.compare(lhs.time, rhs.time);
                }
            });

            if (jsFiles.size() >= MAX_FILE_NUM) {
                jsFiles.remove(0);
            }

            jsFiles.add(jsFileBean);
        }

        DPObject toDPObject() {
            ArrayList<DPObject> dpObjectArrayList = new ArrayList<>();
            for(JSFileBean jsFileBean : jsFiles){
                DPObject tmp = jsFileBean.toDPObject();
                dpObjectArrayList.add(tmp);
            }
            return new DPObject().edit()
                    .putString("name", name)
                    .putArray("jsFiles", dpObjectArrayList.toArray(new DPObject[dpObjectArrayList.size()]))
                    .generate();
        }
    }

    static class JSFileBean {
        public String name;
        public long time;
        public String content;
        public String[] contentList;
        public String hashcode;

        JSFileBean(DPObject dpObject) {
            this.name = dpObject.getString("name");
            this.time = dpObject.getLong("time");
            this.content = dpObject.getString("content");
            this.contentList = dpObject.getStringArray("contentList");
            this.hashcode = dpObject.getString("hashcode");
        }

        JSFileBean(String name, String hashcode, long time, String content) {
            this.name = name;
            this.time = time;
            this.content = content;
            this.hashcode = hashcode;
        }

        JSFileBean(String name, String hashcode, long time, String content, String[] articulateJsList) {
            this.name = name;
            this.time = time;
            // Only one of content or contentList is set. A null or empty list keeps the single
            // content string; otherwise content stays null and the list is kept.
            if(articulateJsList == null || articulateJsList.length ==0){
                this.content = content;
            }else{
                this.contentList = articulateJsList;
            }
            this.hashcode = hashcode;
        }

        DPObject toDPObject() {
            return new DPObject().edit()
                    .putString("name", this.name)
                    .putLong("time", this.time)
                    .putString("hashcode", this.hashcode)
                    .putString("content", this.content)
                    .putStringArray("contentList", this.contentList)
                    .generate();
        }
    }
}
