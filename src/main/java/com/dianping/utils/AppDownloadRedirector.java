/*
 * Opens a fixed download web page through an ACTION_VIEW intent when the given scheme matches an
 * entry in appSchemes; a null scheme or a non-Activity context does nothing.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class AppDownloadRedirector {

  static {
    com.meituan.android.paladin.b.a("70c3d3b8b001657609f7607f151b0d75");
  }

  public static List<String> appSchemes = Arrays.asList(
          "bizmeituan", "dpmt"
  );

  public void openDownloadPage(String scheme, Context context) {
    if (scheme != null) {
      for (String appScheme : appSchemes) {
        // Matching ignores case, so "DPMT" matches "dpmt".
        if(appScheme.equalsIgnoreCase(scheme)){
          if (context instanceof Activity) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://download.example/mobile/download/merchant/android/app")));
          }
        }
      }
    }
  }
}
