/*
 * Forwards the given MApiService to MapiModule's static setter and does no checks of its own.
 */
package com.dianping.picassocommonmodules;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.commonbridge.MapiModule;
import com.meituan.android.paladin.b;

public class PicassoCommonModules {

    static {
        b.a("782226bf9f9d5250101740f98f0f679f");
    }

    /**
     * 设置 MApiService
     */
    public static void setMapiService(MApiService service) {
        MapiModule.setMapiService(service);
    }
}
