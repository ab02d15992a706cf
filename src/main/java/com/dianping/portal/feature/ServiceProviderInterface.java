/*
 * Provides a URL rewriter, appendUrlParms, which returns the new string, and an MApiService
 * instance.
 */
package com.dianping.portal.feature;

import com.dianping.dataservice.mapi.MApiService;

public interface ServiceProviderInterface {

    public String appendUrlParms(String url);

    public MApiService mapiService();
}
