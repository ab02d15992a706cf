/*
 * Stores and reads analytics data on a View through keyed tags: a table of bids by type, a user
 * info object and a page key. Each getter returns null when its tag is absent or holds another
 * type. The setters ignore null user info and empty page keys, so they never clear an existing
 * tag.
 */
package com.dianping.diting.util;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dianping.diting.DTUserInfo;
import com.dianping.judas.R;

public class ViewTagUtil {

    public static void setViewBid(View v, String bid, int type){
        SparseArray bidArray = null;
        // An existing SparseArray is reused so bids for different types coexist; a tag of any
        // other type is replaced. Example: setting type 2 and then type 1 leaves both entries.
        if(v.getTag(R.id.dtanalytic_tag_bid) instanceof SparseArray){
            bidArray = (SparseArray)v.getTag(R.id.dtanalytic_tag_bid);
        }else{
            bidArray = new SparseArray();
        }
        bidArray.put(type, bid);
        // Set even when the array was reused, which also stores a newly created array.
        v.setTag(R.id.dtanalytic_tag_bid, bidArray);
    }

    public static String getViewBid(View v, int type){
        String bid = null;
        if(v.getTag(R.id.dtanalytic_tag_bid) instanceof SparseArray){
            SparseArray bidArray = (SparseArray)v.getTag(R.id.dtanalytic_tag_bid);
            // A type that was never set returns null.
            bid = (String) bidArray.get(type);
        }
        return bid;
    }

    public static void setViewUserInfo(View v, DTUserInfo dtUserInfo){
        if(dtUserInfo != null){
            v.setTag(R.id.dtanalytic_tag_userinfo, dtUserInfo);
        }
    }

    public static DTUserInfo getViewUserInfo(View v){
        DTUserInfo dtUserInfo = null;
        if(v.getTag(R.id.dtanalytic_tag_userinfo) instanceof DTUserInfo){
            dtUserInfo = (DTUserInfo) v.getTag(R.id.dtanalytic_tag_userinfo);
        }
        return dtUserInfo;
    }

    public static void setViewPageKey(View v, String pageKey){
        if(!TextUtils.isEmpty(pageKey)){
            v.setTag(R.id.dtanalytic_tag_pagekey, pageKey);
        }
    }

    public static String getViewPageKey(View v){
        String pageKey = null;
        if(v.getTag(R.id.dtanalytic_tag_pagekey) instanceof String){
            pageKey = (String)v.getTag(R.id.dtanalytic_tag_pagekey);
        }
        return pageKey;
    }
}
