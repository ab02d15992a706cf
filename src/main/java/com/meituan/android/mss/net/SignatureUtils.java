/*
 * Builds the text that AuthInterceptor signs. The method, Content-MD5, content type and date each
 * go on their own line, followed by the canonicalized x-amz- headers and then the canonicalized
 * resource. Headers are lowercased, merged and sorted. The resource is the URL path plus only
 * those query parameters named in allowedSubresources. The exact character layout matters, since
 * any change alters every signature.
 */
package com.meituan.android.mss.net;

import android.net.Uri;

import com.dianping.utils.CollectionUtils;
import com.meituan.android.mss.utils.LogUtils2;
import com.meituan.android.mss.utils.StringUtils2;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Header;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignatureUtils {

    // Query parameters that take part in the canonicalized resource
    private static List<String> allowedSubresources = new ArrayList<>();

    static {
        b.a("e7c98de815c03056dfa866546af634c2");

        // Only names in this list survive into the canonicalized resource, matched exactly and
        // case-sensitively by List.contains.
        allowedSubresources.add("acl");
        allowedSubresources.add("uploads");
        allowedSubresources.add("location");
        allowedSubresources.add("cors");
        allowedSubresources.add("logging");
        allowedSubresources.add("website");
        allowedSubresources.add("lifecycle");
        allowedSubresources.add("delete");

        // Multipart query parameters; they come from @Query in uploadPart and the other multipart
        // calls, so they are signed.
        allowedSubresources.add("uploadId");
        allowedSubresources.add("partNumber");

        // object 的override 参数
        allowedSubresources.add("response-content-type");
        allowedSubresources.add("response-content-language");
        allowedSubresources.add("response-expires");
        allowedSubresources.add("response-cache-control");
        allowedSubresources.add("response-content-disposition");
        allowedSubresources.add("response-content-encoding");

        allowedSubresources.add("domain");
        allowedSubresources.add("notification");
        allowedSubresources.add("policy");
        allowedSubresources.add("requestPayment");
        allowedSubresources.add("torrent");
        allowedSubresources.add("versionId");
        allowedSubresources.add("versioning");
        allowedSubresources.add("versions");

        allowedSubresources.add("security-token");
    }

    public static String buildStringToSign(String method,
                                           String contentMd5,
                                           String contentType,
                                           String date,
                                           String url,
                                           List<Header> headers) {
        String stringToSign = method + "\n"
                + contentMd5 + "\n"
                + contentType + "\n"
                + date + "\n"
                + buildCanonicalizedAmzHeaders(headers)
                + buildCanonicalizedResource(url);

        return stringToSign;
    }

    private static String buildCanonicalizedAmzHeaders(List<Header> headers) {
        // No headers means no x-amz- lines, so the date's newline sits directly before the
        // resource.
        if (CollectionUtils.isEmpty(headers)) {
            return "";
        }

        // The TreeMap sorts the lowercased names with plain String compareTo, so X-Amz-Meta-B and
        // x-amz-acl come out as x-amz-acl, then x-amz-meta-b.
        Map<String, String> amzHeaderMap = new TreeMap(new HeaderKeyComparator());
        for (Header header : headers) {
            String lowerCaseHeaderKey = header.getName().toLowerCase();
            if (lowerCaseHeaderKey.startsWith("x-amz-")) {
                String headerValue = header.getValue();
                // A repeated name joins its values with a comma in arrival order: x-amz-meta-a: 1
                // and X-Amz-Meta-A: 2 give x-amz-meta-a:1,2. Values are not trimmed.
                if (amzHeaderMap.containsKey(lowerCaseHeaderKey)) {
                    headerValue = amzHeaderMap.get(lowerCaseHeaderKey) + "," + headerValue;
                    amzHeaderMap.put(lowerCaseHeaderKey, headerValue);
                } else {
                    amzHeaderMap.put(lowerCaseHeaderKey, headerValue);
                }
            }
        }
        StringBuilder canonicalizedAmzHeadersSb = new StringBuilder();
        Set<String> amzHeaderKeys = amzHeaderMap.keySet();
        for (String key : amzHeaderKeys) {
            String value = amzHeaderMap.get(key);
            canonicalizedAmzHeadersSb.append(key);
            canonicalizedAmzHeadersSb.append(":");
            canonicalizedAmzHeadersSb.append(value);
            canonicalizedAmzHeadersSb.append("\n");
        }
        String canonicalizedAmzHeaders = canonicalizedAmzHeadersSb.toString();
        // Empty when no header had the x-amz- prefix.
        if (StringUtils2.isEmpty(canonicalizedAmzHeaders)) {
            return "";
        }
        LogUtils2.log("mss_android", "CanonicalizedAmzHeaders = " + canonicalizedAmzHeaders);
        return canonicalizedAmzHeaders;
    }

    private static String buildCanonicalizedResource(String url) {
        if (StringUtils2.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        // Names come in order of first appearance in the query and are not sorted here, so the
        // signed order follows the URL.
        Set<String> queryParameters = uri.getQueryParameterNames();
        StringBuilder canonicalizedResourceSb = new StringBuilder();
        for (String name : queryParameters) {
            if (allowedSubresources.contains(name)) {
                canonicalizedResourceSb.append(name);

                String value = uri.getQueryParameter(name);
                // A parameter with no value, such as ?uploads, is written as the bare name.
                if (!StringUtils2.isEmpty(value)) {
                    canonicalizedResourceSb.append("=");
                    canonicalizedResourceSb.append(value);
                }
                canonicalizedResourceSb.append("&");
            }
        }
        String canonicalizedResource = canonicalizedResourceSb.toString();
        // Removes the separator left after the last name or name=value pair.
        if (canonicalizedResource.endsWith("&")) {
            canonicalizedResource = canonicalizedResource.substring(0, canonicalizedResource.length() - 1);
        }

        String path;
        if (StringUtils2.isEmpty(uri.getPath())) {
            path = "/";
        } else {
            path = uri.getPath();
        }

        if (!StringUtils2.isEmpty(canonicalizedResource)) {
            canonicalizedResource = path + "?" + canonicalizedResource;
        } else {
            canonicalizedResource = path;
        }
        LogUtils2.log("mss_android", "CanonicalizedResource = " + canonicalizedResource);
        return canonicalizedResource;
    }

    /**
     * A raw Comparator; only String keys are put into the map, so the casts hold.
     */
    static class HeaderKeyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((String) o1, (String) o2);
        }

        public int compareKeys(String key1, String key2) {
            return key1.compareTo(key2);
        }

    }
}
