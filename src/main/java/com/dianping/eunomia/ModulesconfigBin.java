/*
 * Describes a GET request for module configuration whose response is decoded with
 * ModulesConfig.DECODER; the constructor sets the protocol, failover and signing flags, and
 * buildUrl adds the optional version to the fixed endpoint.
 */
package com.dianping.eunomia;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.meituan.android.paladin.b;

public final class ModulesconfigBin extends BaseGetRequestBin {
  public String version;
  
  private final String apiUrl = "http://m.api.dianping.com/framework/modulesconfig.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  static {
        b.a("7c3fae5b3418cc47fc43701d20505412");
    }

  public ModulesconfigBin() {
        protocolType = 1;
        this.decoder = ModulesConfig.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

  

  protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // With version null the URL has no query string, while version "3" yields the endpoint
        // followed by ?version=3.
        if (version != null) {
          builder.appendQueryParameter("version", version);
        }
        return builder.toString();
    }


}
