/*
 * Holds the user data attached to an event: a common map keyed by DTInfoKeys strings, a custom map
 * and an A/B test map, plus channel, custom cid and custom signature. Every put method keeps mHash
 * equal to the XOR, over all stored entries, of value.hashCode() ^ key.hashCode(). As a result the
 * hash does not depend on insertion order, and removing an entry undoes adding it. writeToMap
 * flattens the data for reporting, loadFromJSON builds an instance from JSON, and update merges
 * one instance into another.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diting user data object keeper
 */
public final class DTUserInfo implements Cloneable {
    private static final String KEY_CUSTOM = "custom";
    private static final String KEY_ABTEST = "abtest";

    /**
     * Keys are DTInfoKeys.toString() values; writeToMap copies them flat into the report map.
     */
    private HashMap<String, String> mCommonInfo;
    /**
     * writeToMap nests this map under "custom" as a JSON object, and the A/B test map under
     * "abtest", each only when non-empty.
     */
    private HashMap<String, String> mCustomInfo;
    private HashMap<String, String> mABTestInfo;

    private String mChannel = null;

    /**
     * When true, DTStatisticModel signs events with mHash; otherwise it uses the custom signature,
     * if any.
     */
    private boolean mEnableHash = false;
    /**
     * This is 0 for an object with no entries, since XOR over nothing is 0.
     */
    private int mHash;

    private String customCid;
    private String signature;

    static {
        b.a("ae33f21fc79a8df0a28b8d9ee0e66bd7");
    }

    public DTUserInfo() {
        mCommonInfo = new HashMap<>();
        mCustomInfo = new HashMap<>();
        mABTestInfo = new HashMap<>();
    }

    /**
     * The maps are copied into new HashMaps so edits on the clone leave the original untouched.
     * The other fields are primitives or immutable strings.
     */
    @Override
    public Object clone() {
        try {
            DTUserInfo clone = (DTUserInfo) super.clone();
            clone.mChannel = this.mChannel;
            clone.mEnableHash = this.mEnableHash;
            clone.mHash = this.mHash;
            clone.customCid = this.customCid;
            clone.signature = this.signature;
            clone.mCommonInfo = new HashMap<>(this.mCommonInfo);
            clone.mCustomInfo = new HashMap<>(this.mCustomInfo);
            clone.mABTestInfo = new HashMap<>(this.mABTestInfo);
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Custom keys go to putCustom under key.toString(). Common keys follow the same hash
     * bookkeeping as putCustom.
     */
    public void put(DTInfoKeys key, String val) {
        if (key.isCustom()) {
            putCustom(key.toString(), val);
        } else {
            // Storing an equal value returns early; otherwise the same term would be XORed in
            // twice and cancel out.
            if (mCommonInfo.containsKey(key.toString())
                    && mCommonInfo.get(key.toString()) != null
                    && mCommonInfo.get(key.toString()).equals(val)) {
                return;
            }
            if (val == null) {
                if (mCommonInfo.containsKey(key.toString())) {
                    String preVal = mCommonInfo.remove(key.toString());
                    if (preVal != null) {
                        // A null value removes the entry and XORs its term back out. A null for an
                        // absent key changes nothing.
                        mHash = mHash ^ preVal.hashCode() ^ key.toString().hashCode();
                    }
                }
            } else {
                String preVal = mCommonInfo.get(key.toString());
                mCommonInfo.put(key.toString(), val);
                if (preVal != null) {
                    // Replacing swaps terms. Example: with K="a" stored, putting K="b" XORs out
                    // "a".hashCode()^K.hashCode() and XORs in "b".hashCode()^K.hashCode().
                    mHash = mHash ^ preVal.hashCode() ^ key.toString().hashCode();
                }
                mHash = mHash ^ val.hashCode() ^ key.toString().hashCode();
            }
        }
    }

    /**
     * This uses the same bookkeeping as put on the custom map, so a null value never stays stored.
     */
    public void putCustom(String key, String val) {
        if (mCustomInfo.containsKey(key)
                && mCustomInfo.get(key) != null
                && mCustomInfo.get(key).equals(val)) {
            return;
        }
        if (val == null) {
            if (mCustomInfo.containsKey(key)) {
                String preVal = mCustomInfo.remove(key);
                if (preVal != null) {
                    mHash = mHash ^ preVal.hashCode() ^ key.hashCode();
                }
            }
        } else {
            String preVal = mCustomInfo.get(key);
            mCustomInfo.put(key, val);
            if (preVal != null) {
                mHash = mHash ^ preVal.hashCode() ^ key.hashCode();
            }
            mHash = mHash ^ val.hashCode() ^ key.hashCode();
        }
    }

    /**
     * This is the A/B test counterpart of putCustom, with identical hash rules.
     */
    public void putABTest(String key, String val) {
        if (mABTestInfo.containsKey(key)
                && mABTestInfo.get(key) != null
                && mABTestInfo.get(key).equals(val)) {
            return;
        }
        if (val == null) {
            if (mABTestInfo.containsKey(key)) {
                String preVal = mABTestInfo.remove(key);
                if (preVal != null) {
                    mHash = mHash ^ preVal.hashCode() ^ key.hashCode();
                }
            }
        } else {
            String preVal = mABTestInfo.get(key);
            mABTestInfo.put(key, val);
            if (preVal != null) {
                mHash = mHash ^ preVal.hashCode() ^ key.hashCode();
            }
            mHash = mHash ^ val.hashCode() ^ key.hashCode();
        }
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Returns the raw string or null; DTCollectManager parses it as an integer.
     */
    public String getIndex() {
        return mCommonInfo.get(DTInfoKeys.INDEX.toString());
    }

    /**
     * Common entries overwrite keys already in map. Empty custom or A/B maps add no "custom" or
     * "abtest" key.
     */
    public void writeToMap(@NonNull Map<String, Object> map) {
        map.putAll(mCommonInfo);
        if (!mCustomInfo.isEmpty()) {
            map.put(KEY_CUSTOM, mapToJSON(mCustomInfo));
        }
        if (!mABTestInfo.isEmpty()) {
            map.put(KEY_ABTEST, mapToJSON(mABTestInfo));
        }
    }

    /**
     * Merges userInfo into this object, with its entries winning on equal keys. mEnableHash is
     * copied from the source, and mHash is recomputed over the merged maps. Channel and
     * signature change only when the source's value is non-empty. customCid is not copied.
     */
    public void update(DTUserInfo userInfo) {
        if (userInfo == null)
            return;

        if (!TextUtils.isEmpty(userInfo.mChannel)) {
            mChannel = userInfo.mChannel;
        }
        mCommonInfo.putAll(userInfo.mCommonInfo);
        mCustomInfo.putAll(userInfo.mCustomInfo);
        mABTestInfo.putAll(userInfo.mABTestInfo);
        mEnableHash = userInfo.mEnableHash;
        // The hash is recomputed rather than updated, because putAll replaces values without
        // XORing out the old terms. Example: this has K="a" and the source has K="b"; hashOf
        // counts only the "b" term.
        mHash = hashOf(mCommonInfo) ^ hashOf(mCustomInfo) ^ hashOf(mABTestInfo);
        if (!TextUtils.isEmpty(userInfo.signature)) {
            signature = userInfo.signature;
        }
    }

    /**
     * Entries with null values add nothing, the same as if the entry were absent.
     */
    private static int hashOf(Map<String, String> map) {
        int h = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                h = h ^ entry.getValue().hashCode() ^ entry.getKey().hashCode();
            }
        }
        return h;
    }

    public void enableHash(boolean enable) {
        mEnableHash = enable;
    }

    public boolean isHashEnabled() {
        return mEnableHash;
    }

    public int getHash() {
        return mHash;
    }

    /**
     * An entry whose put throws JSONException is printed and skipped. A null map gives an empty
     * object.
     */
    private static JSONObject mapToJSON(Map<String, String> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    public String getCustomCid() {
        return customCid;
    }

    /**
     * 动态切换cid
     */
    public void setCustomCid(String customCid) {
        // DTCollectManager uses this, when non-empty, as the model's page key in place of the page
        // derived from a context or cid object.
        this.customCid = customCid;
    }

    public String getCustomSig() {
        return signature;
    }

    /**
     * DTStatisticModel appends this to the signature only while hashing is disabled.
     */
    public void setCustomSig(String customSig) {
        this.signature = customSig;
    }

    /**
     * The "abtest" and "custom" values are parsed as nested JSON objects. Any other key is
     * matched, ignoring case, against the DTInfoKeys key strings. For example,
     * {"index":2,"shopuuid":"u","foo":"x"} puts INDEX "2" and SHOP_UUID "u" through put and foo "x"
     * into the custom map. A JSON null becomes the string "null".
     */
    public static DTUserInfo loadFromJSON(JSONObject userInfo) {
        DTUserInfo info = new DTUserInfo();

        if (userInfo != null) {
            Iterator<String> keyIterator = userInfo.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();

                try {
                    // If the nested value is not a JSON object string, the JSONException is
                    // printed and that whole key is skipped. An empty value is skipped without an
                    // error.
                    if (KEY_ABTEST.equals(key)) { // abtest 的值是一个JSON对象
                        String value = userInfo.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            JSONObject jsonObjectValue = new JSONObject(value);
                            Iterator<String> valueKeyIterator = jsonObjectValue.keys();
                            while (valueKeyIterator.hasNext()) {
                                String valueKey = valueKeyIterator.next();
                                info.putABTest(valueKey, jsonObjectValue.optString(valueKey));
                            }
                        }
                    } else if (KEY_CUSTOM.equals(key)) {
                        String value = userInfo.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            JSONObject jsonObjectValue = new JSONObject(value);
                            Iterator<String> valueKeyIterator = jsonObjectValue.keys();
                            while (valueKeyIterator.hasNext()) {
                                String valueKey = valueKeyIterator.next();
                                info.putCustom(valueKey, jsonObjectValue.optString(valueKey));
                            }
                        }
                    } else if (!TextUtils.isEmpty(key)) {
                        // String.valueOf on opt turns a number like 2 into "2" and a JSON object
                        // into its text.
                        info.put(infoKeyOf(key), String.valueOf(userInfo.opt(key)));
                    }
                } catch (IllegalArgumentException ex) {
                    // Key names that are not DTInfoKeys key strings end up here and are kept as
                    // custom string entries.
                    info.putCustom(key, userInfo.optString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }

    /**
     * Matching is a case-insensitive linear scan over DTInfoKeys.values(). The first match wins,
     * and no match throws.
     */
    private static DTInfoKeys infoKeyOf(String key) {
        for (DTInfoKeys infoKey : DTInfoKeys.values()) {
            if (infoKey.toString().equalsIgnoreCase(key)) {
                return infoKey;
            }
        }
        throw new IllegalArgumentException("No DTInfoKeys for " + key);
    }
}
