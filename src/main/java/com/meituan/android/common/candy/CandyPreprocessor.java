/*
 * Builds a signed request URI from the stored request details. getRequestUri copies the original
 * URI and appends the __sk parameters: client key, timestamp in seconds, MD5 of the user agent, a
 * random UUID, and the version when it is not 1.0. It then signs the method, a normalized base URL
 * and the parameters, and appends the result as __skcy. Parameters are parsed from the query and
 * any form body, decoded, percent-encoded, sorted and joined before the native signer sees them.
 * The client key is static state in CandyJni, fetched on first use.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.impl.client.RequestWrapper;

public class CandyPreprocessor {
    static {
        b.a("b88a755a0754ef50a78510d177f7339c");
    }

    /**
     * Uri.encode leaves these five characters unescaped. specialPercentEncode maps them
     * afterwards, so only letters, digits and -._~ stay literal.
     */
    private static final Map<Character, String> sEncodingMap = new HashMap<>();
    private static final Map<String, String> percentEncodingMap = new HashMap<>();

    static {
        sEncodingMap.put('!', "%21");
        sEncodingMap.put('\'', "%27");
        sEncodingMap.put('(', "%28");
        sEncodingMap.put(')', "%29");
        sEncodingMap.put('*', "%2A");
        percentEncodingMap.put("!", "%21");
        percentEncodingMap.put("#", "%23");
        percentEncodingMap.put("$", "%24");
        percentEncodingMap.put("&", "%26");
        percentEncodingMap.put("'", "%27");
        percentEncodingMap.put("(", "%28");
        percentEncodingMap.put(")", "%29");
        percentEncodingMap.put("*", "%2A");
        percentEncodingMap.put("+", "%2B");
        percentEncodingMap.put(",", "%2C");
        percentEncodingMap.put("/", "%2F");
        percentEncodingMap.put(":", "%3A");
        percentEncodingMap.put(";", "%3B");
        percentEncodingMap.put("=", "%3D");
        percentEncodingMap.put("?", "%3F");
        percentEncodingMap.put("@", "%40");
        percentEncodingMap.put("[", "%5B");
        percentEncodingMap.put("]", "%5D");
        percentEncodingMap.put("\n", "%0A");
        percentEncodingMap.put("\r", "%0D");
        percentEncodingMap.put("\r\n", "%0D%0A");
        percentEncodingMap.put(" ", "%20");
        percentEncodingMap.put("\"", "%22");
        percentEncodingMap.put("%", "%25");
        percentEncodingMap.put("-", "%2D");
        percentEncodingMap.put(".", "%2E");
        percentEncodingMap.put("<", "%3C");
        percentEncodingMap.put(">", "%3E");
        percentEncodingMap.put("\\", "%5C");
        percentEncodingMap.put("^", "%5E");
        percentEncodingMap.put("_", "%5F");
        percentEncodingMap.put("`", "%60");
        percentEncodingMap.put("{", "%7B");
        percentEncodingMap.put("|", "%7C");
        percentEncodingMap.put("}", "%7D");
        percentEncodingMap.put("~", "%7E");
    }

    private static final String TAG = "CandyPreprocessor ";
    private static final String TAG_TEST = "mt_test_";

    private RequestWrapper requestWrapper;
    private CandyOriginalMaterial candyOriginalMaterial;
    /**
     * The constructor replaces this default. The version decides three things: whether __skvs is
     * appended, whether scheme, user and host go into the base string, and whether __sksc is
     * signed.
     */
    private CandyVersion version = CandyVersion.Ver1_0;

    /**
     * Calls getVersion on the argument, so the material must be non-null here.
     */
    CandyPreprocessor(CandyOriginalMaterial candyOriginalMaterial) {

        this.candyOriginalMaterial = candyOriginalMaterial;
        this.version = candyOriginalMaterial.getVersion();
    }
    Header[] getHeaders(){

        if(requestWrapper==null)
            return null;
        else
            return requestWrapper.getAllHeaders();
    }

    /**
     * Throws when context, material or the original URI is null. The client key is fetched before
     * the URI is checked.
     */
    URI getRequestUri(Context context) throws Exception {
        if(context==null)
        {
            throw new Exception("CandyPreprocessor context is null");
        }

        if (null==candyOriginalMaterial) {
            throw new Exception("CandyPreprocessor CandyOriginalMaterial is null");
        }

        if (TextUtils.isEmpty(CandyJni.Client_KEY)){
            CandyJni.ClientKey(context);
        }

        if(null==candyOriginalMaterial.getOriginalUri())
        {
            throw new Exception("CandyPreprocessor finalURI is null");
        }
           Uri.Builder ub = Uri.parse(candyOriginalMaterial.getOriginalUri().toASCIIString()).buildUpon();

             ub.appendQueryParameter("__skck", CandyJni.Client_KEY);
             // The timestamp is Unix time in whole seconds.
             ub.appendQueryParameter("__skts", (System.currentTimeMillis() / 1000) + "");

           // A null user agent is hashed as an empty string, so __skua is always appended.
           if (null != candyOriginalMaterial.getUserAgent())
            ub.appendQueryParameter("__skua", md5(candyOriginalMaterial.getUserAgent()));
           else
               ub.appendQueryParameter("__skua", md5(""));
             // The nonce is a fresh random UUID on each call, so two calls on the same material
             // give different URIs and signatures.
             ub.appendQueryParameter("__skno", UUID.randomUUID().toString());

        if (version != CandyVersion.Ver1_0) {
             ub.appendQueryParameter("__skvs", version.toString());
        }

        // The signature is computed after every other __sk parameter is appended, so they are part
        // of the signed set. __skcy itself is added afterwards and is not signed.
        String signeture =  getParametersSignature(ub,context);
        if (!TextUtils.isEmpty(signeture)) {
            ub.appendQueryParameter("__skcy", signeture);
        }else {
            // An empty or null signature still appends the __skcy key, with a null value.
            ub.appendQueryParameter("__skcy", null);
        }
        return URI.create(ub.toString());

    }

    private String getParametersSignature(Uri.Builder mUriBuilder,Context context) throws Exception {

        if (null == mUriBuilder) {
            throw new Exception("CandyPreprocessor getParametersSignature builder is null");
        }
        // The base URL is computed first and must be non-empty. In practice it contains at least
        // "/".
        String normalizedURI = baseString();
        if (TextUtils.isEmpty(normalizedURI)) {
            throw new Exception("CandyPreprocessor getParametersSignature normalizedURI is null");
        }

        List<Map.Entry<String, String>> parametersForSign = new ArrayList<>();
        //add query parameters of the request URI.
        appendList(parametersForSign, mUriBuilder,false);

        //In version 1.0 the scheme is signed as the __sksc parameter.
        if (this.version == CandyVersion.Ver1_0) {
            // Under version 1.0 the scheme is signed as a pseudo-parameter. It is added to the
            // list but not to the URI.
            parametersForSign.add(new MyEntry<>("__sksc", candyOriginalMaterial.getScheme()));
        }
        //add parameters of post content.
        if (formURLEncoded()) {

            // Prefixing "/?" makes Uri parse the form body as a query string. Its fields are then
            // decoded with URLDecoder, which turns '+' into a space.
            Uri uri = Uri.parse("/?" + new String(candyOriginalMaterial.getPostContent()));
            appendList(parametersForSign, uri.buildUpon(),true);
        }
        // Encoding happens before sorting, so the order is that of the encoded strings.
        List<Map.Entry<String, String>> percentList = getPercentList(parametersForSign);
        dictionarySort(percentList);
        String normalizedParameters = getNormalizedParameters(percentList);

        String httpRequestMethod = candyOriginalMaterial.getHttpMethod();

        /**
         * signature base string like:
         *      ${httpRequestMethod} ${normalizedURI} ${normalizedParameters}{content}
         */


        String signatureBaseString = httpRequestMethod + " " + normalizedURI + " " + normalizedParameters;

        byte[] signatureData;
        // Form bodies are already among the signed parameters, so only the base string is signed.
        // Any other body, including a gzip-encoded one, is appended raw right after the parameters
        // with no separator. For example, "POST /a k=v" is followed directly by the body bytes.
        if (formURLEncoded()) {
            signatureData = signatureBaseString.getBytes();
        } else {
            //Content-Type 不是 application/x-www-form-urlencoded 时签名串中包含实际 post 的内容
            if ( candyOriginalMaterial.getPostContent() == null) {
                signatureData = signatureBaseString.getBytes();
            } else {
                byte[] signatureBaseStringBytes = signatureBaseString.getBytes();
                signatureData = new byte[signatureBaseStringBytes.length + candyOriginalMaterial.getPostContent().length];
                System.arraycopy(signatureBaseStringBytes, 0, signatureData, 0, signatureBaseStringBytes.length);
                System.arraycopy(candyOriginalMaterial.getPostContent(), 0, signatureData, signatureBaseStringBytes.length, candyOriginalMaterial.getPostContent().length);
            }
        }

        // The native signer returns null when the guard check fails or the data is empty. That
        // null leads to an empty __skcy.
        String candy_signatrue = CandyJni.getCandyDataWithKeyForJava(context,signatureData,"CandyKey");
        return candy_signatrue;
    }

    private String baseString() throws Exception{
        if (null == candyOriginalMaterial) {
            throw new Exception("CandyPreprocessor baseString candyOriginalMaterial is null");
        }

        String baseURL = "";
        //scheme://host/path;parameters?query#
        if (this.version == CandyVersion.Ver1_0) {
            if (TextUtils.isEmpty(candyOriginalMaterial.getScheme())) {
                throw new Exception("CandyPreprocessor baseString Scheme is null");
            }
            if (TextUtils.isEmpty(candyOriginalMaterial.getUser())) {
                baseURL = candyOriginalMaterial.getScheme() + "://";
            } else {
                baseURL = candyOriginalMaterial.getScheme() + "://" + candyOriginalMaterial.getUser() + ":" + candyOriginalMaterial.getPass() + "@";
            }

            if (candyOriginalMaterial.getPort() == -1 || candyOriginalMaterial.getPort() == 80) {
                baseURL += candyOriginalMaterial.getHost();
            } else {
                baseURL += candyOriginalMaterial.getHost() + ":" + candyOriginalMaterial.getPort();
            }
        }

        if (!TextUtils.isEmpty(candyOriginalMaterial.getPath())) {
            baseURL += candyOriginalMaterial.getPath();
        } else {
            baseURL += "/";
        }
        return baseURL;
    }

    private void appendOneEntry(List<Map.Entry<String, String>> paraList, Map.Entry<String, String> oneP) {

        // Entries whose key is null or empty are dropped. Empty values are kept.
        if (TextUtils.isEmpty(oneP.getKey())) {
            return;
        }
        paraList.add(oneP);
    }

    /**
     * With formDecode true, pairs are decoded with URLDecoder, where '+' becomes a space.
     * Otherwise Uri.decode is used, which keeps '+'. An UnsupportedEncodingException logs and
     * stops, keeping the entries already added. A malformed % escape makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    private void appendList(List<Map.Entry<String, String>> paraList, Uri.Builder mUriBuilder,boolean formDecode) {

        if (null == paraList) {
            return;
        }

        if (null == mUriBuilder) {
            return;
        }
        if(null==mUriBuilder.build())
        {
            return;
        }
        // The raw encoded query is split on '&' and '=' before decoding. An escaped %26 or %3D
        // inside a value therefore does not split the pair.
        String query = mUriBuilder.build().getEncodedQuery();
        List<Map.Entry<String, String>> formParams = new ArrayList<>();
        appendList(formParams, query);
        for (Map.Entry<String, String> entry : formParams) {
            String keyDecode = entry.getKey();
            String valueDecode = entry.getValue();

            if (formDecode) {
                try {

                    keyDecode = URLDecoder.decode(entry.getKey(), "utf-8");
                   valueDecode = URLDecoder.decode(entry.getValue(), "utf-8");

                } catch (UnsupportedEncodingException e) {

                    DFPLog.error(e);
                    return;
                }
            }else {
                keyDecode = Uri.decode(entry.getKey());
                valueDecode = Uri.decode(entry.getValue());
            }

            appendOneEntry(paraList,new MyEntry<>(keyDecode,valueDecode));
        }
    }

    private void appendList(List<Map.Entry<String, String>> paraList,String query) {

        if (null == paraList) {
            return;
        }

        if (TextUtils.isEmpty(query)) {
            return;
        }

        // For example, "a=1&b&c=x=y" gives (a,1), (b,"") and (c,"x=y"). The split limit of 2 keeps
        // later '=' signs in the value. An empty piece such as in "a&&b" gives an empty key, which
        // appendOneEntry drops.
        String[] params = query.split("&");

        for (String p : params) {
            String[] keyValue = p.split("=", 2); // [k, vs] [k,v]
            if (keyValue.length >= 1) {
                Map.Entry<String, String> newP = null;
                if (keyValue.length == 1) {
                    newP = new MyEntry<>(keyValue[0], "");
                } else {
                    newP = new MyEntry<>(keyValue[0], keyValue[1]);
                }
                appendOneEntry(paraList,newP);
            }
        }
    }

    private String doPercentEncode(String str) {

        String keyEncode;
        // Letters, digits and -._~ stay literal and other characters are UTF-8 percent-encoded.
        // For example, "a b!" becomes "a%20b!" here and "a%20b%21" after specialPercentEncode.
        keyEncode = Uri.encode(str, "-._~");

        return     specialPercentEncode(keyEncode);
    }

    private String specialPercentEncode(String input) {
        if (null == input) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = input.toCharArray();
        for (char c : chars) {
            // Each character is looked up in sEncodingMap. Characters not in the map are copied
            // unchanged.
            String r = sEncodingMap.get(c);
            if (r == null) {
                r = c+"";
            }
            sb.append(r);
        }
        return sb.toString();
    }

    private List<Map.Entry<String, String>> getPercentList(List<Map.Entry<String, String>> parametersForSign) {
        List<Map.Entry<String, String>> percentEncodeParameters  = new ArrayList<>();
        for (Map.Entry<String, String> p : parametersForSign
                ) {
            // Keys and values are encoded separately, so the '=' and '&' added later by
            // getNormalizedParameters stay literal.
            percentEncodeParameters.add(new MyEntry<>(doPercentEncode(p.getKey()), doPercentEncode(p.getValue())));
        }

        return percentEncodeParameters;
    }

    private String getNormalizedParameters(List<Map.Entry<String, String>> percentEncodeParaList) {
        String normalizedParameters = "";
        for (Map.Entry<String, String> map : percentEncodeParaList
                ) {
            // Joins the pairs as key=value&. The trailing '&' is removed below, and an empty list
            // gives "".
            normalizedParameters += map.getKey() + '=' + map.getValue() + '&';
        }

        if (normalizedParameters.endsWith("&"))
            normalizedParameters = normalizedParameters.subSequence(0, normalizedParameters.length() - 1).toString();

        return normalizedParameters;
    }

    private boolean isGzipContentEncoding() {
        boolean isGzip = false;
        Map<String, String> headers = candyOriginalMaterial.getOriginalHeaders();
        if (headers == null)
            return isGzip;

        // The header name is matched case-insensitively. A value containing "gzip" anywhere
        // counts, so "x-gzip" matches too.
        for (Map.Entry<String, String> map : headers.entrySet()
                ) {
            if (map.getKey().equalsIgnoreCase("content-encoding")) {
                if (map.getValue().toLowerCase(Locale.getDefault()).contains("gzip")) {
                    isGzip = true;
                    break;
                }
            }
        }

        return isGzip;
    }

    private boolean formURLEncoded() {
        // A gzip body is never treated as form data, even with a form content type, so its raw
        // bytes are signed instead.
        if(isGzipContentEncoding())
            return false;

        String contentType = candyOriginalMaterial.getContentType();
        // Uses contains, so "application/x-www-form-urlencoded; charset=UTF-8" also matches.
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            return true;
        } else {
            return false;
        }
    }

    private void dictionarySort(List<Map.Entry<String, String>> list) {
        // Collections.sort is stable, so sorting by value and then by key orders by key with ties
        // ordered by value. For example, (b,2),(a,9),(b,1) becomes (a,9),(b,1),(b,2). Both
        // comparisons are String.compareTo, which compares UTF-16 code units.
        Collections.sort(list, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
        Collections.sort(list, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));
    }

    private String md5(String source) {

        if (source != null) {
            try {
                // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
                MessageDigest md = MessageDigest.getInstance("MD5");

                // 计算后获得字节数组
                byte[] bytes = source.getBytes();
                md.update(bytes);

                // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
                String result = new BigInteger(1, md.digest()).toString(16);
                // BigInteger drops leading zero digits, so the hex string is left-padded to 32
                // characters. For example, a digest whose first byte is 0x0f would print 31 digits
                // without the padding.
                while (result.length() < 32) {
                    result = "0" + result;
                }
                return result;
            } catch (Exception e) {
                DFPLog.error(e);
                // A digest failure gives "", and a null source gives null.
                return "";
            }
        } else {
            return source;
        }
    }


    /**
     * Holds one key/value pair so parameters can live in a list, where duplicate keys stay
     * separate entries, unlike in a Map.
     */
    private class MyEntry<K, V> implements Map.Entry<K , V> {

        private final K key;
        private V value;

        MyEntry(K key, V value) {

            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {

            return this.value;
        }

        @Override
        public V setValue(V object) {
            V oldValue = this.value;
            this.value = object;
            return oldValue;
        }
    }


}
