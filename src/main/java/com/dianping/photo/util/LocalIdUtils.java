/*
 * Recognises local media ids written as URIs with the knb-media scheme and extracts the real
 * address carried in their url query parameter.
 */
package com.dianping.photo.util;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class LocalIdUtils {
    public static final String SCHEMA = "knb-media";
    public static final String URL = "url";

    static {
        b.a("cd860d053fbe150dc21fbb31bfd18e95");
    }

    public static boolean isValid(String localIdUrl){
        try{
            Uri uri = Uri.parse(localIdUrl);
            return isValid(uri);
        } catch (Throwable e){
            // unparsable input is treated as invalid
        }
        return false;
    }

    /**
     * The scheme comparison is exact and case-sensitive, and a URI with no scheme never matches.
     */
    public static boolean isValid(Uri uri){
        return TextUtils.equals(uri.getScheme(), SCHEMA);
    }

    public static String getAbsolutelyUrl(String localId){
        if(isValid(localId)){
            Uri uri = Uri.parse(localId);
            if (!uri.isHierarchical()){
                return null;
            }
            String url = uri.getQueryParameter(URL);
            if(!TextUtils.isEmpty(url)){
                return url;
            }
        }
        return null;
    }
}
