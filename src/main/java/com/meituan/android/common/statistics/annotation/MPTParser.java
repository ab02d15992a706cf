/*
 * Writes a page-track record for any object whose class carries the MPT annotation. The page name
 * is a path of simple class names, from the activity down through parent fragments to the object.
 * The page content is a query string made from the URI query and the bundle extras of the object
 * and each of its ancestors. Values given in the annotation are URL-encoded and used in place of
 * the computed name or content.
 */
package com.meituan.android.common.statistics.annotation;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MPTParser {
    public static final String SEPERATOR = "/";

    public static void parse(Object pause) {
        try {
            Channel channel;
            // Objects without the annotation are skipped. Any failure during lookup or writing is
            // printed and swallowed, so no page track is written for that call.
            MPT mpt = pause.getClass().getAnnotation(MPT.class);
            if (mpt != null) {
                // An empty category sends the record to the default channel; otherwise the named
                // channel is used.
                if (TextUtils.isEmpty(mpt.category())) {
                    channel = Statistics.getChannel();
                } else {
                    channel = Statistics.getChannel(mpt.category());
                }
                channel.writePageTrack(TextUtils.isEmpty(mpt.pageName()) ? calPageName(pause) : URLEncoder.encode(mpt.pageName(), "UTF-8"), TextUtils.isEmpty(mpt.value()) ? calPageContent(pause) : URLEncoder.encode(mpt.value(), "UTF-8"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: a support fragment ListFragment inside activity MainActivity gives
     * "/MainActivity/ListFragment". A fragment nested in another fragment adds that parent's
     * segment between them.
     */
    public static String calPageName(Object object) {
        String pageName = doCalPageName(object);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            String composePath = "";
            // Below API 17 a platform fragment gets no ancestor path, so only its own segment is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (fragment.getParentFragment() != null) {
                    composePath = calPageName(fragment.getParentFragment());
                } else {
                    composePath = calPageName(fragment.getActivity());
                }
            }
            return composePath + pageName;
        } else if (!(object instanceof android.support.v4.app.Fragment)) {
            return pageName;
        } else {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            String composePath2 = null;
            if (fragment.getParentFragment() != null) {
                composePath2 = calPageName(fragment.getParentFragment());
            } else {
                composePath2 = calPageName(fragment.getActivity());
            }
            return composePath2 + pageName;
        }
    }

    private static String doCalPageName(Object object) {
        String className = "";
        if (object != null) {
            // A null object gives an empty segment, so a fragment with no activity yields only its
            // own name.
            return "/" + object.getClass().getSimpleName();
        }
        return className;
    }

    /**
     * Returns null when the merged map is empty. Otherwise each key and value is URL-encoded and
     * joined with "&", so {a=1, b="x y"} gives "a=1&b=x+y". HashMap ordering means the pair order
     * is not fixed.
     */
    public static String calPageContent(Object object) {
        String pageContent = null;
        Map<String, String> pageContentMap = calPageContentMap(object);
        if (pageContentMap == null || pageContentMap.isEmpty()) {
            return pageContent;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Entry<String, String> entry : pageContentMap.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
        } catch (UnsupportedEncodingException e) {
        }
        // This removes the trailing "&" left by the loop; it is reached only with at least one
        // entry.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Ancestors' entries are gathered first and the object's own entries are put last. A key
     * present in both therefore takes the value from the object nearest the page.
     */
    public static Map<String, String> calPageContentMap(Object object) {
        Map<String, String> contentMap = null;
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (fragment.getParentFragment() != null) {
                    contentMap = calPageContentMap(fragment.getParentFragment());
                } else {
                    contentMap = calPageContentMap(fragment.getActivity());
                }
            }
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment2 = (android.support.v4.app.Fragment) object;
            if (fragment2.getParentFragment() != null) {
                contentMap = calPageContentMap(fragment2.getParentFragment());
            } else {
                contentMap = calPageContentMap(fragment2.getActivity());
            }
        } else {
            contentMap = new HashMap();
        }
        // Platform fragments have no parent lookup below API 17
        if (contentMap == null) {
            contentMap = new HashMap();
        }
        // A HashMap is always created in this method, so putAll never receives null here.
        contentMap.putAll(doCalPageContentMap(object));
        return contentMap;
    }

    /**
     * For an activity, both the intent's URI query and its extras are read; fragments supply only
     * their arguments. Other objects give an empty map.
     */
    private static Map<String, String> doCalPageContentMap(Object object) {
        Map<String, String> curMap = new HashMap();
        Bundle bundle = null;
        Uri uri = null;
        if (object instanceof Fragment) {
            bundle = ((Fragment) object).getArguments();
        } else if (object instanceof android.support.v4.app.Fragment) {
            bundle = ((android.support.v4.app.Fragment) object).getArguments();
        } else if (object instanceof Activity) {
            uri = ((Activity) object).getIntent().getData();
            bundle = ((Activity) object).getIntent().getExtras();
        }
        String key;
        String value;
        if (!(uri == null || TextUtils.isEmpty(uri.getEncodedQuery()))) {
            try {
                for (String pair : uri.getEncodedQuery().split("&")) {
                    int idx = pair.indexOf("=");
                    // A pair without "=" is kept whole as the key with an empty value. A pair
                    // starting with "=", such as "=x", has idx 0, so the whole text "=x" becomes
                    // the key and the value is empty.
                    key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                    // "a=" gives an empty value, and "a=1%202" gives value "1 2" after decoding.
                    value = (idx <= 0 || pair.length() <= idx + 1) ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                    curMap.put(key, value);
                }
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        // Bundle entries are added after the URI pairs, so an extra with the same key replaces the
        // query value.
        if (bundle != null) {
            for (String key2 : bundle.keySet()) {
                Object obj = bundle.get(key2);
                if ((obj instanceof Number) || (obj instanceof Boolean)) {
                    curMap.put(key2, obj.toString());
                } else if (obj instanceof String) {
                    value = (String) obj;
                    // Only strings shorter than 20 characters are kept; longer strings, along with
                    // values that are not strings, numbers or booleans, are dropped.
                    if (value.length() < 20) {
                        curMap.put(key2, value);
                    }
                }
            }
        }
        return curMap;
    }
}
