/*
 * Describes one offline-cache rule read from JSON: a URL regex, an optional exact file path, MIME
 * type, extra headers, a noQuery flag, a scope and a content hash. match decides whether a request
 * URL falls under the rule. It first strips the query and fragment when noQuery is set, then tries
 * the scheme-less file comparison, and finally tries the lazily compiled regex. isValid checks a
 * stored cache entry against the rule's hash. Builder fills in headers, noQuery and file on a
 * fresh instance.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public final class ServiceConfig {
    @Expose
    @SerializedName("url")
    String urlRegular;

    @Expose
    @SerializedName("mime")
    String mime;

    @Expose
    @SerializedName("headers")
    Map<String, String> headers = new HashMap<>();

    @Expose
    @SerializedName("noQuery")
    boolean noQuery;

    @Expose
    String scope;

    @Expose
    @SerializedName("hash")
    String hash;

    @Expose
    @SerializedName("file")
    String file;

    /**
     * Compiled form of urlRegular, built on the first getPattern call and reused afterwards.
     */
    private Pattern mPattern;

    static {
        b.a("90c1256a76ac095cd7900ac04468c20d");
    }

    ServiceConfig() {}

    public String getUrlRegular() {
        return urlRegular;
    }

    public String getMime() {
        return mime;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isNoQuery() {
        return noQuery;
    }

    /**
     * While urlRegular is empty this returns null and nothing is cached, so every later call
     * checks again.
     */
    private Pattern getPattern() {
        if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
            mPattern = Pattern.compile(urlRegular);
        }
        return mPattern;
    }

    /**
     * An empty hash accepts any cached entry. Otherwise the check is case-insensitive, so "AB12"
     * matches "ab12", and a null stored hash fails.
     */
    boolean isValid(CacheInfo cacheInfo) {
        if (!TextUtils.isEmpty(hash)) {
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: hash check " + hash.equalsIgnoreCase(cacheInfo.hash) + "\ninfo: " + cacheInfo.toString() + "\nrule: " + this.toString());
            }
            return hash.equalsIgnoreCase(cacheInfo.hash);
        }
        return true;
    }

    /**
     * Stripping happens before both checks, so with noQuery the file and regex comparisons both
     * see a URL without query or fragment. The regex uses find, so a pattern such as "\.js$" only
     * has to occur somewhere in the URL. Any exception, including a PatternSyntaxException from a
     * bad regex, yields false.
     */
    boolean match(String url) {
        try {
            if (noQuery) {
                url = UriUtil.clearQueryAndFragment(url);
            }

            if (!TextUtils.isEmpty(file)) {
                String noSchemeUri = UriUtil.clearScheme(url);
                if (file.equalsIgnoreCase(noSchemeUri)) {
                    return true;
                }
            }

            Pattern pattern = getPattern();
            if (pattern == null) {
                return false;
            } else {
                return pattern.matcher(url).find();
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e("knb_sw", null, e);
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    /**
     * Every setter mutates the single target, and build returns that same instance, so builder
     * calls made after build still change the returned config.
     */
    public static final class Builder {
        private final ServiceConfig mTarget;

        public Builder() {
            mTarget = new ServiceConfig();
        }

        /**
         * Entries are added to the existing map, and later keys overwrite earlier ones; a null map
         * is ignored.
         */
        public Builder headers(Map<String, String> src) {
            if (src != null) {
                this.mTarget.headers.putAll(src);
            }
            return this;
        }

        public Builder noQuery(boolean noQuery) {
            this.mTarget.noQuery = noQuery;
            return this;
        }

        public Builder file(String file) {
            this.mTarget.file = file;
            return this;
        }

        public ServiceConfig build() {
            return this.mTarget;
        }
    }
}
