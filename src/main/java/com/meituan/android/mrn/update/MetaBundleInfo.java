/*
 * Immutable record of a bundle's name and version that, when built, looks up the bundle's zip0 MD5
 * in the shared Zip0Md5Store; bundleVersion simply mirrors version.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Keep;

import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;

@Keep
public class MetaBundleInfo {

  public final String bundleName;
  public final String version;
  public final String zip0Md5;
  public final String bundleVersion;

  static {
    b.a("55540f80083be568fc1fe028870b7dd9");
  }

  public MetaBundleInfo(String bundleName, String version) {
    this.bundleName = bundleName;
    this.version = version;
    this.bundleVersion = version;

    String zip0Md5 = null;
    // A failed lookup is logged and swallowed, so the zip0Md5 field stays null and the lookup's
    // exception does not escape the constructor.
    try {
      zip0Md5 = Zip0Md5Store.INSTANCE.getZip0Md5(bundleName, version);
    } catch (Exception e) {
      MRNLogan.babel("mrn_bundle_getZip0Md5_report_error", e);
    }
    this.zip0Md5 = zip0Md5;
  }
}
