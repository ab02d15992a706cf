package com.dianping.picasso.preload;

import com.dianping.dataservice.mapi.MApiService;

/**
 * What the host hands the preloader: the mapi service its update checks go through.
 */
public interface IPicassoPreloadConfig {
    MApiService getMApiService();
}
