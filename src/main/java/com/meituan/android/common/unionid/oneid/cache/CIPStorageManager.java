/*
 * Passes the context, the fixed name oneid_shared_oneid and 1 to m.a, and returns what s.a gives
 * for that result.
 */
package com.meituan.android.common.unionid.oneid.cache;

import android.content.Context;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.s;
import com.meituan.android.paladin.b;

public class CIPStorageManager {

  static {
    b.a("f2d6bb55c454ebfad94fc7b751392871");
  }

  public static s getApdater(Context context){
    return s.a(m.a(context, "oneid_shared_oneid", 1));
  }

}
