/*
 * Normalizes and compares URLs using android.net.Uri. getNormalizedUrl keeps only scheme,
 * authority and path, and is the basis for path comparison. matchUrlLevel grades two URLs as equal
 * fragment, equal path or '*' wildcard path. countQueryMatches and isUrlMatch compare
 * '&'-separated query pairs through findQueryPairMatch: a pair in the first URL ending in "=*"
 * matches any value for that key in the second. getQueryParamFromUrl reads a parameter, preferring
 * one found inside a nested 'url' parameter.
 */
package com.sankuai.ehcore.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL的解析工具类。
 */
public final class UrlUtils {
    static {
        com.meituan.android.paladin.b.a("056beb18985999f18a43b733988fcf78");
    }

    private UrlUtils() {
    }

    /**
     * 将URL正规化。
     */
    public static String getNormalizedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Query and fragment are dropped, so two URLs that differ only after the path normalize to
        // the same string.
        return (new Uri.Builder())
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .toString();
    }

    /**
     * 从URL中带的query参数中获取特定的字段，注意url参数内嵌的URL中带有同名字段时会优先返回内嵌字段值。
     */
    public static String getQueryParamFromUrl(String source, final String name) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(name)) {
            return null;
        }
        Uri uri = Uri.parse(source);
        // getQueryParameter already decodes once; decodeUrl decodes again for a nested URL encoded
        // twice. A malformed escape keeps the once-decoded value. If 'url' is missing or lacks the
        // name, the empty result falls through to the outer parameter.
        String urlParam = uri.getQueryParameter("url") != null ? uri.getQueryParameter("url") : "";
        String decodedParam;
        try {
            decodedParam = UrlUtils.decodeUrl(urlParam);
        } catch (IllegalArgumentException e) {
            decodedParam = urlParam;
        }
        Uri url = Uri.parse(decodedParam);
        String value = url.getQueryParameter(name);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return uri.getQueryParameter(name);
    }

    /**
     * decode给定的字符串。
     */
    public static String decodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
        // malformed '%' escape.
        return URLDecoder.decode(url);
    }

    /**
     * 返回url和targetUrl中query参数匹配情况。
     * index 0 表示精确匹配的字段数。index 1 表示模糊匹配的字段数。
     * 如果都为-1，则不匹配。
     */
    public static int[] countQueryMatches(String url, String targetUrl) {
        // [0,0] is returned when either URL is empty or url has no query. [-1,-1] is returned when
        // targetUrl has no query or any url pair has no counterpart. Otherwise each counter starts
        // at -1 and jumps to 1 on its first hit, so a category with no hits stays -1. For example,
        // url "?a=1&b=*" against "?a=1&b=2" gives [1,1], and "?a=1" against "?a=1" gives [1,-1].
        int[] result = new int[2];
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetUrl)) {
            return result;
        }
        String queryParamUrl = Uri.parse(url).getQuery();
        String queryParamTarget = Uri.parse(targetUrl).getQuery();
        if (TextUtils.isEmpty(queryParamUrl)) {
            return result;
        }
        Arrays.fill(result, -1);
        if (TextUtils.isEmpty(queryParamTarget)) {
            return result;
        }
        String[] queryPairUrl = queryParamUrl.split("&");
        String[] queryPairTarget = queryParamTarget.split("&");

        // A conflict sets the flag so the loop stops at its next pass; result then stays [-1,-1].
        boolean mismatch = false;
        for (String pair : queryPairUrl) {
            if (mismatch) {
                break;
            }
            // A pair that is not exact is matched a second time for the fuzzy test; both calls
            // give the same answer.
            if (findQueryPairMatch(queryPairTarget, pair) == 1) {
                result[0] = result[0] == -1 ? 1 : result[0] + 1;
            } else if (findQueryPairMatch(queryPairTarget, pair) == 0) {
                result[1] = result[1] == -1 ? 1 : result[1] + 1;
            } else {
                // Query参数出现冲突，直接判断为不匹配
                Arrays.fill(result, -1);
                mismatch = true;
            }
        }
        return result;
    }

    /**
     * 判断是精确匹配还是模糊匹配。模糊匹配指将等号之后的部分作为通配符*处理。
     */
    private static int findQueryPairMatch(String[] targetQueryPairs, String pair) {
        // Returns at the first candidate that hits, in target order. A candidate without '=' has
        // the prefix "", so only the pair "*" fuzzy-matches it.
        for (String candidate : targetQueryPairs) {
            if (candidate.equals(pair)) {
                return 1;
            } else if (pair.equals(candidate.substring(0, candidate.indexOf("=") + 1) + "*")) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * 匹配url和targetUrl的精确程度。
     * 3: #之后的路由路径相同
     * 1: 路径主部相同
     * 2: 路径通配匹配
     * 0: 不匹配
     */
    public static int matchUrlLevel(String url, String targetUrl) {
        // Checked first: equal fragment routes, taken before any '?' inside the fragment, return 3
        // whatever the host or path. Two URLs without fragments give null and fall through.
        String urlFragment = getFragmentPath(url);
        String targetFragment = getFragmentPath(targetUrl);
        if (urlFragment != null && urlFragment.equals(targetFragment)) {
            return 3;
        }
        String urlPath = getNormalizedUrl(url);
        String targetPath = getNormalizedUrl(targetUrl);
        if (TextUtils.isEmpty(urlPath) || TextUtils.isEmpty(targetPath)) {
            return 0;
        }
        if (urlPath.equals(targetPath)) {
            return 1;
        }
        // 将*处理为非点非斜杠字符的通配
        String[] pathParts = urlPath.split("\\*", -1);
        StringBuilder patternBuilder = new StringBuilder();
        for (int i = 0; i < pathParts.length; i++) {
            if (i > 0) {
                patternBuilder.append("[^/.]*");
            }
            patternBuilder.append(Pattern.quote(pathParts[i]));
        }
        String qualifiedPathPattern = patternBuilder.toString();
        Pattern p = Pattern.compile(qualifiedPathPattern);
        Matcher m = p.matcher(targetPath);
        if (m.matches()) {
            return 2;
        }
        return 0;
    }

    /**
     * 检查源url中提供的query是否都在目标url中命中。
     */
    public static boolean isUrlMatch(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        // Paths must be exactly equal here, with no wildcard. Then every source pair must appear
        // in the target exactly or through "=*"; extra target pairs are ignored.
        if (!getNormalizedUrl(source).equals(getNormalizedUrl(target))) {
            return false;
        }
        String queryParamSource = Uri.parse(source).getQuery();
        String queryParamTarget = Uri.parse(target).getQuery();
        if (TextUtils.isEmpty(queryParamSource)) {
            return true;
        }
        if (TextUtils.isEmpty(queryParamTarget)) {
            return false;
        }
        String[] queryPairUrl = queryParamSource.split("&");
        String[] queryPairTarget = queryParamTarget.split("&");

        for (String pair : queryPairUrl) {
            if (findQueryPairMatch(queryPairTarget, pair) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取url中#之后的部分。
     * 若未找到#符号，或者#符号后不接任何字符，则返回空。
     * 若在#符号后发现另一个?符号，则将其抠掉。
     */
    public static String getFragmentPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // getFragment returns the decoded fragment. For example, "#/detail?id=1" yields "/detail".
        String fragment = Uri.parse(url).getFragment();
        if (!TextUtils.isEmpty(fragment)) {
            int internalQueryBoundary = fragment.indexOf("?");
            if (internalQueryBoundary != -1) {
                return fragment.substring(0, internalQueryBoundary);
            }
            return fragment;
        }
        return null;
    }
}
