/*
 * Matches incoming URIs against a rule URI (the attached Config_Activity's srcUri) and rewrites
 * matches into a target URI. analyseRuleURI splits a rule string into scheme, authority, path
 * segments and query pairs and reports each through a listener. preAnalyseIfNeed uses it once to
 * build pathItems and queryItems from srcUri, and to collect the placeholder names and deletable
 * keys found in target and targetUri. transformURIInner checks an incoming URI against those items
 * and binds {name} placeholders to its values; doTransformURI then fills the target strings and
 * appends the remaining query. transformURIIfNeed wraps this in a one-entry cache, and activity
 * must be set before the first call.
 */
package com.sankuai.meituan.router.config;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouteConfig {

    static {
        b.a("120dd92682e2857558e8be7a9344089e");
    }

    /**
     * When non-empty, doTransformURI renames each result query key found here to the mapped value,
     * e.g. {"a":"b"} turns a=1 into b=1.
     */
    public Map<String, String> params;
    private String scheme = "";
    private String authority = "";
    /**
     * One item per non-empty srcUri path segment, in order; an incoming URI must have exactly this
     * many segments.
     */
    private ArrayList<RuleItem> pathItems = new ArrayList<>();
    /**
     * Keyed by rule query name; every key must be present in the incoming query or the external
     * params for a match.
     */
    private HashMap<String, RuleItem> queryItems = new HashMap<>();
    private boolean isPreAnalysed;
    /**
     * Keys removed from the forwarded query just before the targets are filled.
     */
    private ArrayList<String> targetDeleteQueryNames = new ArrayList<>();

    /**
     * These three fields form a single-entry cache read by getLastTransformedURIIfMatch and
     * written by transformURIIfNeed.
     */
    private Uri lastURI;
    private Map<String, String> lastExternalQueryParameters;
    private Uri lastTransformedURI;

    public Config_Activity activity;


    /**
     * Called in the order scheme, authority, segments, queries; onAnalyseError is called only when
     * "://" is missing, and no other callback follows it.
     */
    private interface URIAnalyseListener {
        void onScheme(String scheme);

        void onAuthority(String authority);

        void onSubPathFind(int index, String substring);

        void onQueryFind(String key, String val);

        void onAnalyseError();
    }

    private void analyseRuleURI(String uri, URIAnalyseListener listener) {
        // Null or empty input gives no callbacks at all, so the listener's fields keep their
        // defaults.
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        int uriLen = uri.length();
        int schemeSeparatorStartIndex = uri.indexOf("://");
        if (schemeSeparatorStartIndex == -1) {
            listener.onAnalyseError();
            return;
        } else {
            String scheme = uri.substring(0, schemeSeparatorStartIndex);
            listener.onScheme(scheme);
        }

        int authorityStartIndex = schemeSeparatorStartIndex + 3;
        int authorityEndIndex = uri.indexOf("/", authorityStartIndex);
        // Searched from the start of the string, so the first "?" anywhere marks the query.
        int queryStartIndex = uri.indexOf("?");
        // With no "/" after the authority, the authority runs up to the "?" or to the end of the
        // string.
        if (authorityEndIndex == -1) {
            if (queryStartIndex != -1) {
                authorityEndIndex = queryStartIndex;
            } else {
                authorityEndIndex = uriLen;
            }


        }
        String authority = uri.substring(authorityStartIndex, authorityEndIndex);
        listener.onAuthority(authority);

        int pathStartIndex = authorityEndIndex + 1;

        if (pathStartIndex >= uriLen) {
            listener.onSubPathFind(0, "/");//path为空时默认为根路径
            return;
        }

        String subPathString;
        String querySring;

        if (queryStartIndex != -1) {
            // The authority ended at "?", so there is no path, but the query below is still
            // parsed.
            if (pathStartIndex > queryStartIndex) {
                subPathString = "";
                listener.onSubPathFind(0, "/");//path为空时默认为根路径
            } else {
                subPathString = uri.substring(pathStartIndex, queryStartIndex);
            }

            querySring = uri.substring(queryStartIndex + 1);
        } else {
            subPathString = uri.substring(pathStartIndex);
            querySring = "";
        }// 'host/abc?param=val1'


        // A trailing "/" adds no empty segment because the loop stops at the end, but "a//b"
        // reports an empty middle segment.
        if (!TextUtils.isEmpty(subPathString)) {
            int pathLen = subPathString.length();
            int pathIndex = -1;
            int pathStartIdx = 0;
            int i = 0;
            do {
                pathIndex = subPathString.indexOf('/', pathStartIdx);
                if (pathIndex == -1) {
                    pathIndex = pathLen;
                }
                listener.onSubPathFind(i++, subPathString.substring(pathStartIdx, pathIndex));
                pathStartIdx = pathIndex + 1;
            } while (pathStartIdx < pathLen);

        }

        if (!TextUtils.isEmpty(querySring)) {
            int queryIndex = -1;
            int queryStartIdx = 0;
            do {
                queryIndex = querySring.indexOf('&', queryStartIdx);
                if (queryIndex == -1) {
                    queryIndex = querySring.length();
                }

                String k;
                String v = "";
                int equalsIndex = querySring.indexOf('=', queryStartIdx);

                // The "=" search starts at the pair but may find one belonging to a later pair, so
                // it is clamped to this pair's end.
                if (equalsIndex > queryIndex || equalsIndex == -1) {// 1. 当'='未找到时 需要认定为无等号 2.当'&'在'='之前，参数形如：'k&'
                    equalsIndex = queryIndex;
                }

                k = querySring.substring(queryStartIdx, equalsIndex);
                if (equalsIndex < queryIndex) {
                    v = querySring.substring(equalsIndex + 1, queryIndex);
                }
                listener.onQueryFind(k, v);

                queryStartIdx = queryIndex + 1;
            } while (queryStartIdx < querySring.length());

        }
    }

    /**
     * For items built by preAnalyseIfNeed, exactly one field is set: aliasForOrgName for a
     * "{name}" part with the braces stripped, or replacedVal for a literal.
     */
    private static class RuleItem {
        String replacedVal;
        String aliasForOrgName;
    }

    /**
     * The flag is set only at the end, so a call made while activity is null changes nothing and a
     * later call still runs the analysis.
     */
    private void preAnalyseIfNeed() {
        if (isPreAnalysed) {
            return;
        }

        if(this.activity==null){
            return;
        }

        analyseRuleURI(this.activity.srcUri, new URIAnalyseListener() {
            @Override
            public void onScheme(String scheme) {
                RouteConfig.this.scheme = scheme;
            }

            @Override
            public void onAuthority(String authority) {
                RouteConfig.this.authority = authority;
            }

            @Override
            public void onSubPathFind(int index, String substring) {
                if (TextUtils.isEmpty(substring)) {
                    return;
                }
                RuleItem item = new RuleItem();
                // Only a segment wrapped entirely in braces is a placeholder; "a{b}" stays a
                // literal.
                if (substring.matches("^\\{.*\\}$")) {//替换目标
                    item.aliasForOrgName = substring.substring(1, substring.length() - 1);
                } else {
                    item.replacedVal = substring;
                }
                pathItems.add(item);
            }

            @Override
            public void onQueryFind(String key, String val) {
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                RuleItem item = new RuleItem();
                if (val.matches("^\\{.*\\}$")) {//替换目标
                    item.aliasForOrgName = val.substring(1, val.length() - 1);
                } else {
                    item.replacedVal = val;
                }
                queryItems.put(key, item);
            }

            @Override
            public void onAnalyseError() {
            }
        });

        if (pathItems.size()==1){
            RuleItem item=pathItems.get(0);
            if (item.aliasForOrgName==null&&TextUtils.isEmpty(item.replacedVal)){
                item.replacedVal="/";
            }
        }

        // Placeholder names used by target or targetUri; a rule query placeholder absent from this
        // list has its key deleted.
        final ArrayList<String> targetFillAlias = new ArrayList<>();

        //targetUri和target属性，检查是否也需要填充参数
        URIAnalyseListener listener = new URIAnalyseListener() {

            @Override
            public void onSubPathFind(int index, String substring) {
                if (TextUtils.isEmpty(substring)) {
                    return;
                }
                if (substring.matches("^\\{.*\\}$")) {//替换目标
                    targetFillAlias.add(substring.substring(1, substring.length() - 1));
                }
            }

            @Override
            public void onQueryFind(String key, String val) {
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                if (val.matches("^\\{.*\\}$")) {//替换目标
                    targetFillAlias.add(val.substring(1, val.length() - 1));
                } else {
                    // The literal stays written in the target string itself, so forwarding the
                    // incoming value too would add the key twice.
                    targetDeleteQueryNames.add(key); //值不是别名时，执行的时候需要删除该key
                }
            }

            @Override
            public void onAnalyseError() {

            }

            @Override
            public void onScheme(String scheme) {

            }

            @Override
            public void onAuthority(String authority) {

            }
        };

        // One listener serves both strings, so names and keys from both accumulate; scheme and
        // authority are ignored here.
        analyseRuleURI(this.activity.target, listener);
        analyseRuleURI(this.activity.targetUri, listener);

        //在target和targetUrl中没有别名的query参数，在执行路由时目标界面不需要这些参数，需要删除
        for (Map.Entry<String, RuleItem> entry : queryItems.entrySet()) {
            RuleItem val = entry.getValue();
            if (val.aliasForOrgName != null&&!targetFillAlias.contains(val.aliasForOrgName)) {
                targetDeleteQueryNames.add(entry.getKey());
            }


        }
        isPreAnalysed = true;
    }


    private Uri doTransformURI(String tempURI, HashMap<String, String> aliasMap, HashMap<String, String> queryMap) {
        if(TextUtils.isEmpty(tempURI)){
            return null;
        }
        //替换pathSegment中的alias变量
        Matcher m = Pattern.compile("\\{.+?\\}").matcher(tempURI);

        StringBuilder repalcedDataSrcBuff = new StringBuilder();


        int lastEndIndex = 0;
        // The pattern is non-greedy, so "{a}/{b}" gives two matches rather than one spanning both.
        while (m.find()) {
            int startIndex = m.start();
            String tempStr = m.group();
            String alias = tempStr.substring(1, tempStr.length() - 1);

            repalcedDataSrcBuff.append(tempURI, lastEndIndex, startIndex);
            repalcedDataSrcBuff.append(Uri.encode(aliasMap.get(alias)));

            lastEndIndex = m.end();
        }
        // Copies the text after the last placeholder, or the whole string when there were none.
        if (lastEndIndex < tempURI.length()) {
            repalcedDataSrcBuff.append(tempURI.substring(lastEndIndex));
        }


        Uri.Builder builder = Uri.parse(repalcedDataSrcBuff.toString()).buildUpon();

        //添加属性到query
        for (Map.Entry<String, String> entry :
                queryMap.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        //替换params
        if (this.params != null && !this.params.isEmpty()) {
            Uri tempUri = builder.build();
            // The builder is rebuilt from scheme, authority and path only, so any fragment is
            // dropped and the query is re-added below.
            builder = new Uri.Builder().scheme(tempUri.getScheme()).authority(tempUri.getAuthority()).path(tempUri.getPath());
            Set<String> paramNames = tempUri.getQueryParameterNames();
            if (paramNames != null&&!paramNames.isEmpty()) {
                Set<String> paramNameSetForReplace = new HashSet<>(paramNames);
                paramNameSetForReplace.retainAll(params.keySet());
                // A key set holds each name once and getQueryParameter returns the first value, so
                // a repeated key keeps only its first value.
                for (String key : paramNames) {
                    // 有3种特殊场景
                    // 1. key不在params中 2.key在params中，但是不需要被替换 3.key在params中，并且需要被替换
                    builder.appendQueryParameter(paramNameSetForReplace.remove(key) ? params.get(key) : key, tempUri.getQueryParameter(key));
                }
            }
        }

        return builder.build();
    }

    /**
     * Returns null as soon as scheme, authority, segment count, a literal segment or a literal
     * query value fails to match.
     */
    private Uri transformURIInner(Uri uri, Map<String, String> exteralParams) {

        preAnalyseIfNeed();
        // Exact, case-sensitive string comparison against the rule's scheme and authority.
        if (!this.scheme.equals(uri.getScheme()) || !this.authority.equals(uri.getAuthority())) {
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            // An empty incoming path becomes a single "/", which matches the single "/" item a
            // root-path rule produces.
            pathSegments = Collections.singletonList("/");
        }
        int segmentCount = pathSegments.size();

        if (segmentCount != pathItems.size()) {
            return null;
        }

        HashMap<String, String> aliasMap = new HashMap<>();


        for (int i = 0; i < segmentCount; i++) {
            String segment = pathSegments.get(i);
            RuleItem item = pathItems.get(i);
            if (item.aliasForOrgName == null) { //不是别名，直接比较
                if (!item.replacedVal.equals(segment)) {
                    return null;
                }
            } else {
                aliasMap.put(item.aliasForOrgName, segment);
            }

        }
        // External params join the key list only for the required-key check; an incoming URI query
        // value replaces an external value with the same key in queryMap.
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        final LinkedList<String> queryKeyList = new LinkedList<>(queryParameterNames);

        Map<String, String> exteralParamsCache;
        if (exteralParams == null) {
            exteralParamsCache = Collections.emptyMap();

        } else {
            exteralParamsCache = exteralParams;
            queryKeyList.addAll(exteralParams.keySet());
        }

        //缺少queryItems中的参数
        if (!queryKeyList.containsAll(queryItems.keySet())) {
            return null;
        }
        HashMap<String, String> queryMap = new HashMap<>(exteralParamsCache);
        for (String key :
                queryParameterNames) {
            queryMap.put(key, uri.getQueryParameter(key));
        }

        for (Map.Entry<String, RuleItem> entry :
                queryItems.entrySet()) {
            String key = entry.getKey();
            // Removing rule keys here keeps them out of the forwarded query; their values reach
            // the target only through aliasMap.
            String uriQueryValue = queryMap.remove(key);
            RuleItem configItem = entry.getValue();
            if (configItem.aliasForOrgName != null) {
                aliasMap.put(configItem.aliasForOrgName, uriQueryValue);
            } else {
                // A literal matches either as decoded or after re-encoding, e.g. rule "a%20b"
                // matches the incoming value "a b"; the literal is also stored in aliasMap under
                // the key name.
                if ((TextUtils.equals(uriQueryValue, configItem.replacedVal) || TextUtils.equals(Uri.encode(uriQueryValue), configItem.replacedVal))) {
                    aliasMap.put(key, configItem.replacedVal);
                } else {
                    return null;
                }
            }

        }


        for (String key :
                targetDeleteQueryNames) {
            queryMap.remove(key);
        }

        // Both templates receive the same aliasMap and queryMap.
        Uri targetUri = doTransformURI(this.activity.targetUri, aliasMap, queryMap);
        Uri targetUri2 = doTransformURI(this.activity.target, aliasMap, queryMap);
        if (targetUri2 != null) {
            // An http target is passed as the "url" parameter, appended to targetUri or, when
            // targetUri is empty, to a fixed web-page URI.
            if (this.activity.target.startsWith("http")) {

                if (targetUri == null) {
                    targetUri = new Uri.Builder().scheme("app").authority("www.app.example").path("/web").appendQueryParameter("url", targetUri2.toString()).build();
                } else {
                    targetUri = targetUri.buildUpon().appendQueryParameter("url", targetUri2.toString()).build();
                }
            } else {


                // A non-http target is used only when targetUri produced nothing.
                if (targetUri == null) {
                    targetUri = targetUri2;
                }


            }
        }

        return targetUri;
    }


    /**
     * A hit needs an equal URI and equal external params, with null counting as empty; the Pair
     * lets a cached null result be told apart from a miss, which returns null.
     */
    private Pair<Boolean, Uri> getLastTransformedURIIfMatch(Uri uri, Map<String, String> exteralParams) {
        if (lastURI != null && lastURI.equals(uri)) {
            //判断参数是否相同 有可能出现相同的uri，但是query的参数由外部解析
            if (exteralParams == null) {
                if (!lastExternalQueryParameters.isEmpty()) {
                    return null;
                }
            } else {
                if (!lastExternalQueryParameters.equals(exteralParams)) {
                    return null;
                }
            }
            return Pair.create(true, lastTransformedURI);
        }
        return null;
    }


    /**
     * With isFinal, a cache hit is returned and the cache is cleared, and a miss is computed
     * without being stored; without isFinal, each miss overwrites the cache.
     */
    public  Uri transformURIIfNeed(Uri uri, Map<String, String> exteralParams,boolean isFinal) {
        if (uri == null) {
            return null;
        }
        //缓存策略，如果能和上次的命中,则直接返回上次缓存结果

        Pair<Boolean, Uri> cachePair = getLastTransformedURIIfMatch(uri, exteralParams);
        Uri ret;
        if (cachePair != null) {
            ret=cachePair.second;
            if(isFinal){
                lastURI=null;
                lastExternalQueryParameters.clear();
                lastTransformedURI =null;
            }

            return ret;
        }
        ret = transformURIInner(uri, exteralParams);

        if(!isFinal){
            lastTransformedURI = ret;
            lastURI = uri.buildUpon().build();
            // The external params are stored as a new HashMap, so later changes to the caller's
            // map do not affect cache comparisons.
            lastExternalQueryParameters = exteralParams == null ? Collections.<String, String>emptyMap() : new HashMap<>(exteralParams);
        }

        return ret;
    }


    /**
     * Plain holder for the rule strings: srcUri is the pattern, and target and targetUri are the
     * templates filled by doTransformURI.
     */
    public static class Config_Activity {
        public String src;
        public String target;
        public String targetUri;
        public String targetActivity;
        public String srcUri;
    }
}
