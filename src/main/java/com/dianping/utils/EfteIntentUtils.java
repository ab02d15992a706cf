/*
 * Starts screens from URL strings. startActivity opens web addresses through the Efte web activity
 * scheme, passing the address as the "url" extra, and uses any other string directly as the intent
 * data. startEfteActivity opens that same scheme with unit, path and optional query extras.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dputils.DSLog;
import com.dianping.efte.EfteCore;

public class EfteIntentUtils {

	public static void startActivity(Context context,String mUrl){
		try{
			// A null or empty URL does nothing. Any exception, such as no activity handling the
			// URI, is logged rather than thrown.
			if(!TextUtils.isEmpty(mUrl)){
				Intent intent = new Intent();  
				if(mUrl.startsWith("http://") || mUrl.startsWith("https://")){
					intent.setData(Uri.parse(EfteCore.getInstance().efteWebActivityUrlSchema()));
					intent.putExtra("url", mUrl);
				}else{
					intent.setData(Uri.parse(mUrl));
				}
				context.startActivity(intent);
			}
		}catch (Exception e) {
			DSLog.e(e.toString());
		}
	}
	
	public static void startEfteActivity(Context context,String unit,String path,String query){
		
		// This method has no try block, so a failure to start the activity reaches the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EfteCore.getInstance().efteWebActivityUrlSchema()));
		intent.putExtra("unit", unit);
		intent.putExtra("path", path);
		// An empty or null query is left out of the intent.
		if(!TextUtils.isEmpty(query))
			intent.putExtra("query", query);
		context.startActivity(intent);
		
	}
}
