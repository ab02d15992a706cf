/*
 * Carries text, media fields and a free-form JSON string on top of the IMMessage base. The JSON is
 * held both as the string customJson and as a lazily parsed JSONObject cache. setCustomValue and
 * getCustomValue parse the string into the cache on their first keyed use and walk it by key path,
 * and setCustomValue writes the tree back to the string after each change. The keyed paths and
 * copyTo hold customJsonLock while they touch the pair. Anything that replaces customJson drops
 * the cache, so it is parsed again on the next keyed access.
 */
package com.sankuai.xm.im.message.bean;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.util.IMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
public class CustomMessage extends IMMessage {
    // 文本内容
    protected String text;
    // 媒体地址
    protected String url;
    // 缩略图
    protected String thumbnail;
    // 媒体长度
    protected long duration;
    // 本地媒体文件
    protected String mediaPath;
    // 大小
    protected int size = 0;
    // 自定义结构文本
    protected String customJson;

    /**
     * Parsed form of customJson. Null means it has not been parsed yet or was invalidated, and it
     * is rebuilt from the string before keyed use.
     */
    private JSONObject customJsonObject;
    /**
     * Guards customJson and customJsonObject together, so the string and its parsed form stay in
     * step.
     */
    private final Object customJsonLock = new Object();

    static {
        com.meituan.android.paladin.b.a("fd1998f3542ec7694f9f9bffc53e047b");
    }

    {
        // 文本内容
        text = "";
        // 媒体地址
        url = "";
        // 缩略图
        thumbnail = "";
        // 媒体长度
        duration = 0;
        // 本地媒体文件
        mediaPath = "";
        // 大小
        size = 0;
        // 自定义结构文本
        customJson = "";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 设置自定义字段
     *
     * @param value 需要添加的字段
     * @param key   字段关键字列表，可以通过多级嵌套，如“aa”, "bb", "cc"表示按照
     *              {"aa":{"bb":{"cc": [object类型]}}}的嵌套方式
     */
    public void setCustomValue(Object value, String... key) {
        // With no keys, the value replaces the whole custom text through its toString(), and null
        // sets customJson to null. This path takes the lock and drops customJsonObject.
        if (CollectionUtils2.isArrayEmpty(key)) {
            synchronized (customJsonLock) {
                if (value != null) {
                    customJson = value.toString();
                } else {
                    customJson = null;
                }
                customJsonObject = null;
            }
            return;
        }
        try {
            synchronized (customJsonLock) {
                // Builds the cache on the first keyed write. An empty or null string starts a
                // blank object. Malformed text throws JSONException, which leaves the cache null
                // and customJson unchanged.
                if (customJsonObject == null) {
                    if (TextUtils.isEmpty(customJson)) {
                        customJsonObject = new JSONObject();
                    } else {
                        customJsonObject = new JSONObject(customJson);
                    }
                }
                JSONObject object = customJsonObject; // json的临时指针
                // 逐层读取json
                int i = 0;
                // Walks every key but the last and creates missing levels. For keys "aa", "bb",
                // "cc" it visits aa and then bb, adding {} where absent, and the put below sets
                // cc. A level that holds a non-object value is replaced by a new object.
                for (; i < key.length - 1; ++i) {
                    JSONObject tmp = object.optJSONObject(key[i]);
                    if (tmp == null) {
                        // 如果没有存在内部json，则自动添加一个新的内部json
                        tmp = new JSONObject();
                        object.put(key[i], tmp);
                    }
                    object = tmp;
                }
                object.put(key[i], value);
                // Serializes the whole tree again, so the string matches the cache. The no-key
                // getCustomValue and copyTo read this string.
                customJson = customJsonObject.toString(); // 必须要
            }
        } catch (JSONException e) {
            IMLog.printException(e, "%s::setCustomJson exception.", getClass().getSimpleName());
        }
    }

    public Object getCustomValue(String... key) {
        if (CollectionUtils2.isArrayEmpty(key)) {
            // With no keys, the raw string is returned without parsing and without taking the
            // lock.
            return customJson;
        }
        try {
            synchronized (customJsonLock) {
                // A read also fills the cache, so a malformed string is logged here and the method
                // returns null.
                if (customJsonObject == null) {
                    if (TextUtils.isEmpty(customJson)) {
                        customJsonObject = new JSONObject();
                    } else {
                        customJsonObject = new JSONObject(customJson);
                    }
                }
                JSONObject object = customJsonObject; // json的临时指针
                // 逐层读取json
                int i = 0;
                // Returns null as soon as an intermediate level is missing or is not an object. A
                // read never creates levels, and opt gives null for an absent final key.
                for (; i < key.length - 1; ++i) {
                    object = object.optJSONObject(key[i]);
                    if (object == null) {
                        return null;
                    }
                }
                return object.opt(key[i]);
            }
        } catch (JSONException e) {
            IMLog.printException(e, "%s::getCustom exception.", getClass().getSimpleName());
        }
        return null;
    }

    public boolean isUrl(String url) {
        // Returns false when this message has no url, even if the argument is empty too. Otherwise
        // it is a plain equals.
        return !TextUtils.isEmpty(getUrl()) && getUrl().equals(url);
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // Base fields are always copied. The fields below are copied only when the target is a
        // CustomMessage. Only customJson is copied, and the target drops its own parsed cache.
        if (!(outputMessage instanceof CustomMessage)) {
            return;
        }
        CustomMessage message = (CustomMessage) outputMessage;
        message.text = this.text;
        message.url = this.url;
        message.thumbnail = this.thumbnail;
        message.duration = this.duration;
        message.mediaPath = this.mediaPath;
        message.size = this.size;
        // Takes the target's lock, because the target's string and cache are the pair being
        // replaced.
        synchronized (message.customJsonLock) {
            message.customJson = this.customJson;
            message.customJsonObject = null;
        }
    }
}
