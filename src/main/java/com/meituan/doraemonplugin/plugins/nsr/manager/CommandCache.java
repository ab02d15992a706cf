/*
 * Turns UI command strings collected from JavaScript into node lists and keeps each list, with a
 * timestamp, under a key made of a namespace and a page name joined by "&". storeCommands parses
 * each JSON command into a ConfigNode for createView or an ArrayNode for setChildren. It then
 * renumbers the view ids and records the timestamp both here and with NsrPreRenderManager.
 * takeCommands hands back the timestamp and list once and removes both entries, so a second call
 * for the same key returns null until commands are stored again. The shared instance and every
 * read or write of the two maps synchronize on the class object.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.meituan.doraemonplugin.plugins.nsr.node.ArrayNode;
import com.meituan.doraemonplugin.plugins.nsr.node.ConfigNode;
import com.meituan.doraemonplugin.plugins.nsr.node.NsrNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandCache {

    /**
     * Created lazily by getInstance; the private constructor leaves no other way to obtain an
     * instance.
     */
    private static CommandCache sInstance;

    // PBAC key & value
    private Map<String, List<NsrNode>> commandMapCache = new HashMap<>();

    /**
     * Store time in milliseconds for each key in commandMapCache; takeCommands returns something
     * only when both maps hold the key.
     */
    private Map<String, Long> pbacTSCache = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("cce52bb35fa8d627ce64667b5b317d7a");
    }

    private CommandCache() {
    }

    /**
     * Checks the field once without the lock for the common case, and again inside it so that two
     * first callers cannot both create an instance.
     */
    public static CommandCache getInstance() {
        if (sInstance == null) {
            synchronized (CommandCache.class) {
                if (sInstance == null) {
                    sInstance = new CommandCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the key from both maps together under the same lock; an unknown key changes nothing.
     */
    public void removeKey(String pbacKey) {
        synchronized (CommandCache.class) {
            commandMapCache.remove(pbacKey);
            pbacTSCache.remove(pbacKey);
        }
    }

    /**
     * A null namespace or page name returns null without locking; empty strings pass here, but
     * storeCommands never stores them, so they find nothing.
     */
    public Pair<Long, List<NsrNode>> takeCommands(String ns, String pageName) {
        if (ns == null || pageName == null) {
            return null;
        }
        synchronized (CommandCache.class) {
            String pbacKey = ns + "&" + pageName;
            if (pbacTSCache.containsKey(pbacKey) && commandMapCache.containsKey(pbacKey)) {
                // Removing while reading makes each stored list consumable once, and the caller
                // holds the only reference the cache had.
                return new Pair<>(pbacTSCache.remove(pbacKey), commandMapCache.remove(pbacKey));
            }
            return null;
        }
    }

    /**
     * A null or empty namespace or page name, or a null or empty command list, leaves any
     * previously stored entry untouched.
     */
    public void storeCommands(String ns, String pageName, List<Object> stringCommands) {
        if (TextUtils.isEmpty(ns) || TextUtils.isEmpty(pageName) || stringCommands == null || stringCommands.size() == 0) {
            return;
        }
        synchronized (CommandCache.class) {
            String pbacKey = ns + "&" + pageName;
            List<NsrNode> nsrNodeList = commandMapCache.get(pbacKey);
            // An existing list for the key is cleared and reused, so new commands replace the old
            // ones rather than append to them.
            if (nsrNodeList == null) {
                nsrNodeList = new ArrayList<>();
                commandMapCache.put(pbacKey, nsrNodeList);
            } else {
                nsrNodeList.clear();
            }
            for (Object command : stringCommands) {
                // Entries that are not strings, are not valid JSON, lack args or name another
                // method are skipped; a failure on one string does not stop the rest.
                if (command instanceof String) {
                    try {
                        JSONObject object = new JSONObject((String) command);
                        String method = object.optString("method", "");
                        JSONObject args = object.optJSONObject("args");
                        if ("createView".equals(method) && args != null) {
                            // createView args are positional under keys "0" to "3": the view id
                            // (kept in the node's type field), the view name, the root tag and the
                            // props; optInt yields 0 for a missing number.
                            int type = args.optInt("0");
                            String name = args.optString("1");
                            int rootTag = args.optInt("2");
                            ConvertibleMap props = toConvertibleMap(args.optJSONObject("3"));
                            ConfigNode node = new ConfigNode(type, name, rootTag, props);
                            nsrNodeList.add(node);
                        } else if ("setChildren".equals(method) && args != null) {
                            int type = args.optInt("0");
                            // For setChildren, "0" holds the parent id and "1" the array of child
                            // ids.
                            JavaOnlyArray values = toJavaOnlyArray(args.optJSONArray("1"));
                            ArrayNode node = new ArrayNode(type, values);
                            nsrNodeList.add(node);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            // Renumbering happens before the timestamp is taken, and the timestamp is recorded
            // even when no command survived parsing, leaving an empty list to be taken.
            remapNodeIds(nsrNodeList);
            long ts = System.currentTimeMillis();
            pbacTSCache.put(pbacKey, ts);
            NsrPreRenderManager.getInstance().putTimestamp(pbacKey, ts);
        }
    }

    /**
     * 重映射command里的view id
     * @param nsrNodeList
     */
    private void remapNodeIds(List<NsrNode> nsrNodeList) {
        // An empty list needs no work; if the first node is a createView whose id is already 3,
        // the ids are kept as sent.
        if (nsrNodeList.isEmpty()) {
            return;
        }
        NsrNode node = nsrNodeList.get(0);
        if (node instanceof ConfigNode && ((ConfigNode) node).type == 3) {
            // 无需remap
            return;
        }
        // The map only has entries for ids seen in createView commands of this same list, and
        // every id looked up below goes through it.
        Map<Integer, Integer> idMap = buildIdMap(nsrNodeList);
        int size = nsrNodeList.size();
        for (int i = 0; i < size; i++) {
            NsrNode n = nsrNodeList.get(i);
            if (n instanceof ConfigNode) {
                ConfigNode cfNode = (ConfigNode) n;
                // Each createView's own id is replaced by its renumbered value.
                cfNode.type = idMap.get(cfNode.type);
            } else if (n instanceof ArrayNode) {
                ArrayNode aNode = (ArrayNode) n;
                // A parent that is a root tag keeps its id; any other parent is renumbered.
                if (!com.facebook.react.uimanager.common.ViewUtil.isRootTag(aNode.id)) {
                    aNode.id = idMap.get(aNode.id);
                }
                if (aNode.values != null) {
                    // Children are rebuilt into a new array; only Double entries are mapped and
                    // kept, and anything else is left out of the result.
                    ArrayList<Object> objects = aNode.values.toArrayList();
                    WritableNativeArray array = new WritableNativeArray();
                    for (Object o : objects) {
                        if (o instanceof Double) {
                            array.pushInt(idMap.get(((Double) o).intValue()));
                        }
                    }
                    aNode.values = array;
                }
            }
        }
    }

    /**
     * Derives new ids from the createView ids in list order. The first node, if it is a
     * createView, fixes baseDelta and baseId; each id then loses twice the sum of baseDelta and
     * its tens count above baseId, and gains 2 for each earlier id that landed on a root tag.
     * Example: a first id of 13 gives baseDelta 5 and baseId 1, so 13 maps to 13 - (0 + 5) * 2 = 3
     * and a later 15 maps to 5.
     */
    private Map<Integer, Integer> buildIdMap(List<NsrNode> nsrNodeList) {
        Map<Integer, Integer> idMap = new HashMap<>();
        int baseDelta = 0;
        int baseId = 0;
        int negNum = 0;
        for (int i = 0; i < nsrNodeList.size(); i++) {
            NsrNode n = nsrNodeList.get(i);
            if (n instanceof ConfigNode) {
                ConfigNode cfNode = (ConfigNode) n;
                if (i == 0) {
                    baseDelta = (cfNode.type - 3) / 2;
                    baseId = cfNode.type / 10;
                }
                int newId = cfNode.type - (cfNode.type / 10 - baseId + baseDelta) * 2 + negNum * 2;
                // A result that is a root tag is moved up by 2, and the raised negNum moves every
                // later result up by 2 as well.
                if (com.facebook.react.uimanager.common.ViewUtil.isRootTag(newId)) {
                    negNum++;
                    newId += 2;
                }
                // A repeated createView id overwrites its earlier entry with the later result.
                idMap.put(cfNode.type, newId);
            }
        }
        return idMap;
    }

    /**
     * Numbers are read with optInt, so non-numeric entries become 0; a null input gives an empty
     * array rather than null.
     */
    @SuppressWarnings("CheckResult")
    private JavaOnlyArray toJavaOnlyArray(JSONArray jsonArray) {
        JavaOnlyArray array = new JavaOnlyArray();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                array.pushInt(jsonArray.optInt(i));
            }
        }
        return array;
    }

    /**
     * Copies a JSON object key by key into a ConvertibleMap, recursing into nested objects and
     * arrays; a null input returns null.
     */
    @Nullable
    private ConvertibleMap toConvertibleMap(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        ConvertibleMap map = new ConvertibleMap();
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String key = ((String) it.next());
            Object value = json.opt(key);
            if (value instanceof Integer) {
                map.putInt(key, ((Integer) value));
            } else if (value instanceof Double) {
                map.putDouble(key, ((Double) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, ((Boolean) value));
            } else if (value instanceof String) {
                map.putString(key, ((String) value));
            } else if (value instanceof JSONObject) {
                map.putMap(key, toConvertibleMap(((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toConvertibleArray(((JSONArray) value)));
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    /**
     * Array counterpart of toConvertibleMap with the same type rules; unlike the map version it
     * expects a non-null array.
     */
    private ConvertibleArray toConvertibleArray(JSONArray json) {
        ConvertibleArray array = new ConvertibleArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.opt(i);
            if (value instanceof Integer) {
                array.pushInt(((Integer) value));
            } else if (value instanceof Double) {
                array.pushDouble(((Double) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value instanceof JSONObject) {
                array.pushMap(toConvertibleMap(((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                array.pushArray(toConvertibleArray(((JSONArray) value)));
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    /**
     * A JavaOnlyMap whose toHashMap also converts nested maps and arrays into plain HashMap and
     * ArrayList values.
     */
    public static class ConvertibleMap extends JavaOnlyMap {
        @Override
        @Nonnull
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> hashMap = super.toHashMap();
            final Set<String> keys = hashMap.keySet();
            for (String key : keys) {
                // Scalars and nulls stay as the superclass returned them; only Map and Array
                // entries are replaced, which changes values but not the key set being iterated.
                ReadableType type = getType(key);
                switch (type) {
                    case Null:
                        break;
                    case Boolean:
                    case Number:
                    case String:
                        break;
                    case Map:
                        ReadableMap map = com.facebook.infer.annotation.Assertions.assertNotNull(getMap(key));
                        hashMap.put(key, map.toHashMap());
                        break;
                    case Array:
                        ReadableArray array = com.facebook.infer.annotation.Assertions.assertNotNull(getArray(key));
                        hashMap.put(key, array.toArrayList());
                        break;
                    default:
                        // Reached only for a ReadableType with no case above.
                        throw new IllegalArgumentException("Could not convert object with key: " + key + ".");

                }
            }
            return hashMap;
        }
    }



    /**
     * A JavaOnlyArray whose toArrayList converts each element by its reported type, recursing into
     * nested maps and arrays.
     */
    public static class ConvertibleArray extends JavaOnlyArray {
        @Override
        @Nonnull
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> arrayList = new ArrayList<>();
            for (int i = 0; i < size(); i++) {
                ReadableType readableType = getType(i);
                switch (readableType) {
                    case Null:
                        arrayList.add(null);
                        break;
                    case Boolean:
                        arrayList.add(getBoolean(i));
                        break;
                    case Number:
                        // Can't differentiate between ints / doubles
                        arrayList.add(getDouble(i));
                        break;
                    case String:
                        arrayList.add(getString(i));
                        break;
                    case Map:
                        arrayList.add(getMap(i).toHashMap());
                        break;
                    case Array:
                        arrayList.add(getArray(i).toArrayList());
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
                }
            }
            return arrayList;
        }
    }

}
