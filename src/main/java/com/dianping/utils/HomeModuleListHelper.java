/*
 * Stores the home page module list for each shop account in the app's private SharedPreferences
 * file, which is named after the package. The key joins a fixed prefix to the current
 * shopAccountId, so each account keeps its own list. save joins the array with commas, load splits
 * it back, and clear removes the key.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.meituan.android.paladin.b;

public class HomeModuleListHelper {
	static {
		b.a("f709604840c4ffe2239bdd6f783e77d8");
		
	}

	private static HomeModuleListHelper _instance;

	public static HomeModuleListHelper getIntance() {
		if (_instance == null) {
			synchronized (AccountHisHelper.class) {
				if (_instance == null) {
					_instance = new HomeModuleListHelper();
				}
			}
		}
		return _instance;
	}

	public String[] loadHomeModuleList(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String moduleList = sp.getString(
				"history_homemodule_" + DPApplication.instance().accountService().shopAccountId(), "");
		// An absent or empty value returns null, not an empty array, so callers must check for
		// null.
		if (!TextUtils.isEmpty(moduleList)) {
			String[] mList = CollectionUtils.toArr(moduleList, ",");
			return mList;
		} else {
			return null;
		}
	}

	public void saveHomeModuleList(Context context, String[] moduleArr) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("history_homemodule_" + DPApplication.instance().accountService().shopAccountId(),
				CollectionUtils.toStr(moduleArr, ","));
		// apply writes to disk asynchronously, but a load made right after already sees the new
		// value in memory.
		editor.apply();
	}

	public void clearHomeModuleList(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove("history_homemodule_" + DPApplication.instance().accountService().shopAccountId());
		editor.apply();
	}
}
