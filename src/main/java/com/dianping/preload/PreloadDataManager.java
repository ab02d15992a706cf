/*
 * Receives gzip-compressed preload payloads over the SharkPush "index_preload" channel. It unpacks
 * them and, on a single background thread, parses them into DPObjects whose list[].apis[] entries
 * each carry a url, urlParams, data and needReload. Each entry is stored in an LRU cache under the
 * MD5 of a normalized key: the URL without its scheme, plus only the parameters whitelisted for
 * that URL in urlKeysDic, in sorted order. getPreloadData derives the same key from a request's
 * URL and params to find the stored model. Save and fetch outcomes are reported to
 * CatMonitorService once setAppContext has given a context, and in debug mode save times are kept
 * per URL.
 */
package com.dianping.preload;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.nvnetwork.cache.MD5;
import com.dianping.picassocontroller.monitor.CatMonitorService;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.dianping.util.LruHashMap;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class PreloadDataManager {


    /**
     * CMD is the push command that is listened for; CMD_SAVE and CMD_FETCH name the monitor
     * reports for storing and reading.
     */
    public static final String CMD = "index_preload";
    public static final String CMD_SAVE = "preload_pushdata_save";
    public static final String CMD_FETCH = "preload_pushdata_fetch";
    private static final String DATA = "data";
    private static final String NEEDRELOAD = "needReload";


    /**
     * A single thread, so payloads are parsed and saved one at a time, in arrival order.
     */
    private static ExecutorService executor;
    private final int SUCCESS_STATUS = 200;
    private final int FAILURE_STATUS = 400;
    //sinleton
    private volatile static PreloadDataManager instance;
    //key为请求url,
    private static HashMap<String, HashSet<String>> urlKeysDic;

    /**
     * Keys are MD5 strings from transferStrToMD5; capacity 1000 is set in the static block.
     */
    private static LruHashMap<String, PreloadModel> preloadCache;

    private boolean isDebug = false;
    //debug模式下展示的缓存信息
    private HashMap<String, String> debugCache = null;

    /**
     * Checked before each insert, so the debug map can reach 101 entries; the next debug save then
     * clears it.
     */
    private final int DEBUGMAXSIZE = 100;

    //保存上下文
    private Context appContext;


    private PreloadDataManager() {
    }


    static {
        b.a("c6b2ce4d4faed4db8ecdbc70442a7cc7");
        // Runs once at class load, so executor, urlKeysDic and preloadCache exist before any
        // instance is made.
        executor = Executors.newSingleThreadExecutor();
        urlKeysDic = new HashMap<>();
        preloadCache = new LruHashMap<>(1000);
    }

    /**
     * Double-checked locking on a volatile field; init() fills the parameter whitelist exactly
     * once, before the instance is published.
     */
    public static PreloadDataManager instance() {
        if (instance == null) {
            synchronized (PreloadDataManager.class) {
                if (instance == null) {
                    init();
                    instance = new PreloadDataManager();
                }
            }
        }
        return instance;
    }


    public void setEnvironment(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setAppContext(Context context) {
        this.appContext = context;
    }


    /**
     * 开始注册push监听
     */
    public void startPreloadPush() {
        SharkPush.registerPush(CMD, new SharkPushRequest.PushCallback() {

            @Override
            public void onReceive(String cmd, byte[] content) {
                // Other commands and null content are ignored without a report; a failed
                // decompression reports a save failure.
                if (CMD.equals(cmd) && content != null) {
                    //处理收到的数据
                    byte[] result = uncompress(content);
                    if (result != null) {
                        setPreloadData(result);
                    } else {
                        sendReport(CMD_SAVE, FAILURE_STATUS);
                    }
                }
            }

            @Override
            public void onError(String cmd, int error, String errCodeSubString) {
                if (!TextUtils.isEmpty(cmd) && CMD.equals(cmd)) {
                    NovaCodeLog.e(PreloadDataManager.class, "cmd_" + cmd + "_code_" + error + "_msg_" + errCodeSubString);
                    sendReport(CMD_SAVE, FAILURE_STATUS);
                }
            }
        });
    }

    /**
     * Returns null for null or empty input and on any IOException, otherwise the whole inflated
     * payload, read in 4096-byte chunks into a buffer that starts at 16 KB.
     */
    private byte[] uncompress(byte[] data) {
        if (data != null && data.length != 0) {
            GZIPInputStream gunzip = null;
            try {
                gunzip = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream uncompressed = new ByteArrayOutputStream(
                        4096 * 4);
                byte[] buffer = new byte[4096];
                int offset;
                while ((offset = gunzip.read(buffer)) > 0) {
                    uncompressed.write(buffer, 0, offset);
                }
                gunzip.close();
                uncompressed.close();
                return uncompressed.toByteArray();
            } catch (IOException e) {
                String errorMsg = e.getMessage();
                NovaCodeLog.e(PreloadDataManager.class, "gzip uncompress error." + errorMsg);
                return null;
            } finally {
                if (gunzip != null) {
                    try {
                        gunzip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;

    }

    /**
     * 外部setData操作最简化,收到数据直接丢过来就好,其他的不用关心.
     */
    public void setPreloadData(final byte[] content) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //保存数据
                final DPObject result = DPObject.createObject(content, 0, content.length);
                if (result != null) {
                    resolvePreloadData(result);
                } else {
                    sendReport(CMD_SAVE, FAILURE_STATUS);
                }
            }
        });
    }

    public PreloadModel getPreloadData(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            NovaCodeLog.i(PreloadDataManager.class, "getPreloadData " + " is null  because url is empty");
            sendReport(CMD_FETCH, FAILURE_STATUS);
            return null;
        }
        url = resolveUrl(url);
        String preloadKey = url;
        //如果参数为空或者没有参数,直接是url为key
        if (params != null && params.size() != 0) {
            //参数拼接成key
            TreeMap<String, String> sortedParams = new TreeMap<>(params);
            preloadKey = getUnionURL(url, sortedParams);
        }
        String key = transferStrToMD5(preloadKey);
        PreloadModel result = preloadCache.get(key);
        if (result != null) {
            // If the caller passes more params than the URL's whitelist holds, the cached model is
            // flagged needReload. The flag is set on the stored object itself, so it stays set for
            // later reads of that entry.
            HashSet<String> localhostKeys = urlKeysDic.get(url);
            //判读使用的参数的个数如果大于cacheKeys的话,就让这条数据needReload置成true
            if (localhostKeys != null && params != null && params.size() > localhostKeys.size()) {
                result.needReload = true;
            }
            NovaCodeLog.i(PreloadDataManager.class, "getPreloadData: " + "  " + "url is " + preloadKey + "_ needReload_" + result.needReload);
            sendReport(CMD_FETCH, SUCCESS_STATUS);
        } else {
            NovaCodeLog.i(PreloadDataManager.class, "getPreloadData: " + "  " + "it is null. " + "url is " + preloadKey);
            sendReport(CMD_FETCH, FAILURE_STATUS);

        }
        return result;
    }

    /**
     * Uses the same key derivation as getPreloadData, so a later save for the same URL and
     * whitelisted values replaces the earlier model. An empty URL or null data stores nothing and
     * reports nothing.
     */
    public void savePreloadData(String url, DPObject[] catchDatas, DPObject dpobject, boolean needReload) {
        url = resolveUrl(url);
        //拼接本地url,url不能为空,dpobject不能为空
        url = getUnionURL(url, catchDatas);
        if (!TextUtils.isEmpty(url) && dpobject != null) {
            String key = transferStrToMD5(url);
            PreloadModel model = new PreloadModel();
            model.needReload = needReload;
            model.data = dpobject;
            preloadCache.put(key, model);
            writeDebugPanel(url);
            String logUrl = url;
            NovaCodeLog.i(PreloadDataManager.class, "url:" + logUrl);
            sendReport(CMD_SAVE, SUCCESS_STATUS);
        }
    }

    /**
     * dpObjct数据解析
     */
    private void resolvePreloadData(DPObject preloadData) {
        // An entry with no url or no data reports one save failure and is skipped; the other
        // entries in the payload are still saved.
        DPObject[] list = preloadData.getArray("list");
        for (int i = 0; list != null && i < list.length; ++i) {
            DPObject[] apis = list[i].getArray("apis");
            for (int j = 0; apis != null && j < apis.length; ++j) {
                DPObject api = apis[j];
                if (api != null) {
                    boolean needReload = api.getBoolean(NEEDRELOAD);
                    String url = api.getString("url");
                    //catchArgs可能有多个参数key-value,需要拼接....,需要按照一定顺序(建议可排序,全部key-value一起拼)
                    DPObject[] catchArgs = api.getArray("urlParams");
                    DPObject data = getData(api);
                    if (TextUtils.isEmpty(url) || data == null) {
                        sendReport(CMD_SAVE, FAILURE_STATUS);
                        continue;
                    }
                    savePreloadData(url, catchArgs, data, needReload);
                }
            }
        }
    }

    /**
     * Prefers a nested object under "data"; if the field holds a string instead, that string is
     * wrapped in a new DPObject under the same "data" field.
     */
    private DPObject getData(DPObject apis) {
        DPObject data = apis.getObject(DATA);
        if (data == null) {
            String dataStr = apis.getString(DATA);
            if (!TextUtils.isEmpty(dataStr)) {
                DPObject.Editor dpEditor = new DPObject().edit();
                dpEditor.putString(DATA, dataStr);
                data = dpEditor.generate();
            }
        }
        return data;
    }

    /**
     * 将要保存到内存的数据，进行构造
     * 构造规则：
     * 1. 按照从小到大的顺序排序
     * 2. 拼接格式：Url + "?" + key1 + "=" + value1 + "&" + key2 + "=" + value2 + "&" + ... "&" + keyN + "=" + valueN
     * 3. 默认key或者value不包含"&" 或者"="，如果key或者value包含"&" 或者"="，会出错
     *
     * @param baseUrl  Url
     * @param catchArgs
     * @return 内存的key
     */
    private String getUnionURL(String baseUrl, DPObject[] catchArgs) {
        // Gathers the key/value pairs into a TreeMap, so a repeated key keeps its last value and
        // the order is ascending by key.
        if (!TextUtils.isEmpty(baseUrl)) {
            TreeMap<String, String> params = new TreeMap<>();
            if (catchArgs != null) {
                for (DPObject i : catchArgs) {
                    String key = i.getString("key");
                    String value = i.getString("value");
                    params.put(key, value);
                }
            }
            return getUnionURL(baseUrl, params);
        }
        return "";
    }



    /**
     * Only keys in this URL's whitelist are appended, with "?" before the first match and "&"
     * before later ones. A URL with no whitelist entry, or with no matching keys, stays bare.
     */
    private String getUnionURL(String baseUrl, TreeMap<String, String> catchArgs) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        if (catchArgs != null) {
            boolean firstKeyValuePair = true;
            HashSet<String> urlKeys = initKey(baseUrl);
            for (String key : catchArgs.keySet()) {
                if (urlKeys != null && urlKeys.contains(key)) {
                    if (firstKeyValuePair) {
                        firstKeyValuePair = false;
                        stringBuilder.append("?");
                    } else {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(catchArgs.get(key));
                }
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Unlike getPreloadData this does not strip the scheme, so callers must pass the scheme-less
     * form for the key to match stored entries.
     */
    public String getKeyForPreloadData(String baseUrl, TreeMap<String, String> params) {
        String key = getUnionURL(baseUrl, params);
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return transferStrToMD5(key);
    }

    /**
     * An empty input maps to "" instead of being hashed.
     */
    private String transferStrToMD5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return MD5.getMD5(str);
        }
    }

    /**
     * 主要是debug模式下,用于查看缓存的数据
     */
    public HashMap<String, String> getDebugCache() {
        return debugCache;
    }


    /**
     * 仅在debug模式下记录缓存写入的url和时间,非debug模式下清空记录
     */
    private void writeDebugPanel(String url) {
        // Turning debug off drops the whole record on the next save.
        if (isDebug) {
            if (debugCache == null) {
                debugCache = new HashMap<>();
            } else if (debugCache.size() > DEBUGMAXSIZE) {
                debugCache.clear();
            }
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datestring = format.format(date.getTime());
            debugCache.put(url, datestring);
        } else {
            if (debugCache != null) {
                debugCache = null;
            }
        }
    }

    /**
     * 发送上报
     * @param cmd 上报类型.成功或者失败状态
     * @param status
     */
    private void sendReport(String cmd, int status) {
        // Reports are skipped until setAppContext has supplied a context.
        if (appContext != null) {
            CatMonitorService.instance(appContext).doMonitor(cmd,0,status);
        }
    }

    /**
     * 返回该url参与拼接缓存key的参数名
     */
    private HashSet<String> initKey(String url) {
        // Null for URLs with no whitelist, which getUnionURL treats as "append no parameters".
        return urlKeysDic.get(url);
    }

    /**
     * 各接口参与拼接缓存key的参数名
     */
    private static void init() {
        // Whitelist of parameter names that take part in the cache key for each scheme-less
        // endpoint.
        urlKeysDic.put("mapi.dianping.com/mapi/shop.bin", new HashSet<String>(Arrays.asList("shopid", "shopuuid")));
        urlKeysDic.put("mapi.dianping.com/mapi/mshop/shopextra.bin", new HashSet<String>(Arrays.asList("shopid")));
        urlKeysDic.put("mapi.dianping.com/mapi/mshop/shopaddition.bin", new HashSet<String>(Arrays.asList("shopid", "appcityid", "locatedcityid")));
        urlKeysDic.put("mapi.dianping.com/emidas/mapi/recommend/rdshopinfo.bin", new HashSet<String>(Arrays.asList("shopid", "templateid")));
    }

    /**
     * 去掉url开头的http或https协议头
     */
    private String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("https") || url.startsWith("http")) {
            int index = url.indexOf(":");
            url = url.substring(index + 3);
        }
        return url;
    }

}
