/*
 * Starts the MRN runtime for the app and then loads its downgrade settings. The launcher is built
 * from the MerAppProvider singleton, a new MerCityControl and the app's MApi service before launch
 * is called. The downgrade config is initialized before it is asked for configs, and it gets the
 * city ID and channel through callbacks.
 */
package com.dianping.jla.shield.mrn;

import android.app.Application;

import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.downgrade.MRNDownGradeConfig;
import com.meituan.android.mrn.engine.MTReactLauncher;

public class MRNInit {


    public static void init(Application application) {
        // The cast needs a DPApplication, so passing any other Application subclass throws
        // ClassCastException here.
        DPApplication dpApplication = (DPApplication) application;
        MApiService mApiService = dpApplication.mapiService();
        MTReactLauncher.createMRNLauncher(application)
                .setAppProvider(MerAppProvider.instance())
                .setCityControl(new MerCityControl())
                .setMApiService(mApiService)
                .launch();
        MRNDownGradeConfig.init(application);
        MRNDownGradeConfig.obtainConfig(application.getApplicationContext(), new MRNDownGradeConfig.ConfigsParms() {

            @Override
            public String obtainCityId() {
                // Read on each call, so it returns the current location city ID as a decimal
                // string.
                return String.valueOf(CityProvider.instance(application.getApplicationContext()).getLocationCityID());
            }

            @Override
            public String obtainChannel() {
                // The channel is fixed in code and does not come from MerAppProvider.getChannel.
                return "release";
            }
        });

    }
}
