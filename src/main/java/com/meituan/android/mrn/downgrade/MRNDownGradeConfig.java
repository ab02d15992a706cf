/*
 * Keeps a list of downgrade rules delivered by Horn under the "mrn_dg" key and picks the rule that
 * matches a page URL. obtainConfig registers a callback that parses each pushed JSON payload with
 * Gson and replaces the shared list, which is read and written only under the class lock;
 * getConfigData returns null until a list has arrived. Matching normalizes the URL's scheme and
 * authority, compares them and the path with each rule's src, then applies extra query-parameter
 * checks for the /mrn and /web paths.
 */
package com.meituan.android.mrn.downgrade;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MRNDownGradeConfig {
    /**
     * Shared rule list. Null means there are no rules, either before any callback or after a
     * failed or empty payload.
     */
    private static List<ConfigData> ConfigDatas;

    static {
        b.a("c61bdb1af7c3dab445f09e1ab7cfb73b");
    }

    private static Gson gson = new Gson();

    private MRNDownGradeConfig() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {

        // A null context skips both initializations.
        if (context == null) {
            return;
        }

        MRNDownGrade.init(context);

        Horn.init(context);
    }

    /**
     * 设置ConfigDatas
     *
     * @param ConfigDatas
     */
    public static void setConfigDatas(List<ConfigData> ConfigDatas) {
        // Swaps the list reference under the class lock; the list itself is stored as given.
        synchronized (MRNDownGradeConfig.class) {
            MRNDownGradeConfig.ConfigDatas = ConfigDatas;
        }
    }

    /**
     * 获得ConfigDatas
     *
     * @return ConfigDatas
     */
    public static List<ConfigData> getConfigData() {
        synchronized (MRNDownGradeConfig.class) {
            return ConfigDatas;
        }
    }

    /**
     * 根据规则获取ConfigData
     *
     * @param url    要比对的url
     * @param params 开关
     * @param bizKey bizKey
     * @param entry  入口类
     * @return ConfigData
     */
    public static ConfigData getConfigData(final String url, final ReadableMap params,
                                           final String bizKey, final String entry) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri mrnSrcUri = Uri.parse(url);
        if (mrnSrcUri == null) {
            return null;
        }


        String scheme = "";
        String authority = "";
        String path = "";

        //比对的url没有scheme补全
        if (!TextUtils.isEmpty(mrnSrcUri.getScheme())) {

            scheme = mrnSrcUri.getScheme();
            authority = mrnSrcUri.getAuthority();
            path = mrnSrcUri.getPath();

        } else {

            //比对的url没有authority补全
            String defaultPrefix = "imeituan://www.meituan.com";
            // A URL without a scheme borrows the scheme from AppProvider's prefix, or from the
            // built-in default, and also takes the authority when it has none. For example,
            // "//host/mrn" keeps authority host and gains the prefix scheme, while "/mrn" takes
            // both from the prefix.
            if (AppProvider.instance() != null && !TextUtils.isEmpty(AppProvider.instance().getPrefix())) {
                defaultPrefix = AppProvider.instance().getPrefix();
            }
            Uri parseUri = Uri.parse(defaultPrefix);

            scheme = parseUri.getScheme();
            if (TextUtils.isEmpty(mrnSrcUri.getAuthority())) {
                authority = parseUri.getAuthority();
            } else {
                authority = mrnSrcUri.getAuthority();
            }

            path = mrnSrcUri.getPath();
        }


        List<ConfigData> ConfigDatasT = null;

        // The reference is copied under the lock and iterated outside it, so a setConfigDatas call
        // during matching does not change which list this call walks.
        synchronized (MRNDownGradeConfig.class) {
            ConfigDatasT = ConfigDatas;
        }

        if (ConfigDatasT == null) {
            return null;
        }


        // Rules are tried in list order and the first match is returned. Entries without
        // activity.src are skipped, and any path other than /mrn or /web matches on scheme,
        // authority and path alone.
        for (int i = 0; i < ConfigDatasT.size(); i++) {

            ConfigData configDataT = ConfigDatasT.get(i);

            if (configDataT == null ||
                    configDataT.activity == null ||
                    TextUtils.isEmpty(configDataT.activity.src)) {

                continue;
            }

            Uri srcUri = Uri.parse(configDataT.activity.src);
            if (srcUri == null) {
                continue;
            }

            //scheme未通过
            if (!TextUtils.equals(scheme, srcUri.getScheme())) {

                continue;
            }

            //authority未通过
            if (!TextUtils.equals(authority, srcUri.getAuthority())) {

                continue;
            }

            //path未通过
            if (!TextUtils.equals(path, srcUri.getPath())) {

                continue;
            }

            //参数完全匹配
            if (TextUtils.equals(MRNDownGradeConst.MRN, path)) {

                //降级规则MRN参数为空表示不降级
                if (params == null) {
                    // With null params there is nothing to compare, so no /mrn rule can match.
                    continue;
                }

                //mrn_biz规则比对url的mrn_biz
                boolean b_mrn_biz;
                // When the caller supplies mrn_biz, it must equal the rule's value, so a rule
                // lacking mrn_biz fails; otherwise the rule must omit mrn_biz or name bizKey.
                // mrn_entry follows the same pattern with entry. For example, rule src
                // /mrn?mrn_biz=food&mrn_entry=home with params {mrn_biz: food} and entry home
                // passes both checks.
                if (params.hasKey(MRNDownGradeConst.MRN_BIZ)) {
                    b_mrn_biz = TextUtils.equals(params.getString(MRNDownGradeConst.MRN_BIZ),
                            srcUri.getQueryParameter(MRNDownGradeConst.MRN_BIZ));
                } else {
                    b_mrn_biz = srcUri.getQueryParameter(MRNDownGradeConst.MRN_BIZ) == null
                            || TextUtils.equals(srcUri.getQueryParameter(MRNDownGradeConst.MRN_BIZ), bizKey);
                }

                //mrn_entry规则比对url的mrn_entry
                boolean b_mrn_entry;
                if (params.hasKey(MRNDownGradeConst.MRN_ENTRY)) {
                    b_mrn_entry = TextUtils.equals(params.getString(MRNDownGradeConst.MRN_ENTRY),
                            srcUri.getQueryParameter(MRNDownGradeConst.MRN_ENTRY));
                } else {
                    b_mrn_entry = srcUri.getQueryParameter(MRNDownGradeConst.MRN_ENTRY) == null
                            || TextUtils.equals(srcUri.getQueryParameter(MRNDownGradeConst.MRN_ENTRY), entry);
                }

                //mrn_component规则比对url的mrn_component
                boolean b_mrn_component;
                if (params.hasKey(MRNDownGradeConst.MRN_COMPONENT)) {
                    b_mrn_component = TextUtils.equals(params.getString(MRNDownGradeConst.MRN_COMPONENT),
                            srcUri.getQueryParameter(MRNDownGradeConst.MRN_COMPONENT));
                } else {
                    // Without a caller mrn_component, the rule must not specify one; unlike biz
                    // and entry, there is no fallback argument.
                    b_mrn_component = srcUri.getQueryParameter(MRNDownGradeConst.MRN_COMPONENT) == null;
                }

                if (b_mrn_biz && b_mrn_entry && b_mrn_component) {

                    return configDataT;
                }

            } else if (TextUtils.equals(MRNDownGradeConst.WEB, path)) {

                // For /web, the rule's url query value only needs to be a substring of the
                // caller's non-empty url. For example, rule url abc matches caller url xabcy; a
                // rule without that query never matches.
                String srcURL = srcUri.getQueryParameter(MRNDownGradeConst.WEB_URL);

                //降级规则URL参数为空表示不降级
                if (params == null || !params.hasKey(MRNDownGradeConst.WEB_URL) || TextUtils.isEmpty(params.getString(MRNDownGradeConst.WEB_URL))) {

                    continue;
                }

                String targetURL = params.getString(MRNDownGradeConst.WEB_URL);
                //contains规则比对url参数
                if (srcURL != null && targetURL.contains(srcURL)) {

                    return configDataT;
                }
            } else {

                //不校验参数
                return configDataT;
            }
        }

        return null;
    }

    /**
     * 用于获取配置文件
     */
    public static void obtainConfig(final Context context, @NonNull ConfigsParms parms) {

        // Horn receives the city id and channel from parms as request parameters for the mrn_dg
        // config.
        Map<String, Object> params = new HashMap<>();
        params.put("ci", parms.obtainCityId());
        params.put("channel", parms.obtainChannel());

        Horn.register("mrn_dg", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {

                // A successful, non-empty payload replaces the rules. A JSON parse failure leaves
                // ConfigDatas null here, so it clears the rules just like an unsuccessful or empty
                // callback.
                if (b && !TextUtils.isEmpty(s)) {

                    List<ConfigData> ConfigDatas = null;
                    try {
                        // TypeToken keeps the generic List<ConfigData> type, which Gson needs to
                        // build ConfigData elements rather than maps.
                        java.lang.reflect.Type type = new TypeToken<List<ConfigData>>() {
                        }.getType();
                        ConfigDatas = gson.fromJson(s, type);
                    } catch (Throwable throwable) {
                    }
                    setConfigDatas(ConfigDatas);
                } else {

                    setConfigDatas(null);
                }
            }
        }, params);
    }


    /**
     * 获得ConfigData的Parms
     */
    public interface ConfigsParms {
        /**
         * 获得城市ID
         *
         * @return cityId
         */
        String obtainCityId();

        /**
         * 获得channel
         *
         * @return channel
         */
        String obtainChannel();
    }
}
