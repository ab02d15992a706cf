/*
 * Turns the module configuration into per-channel grids, either of module names or of ModuleEntry
 * objects. A lookup first checks a memory cache keyed by channel. On a miss it reads the
 * disk-cached ModulesConfig stored under the current version. If that is empty, it falls back to
 * the bundled asset and asks ModuleManager to fetch a fresh copy. The channel's value is a JSON
 * array of rows; each cell is a plain name or the text of a JSON object carrying n, url, type and,
 * for entries, priority. Parsing names also registers typed cells in ModuleRegistry.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.dianping.cache.DiskCache;
import com.dianping.cache.memory.CacheManager;
import com.dianping.model.KV;
import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleHelper {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ModuleHelper instance;

    static {
        PaladinResources.register("07ad08eaa8a15886f54b77b852ebf1bc");
    }

    private ModuleHelper() {
    }

    public static ModuleHelper getInstance() {
        if (instance == null)
            instance = new ModuleHelper();
        return instance;
    }

    List<ArrayList<ModuleEntry>> loadEntries(Context ctx, String channel) {
        return loadEntries(ctx, channel, true);
    }

    /**
     * When cache is false the memory cache is not read, but the freshly parsed result is still
     * stored. An empty cached list counts as a miss, so a channel with no rows is parsed again on
     * every call.
     */
    List<ArrayList<ModuleEntry>> loadEntries(Context ctx, String channel, boolean cache) {
        ArrayList<ArrayList<ModuleEntry>> list = new ArrayList<>();

        if (cache) {
            // This cache is separate from the one loadNames uses; ModuleManager.clearMemoryCache
            // empties both after a new config arrives.
            list = (ArrayList<ArrayList<ModuleEntry>>) CacheManager.getCache("eunomiamemorycacheconfigchannel").get(channel);
        }
        if (list == null || list.size() == 0) {
            list = parseEntries(ctx, channel);
            CacheManager.getCache("eunomiamemorycacheconfigchannel").put(channel, list);
        }

        return list;
    }

    private ArrayList<ArrayList<ModuleEntry>> parseEntries(Context ctx, String channel) {
        ModulesConfig config = getCachedConfig();
        ArrayList<ArrayList<ModuleEntry>> list = new ArrayList<>();

        if (config == null || config.configs == null || config.configs.length == 0) {
            // The asset result is not written to disk. Only a successful network fetch in
            // ModuleManager fills the disk cache that later calls read.
            config = loadConfigFromAssets(ctx);
            ModuleManager.getInstance().refreshIfDue();
        }

        if (config != null && config.configs != null && config.configs.length > 0) {
            // Only the first KV whose key equals the channel is used; the break after its rows
            // stops the scan. No match returns an empty list.
            for (KV kv : config.configs) {
                if (TextUtils.isEmpty(kv.key)
                        || !kv.key.equals(channel)) {
                    continue;
                }

                JSONArray configJSONArray = null;
                try {
                    // Malformed JSON leaves the array null, which gives zero rows while still
                    // ending the scan for this channel.
                    configJSONArray = new JSONArray(kv.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final int Rows = configJSONArray == null ? 0 : configJSONArray.length();

                for (int i = 0; i < Rows; i++) {
                    ArrayList<ModuleEntry> rows = new ArrayList<>();
                    // A row that is not itself an array yields zero columns, but an empty row list
                    // is still added, so row indexes stay aligned with the JSON.
                    final int Cols = configJSONArray.optJSONArray(i) == null ? 0 : configJSONArray.optJSONArray(
                            i).length();
                    for (int j = 0; j < Cols; j++) {
                        String name = "";
                        String url = "";
                        int type = 0;
                        int priority = Integer.MAX_VALUE;
                        // optString turns a nested object into its JSON text, which isJson then
                        // recognises. For example, {"n":"a","url":"u","type":2} gives name a, url
                        // u, type 2 and priority MAX_VALUE, while the plain string b gives name b,
                        // an empty url and type 0.
                        name = configJSONArray.optJSONArray(i).optString(j);

                        if (EunomiaUtils.isJson(name)) {
                            try {
                                JSONObject jo = new JSONObject(name);
                                name = jo.optString("n");
                                url = jo.optString("url");
                                type = jo.optInt("type",0);
                                priority = jo.optInt("priority", Integer.MAX_VALUE);
                            } catch (JSONException e) {
                                name = "";
                                e.printStackTrace();
                            }
                        }

                        // Cells with no name, including objects lacking n, are dropped, so a row
                        // can hold fewer entries than its JSON array has cells.
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }

                        ModuleEntry entry = new ModuleEntry();
                        entry.name = name;
                        entry.url = url;
                        entry.type = type;
                        entry.priority = priority;
                        rows.add(entry);
                    }
                    list.add(rows);
                }
                break;
            }
        }

        return list;
    }

    protected List<ArrayList<String>> loadNames(Context ctx, String channel) {
        return loadNames(ctx, channel, true);
    }

    /**
     * Uses its own memory cache; it logs whether the result came from that cache or was parsed and
     * stored.
     */
    protected List<ArrayList<String>> loadNames(Context ctx, String channel, boolean cache) {

        ArrayList<ArrayList<String>> list = new ArrayList<>();

        if (cache) {
            list = (ArrayList<ArrayList<String>>) CacheManager.getCache(
                    "eunomiamemoryconfigchannel").get(channel);
        }
        if (list == null || list.size() == 0) {
            list = parseNames(ctx, channel);

            CacheManager.getCache("eunomiamemoryconfigchannel").put(channel, list);
            Logger.debug("ModuleHelper", "put to memory cache: " + channel);
        } else {
            Logger.debug("ModuleHelper", "load from memory cache: " + channel);
        }

        return list;
    }

    /**
     * Follows the same channel lookup and row layout as parseEntries but keeps only names and
     * ignores priority.
     */
    private ArrayList<ArrayList<String>> parseNames(Context ctx, String channel) {
        ArrayList<ArrayList<String>> list = new ArrayList<>();

        ModulesConfig config = getCachedConfig();
        if (config == null || config.configs == null || config.configs.length == 0) {
            Logger.debug("ModuleHelper", "ModulesConfig has no cache cache name: "
                    + "moduleconfiglist"
                    + "_"
                    + ModuleManager.getInstance().getVersion());

            Logger.debug("ModuleHelper", "load from assets");
            config = loadConfigFromAssets(ctx);
            ModuleManager.getInstance().refreshIfDue();
        } else
            Logger.debug("ModuleHelper", "getNewAgentList load from cache file");

        if (config != null && config.configs != null && config.configs.length > 0) {
            for (KV kv : config.configs) {
                if (TextUtils.isEmpty(kv.key)
                        || !kv.key.equals(channel)) {
                    continue;
                }

                JSONArray configJSONArray = null;
                try {
                    configJSONArray = new JSONArray(kv.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final int Rows = configJSONArray == null ? 0 : configJSONArray.length();
                for (int i = 0; i < Rows; i++) {
                    ArrayList<String> rows = new ArrayList<>();
                    final int Cols = configJSONArray.optJSONArray(i) == null ? 0 : configJSONArray.optJSONArray(
                            i).length();
                    for (int j = 0; j < Cols; j++) {
                        String name = "";
                        String url = "";
                        int type = 0;
                        name = configJSONArray.optJSONArray(i).optString(j);

                        if (EunomiaUtils.isJson(name)) {
                            try {
                                JSONObject jo = new JSONObject(name);
                                name = jo.optString("n");
                                url = jo.optString("url");
                                // optInt without a default returns 0 when type is absent, so such
                                // cells are listed but not registered.
                                type =jo.optInt("type");
                            } catch (JSONException e) {
                                name = "";
                                e.printStackTrace();
                            }
                        }
                        // Registration happens only here, on a memory-cache miss. A later cell
                        // with the same name replaces the earlier target.
                        if (!TextUtils.isEmpty(name) && type != 0) {
                            ModuleTarget target = new ModuleTarget();
                            target.name = name;
                            target.type = type;
                            target.url = url;
                            ModuleRegistry.getInstance().register(name, target);
                        }

                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }

                        rows.add(name);
                    }
                    list.add(rows);
                }
                break;
            }
        }

        return list;
    }

    /**
     * The key includes getVersion, so after the version changes an entry written under the old key
     * is no longer read. ModuleManager writes under this same key and expiry value.
     */
    public ModulesConfig getCachedConfig() {
        return DiskCache.getInstance().getParcelable(
                "moduleconfiglist" + "_" + ModuleManager.getInstance().getVersion(), null,
                31539600000L, false, ModulesConfig.CREATOR);
    }

    public ModulesConfig loadConfigFromAssets(Context ctx) {

        DPObject config = null;
        try {
            // Reads the bundled asset in 4096-byte chunks into memory before unarchiving it.
            InputStream in = ctx.getResources().getAssets().open(PaladinResources.resolveName("moduleconfiglist"));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bos.write(chunk, 0, n);
            }
            in.close();
            byte[] buf = bos.toByteArray();

            config = new Unarchiver(buf).readDPObject();
        } catch (Exception e) {
            Logger.error("ModuleHelper", "loadFromFile failed", e);
        }
        // Returns null when reading, unarchiving or decoding fails, and callers then treat the
        // config as empty.
        if (config != null) {
            try {
                ModulesConfig cnf = config.decodeToObject(ModulesConfig.DECODER);
                return cnf;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

}
