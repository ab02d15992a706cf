/*
 * Holds one lazily created, process-wide set of pluggable collaborators: app provider, update
 * provider, raw-call and converter factories, geo service, API service, package builder and
 * request interceptor. Callers register implementations through the setters and read them back
 * through the getters. Helpers such as RawCallProvider and UpdateProvider look here first and use
 * their own defaults when a getter returns null. Only the converter factory gets a built-in
 * default from this class itself.
 */
package com.meituan.android.mrn.config;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class MRNStrategyManager {
    /**
     * Volatile so the double-checked locking in sharedInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MRNStrategyManager sInstance;
    private IAppProvider mAppProvider;
    private IMRNUpdateProvider mUpdateProvider;
    private RawCall.Factory mCallFactory;
    private Converter.Factory mConverterFactory;
    private GeoService cityControl;
    private MApiService mApiService;
    private IMRNPackageBuilder packageBuilder;
    private MRNRequestInterceptor requestInterceptor;

    static {
        PaladinResources.register("e3d8601799121cecc0a691041b61749e");
    }

    /**
     * Private so that sharedInstance is the only way to obtain an instance.
     */
    private MRNStrategyManager() {
    }


    /**
     * The unsynchronized first check keeps the common path lock-free, and the second check inside
     * the lock stops two racing threads from each creating an instance.
     */
    public static final MRNStrategyManager sharedInstance() {
        if (sInstance == null) {
            synchronized (MRNStrategyManager.class) {
                if (sInstance == null) {
                    sInstance = new MRNStrategyManager();
                }
            }
        }
        return sInstance;
    }

    public void setAppProvider(IAppProvider appProvider) {
        this.mAppProvider = appProvider;
    }

    public IAppProvider getAppProvider() {
        return mAppProvider;
    }

    public void setUpdateProvider(IMRNUpdateProvider provider) {
        this.mUpdateProvider = provider;
    }

    public IMRNUpdateProvider getUpdateProvider() {
        return this.mUpdateProvider;
    }

    public void setCallFactory(RawCall.Factory factory) {
        this.mCallFactory = factory;
    }

    public RawCall.Factory getCallFactory() {
        return mCallFactory;
    }

    public void setConverterFactory(Converter.Factory factory) {
        this.mConverterFactory = factory;
    }

    public Converter.Factory getConverterFactory() {
        // On the first call with nothing set, the shared ConverterFactory instance is cached here;
        // a later setConverterFactory replaces it, and setting null brings the default back on the
        // next call.
        if (mConverterFactory == null)
            mConverterFactory = ConverterFactory.getInstance();
        return mConverterFactory;
    }

    public void setCityControl(GeoService cityControl) {
        this.cityControl = cityControl;
    }

    public GeoService getCityControl() {
        return cityControl;
    }

    public void setMApiService(MApiService mApiService) {
        this.mApiService = mApiService;
    }

    public MApiService getMApiService() {
        return mApiService;
    }

    public void setPackageBuilder(IMRNPackageBuilder packageBuilder) {
        this.packageBuilder = packageBuilder;
    }

    public IMRNPackageBuilder getPackageBuilder() {
        return packageBuilder;
    }

    public void setRequestInterceptor(MRNRequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public MRNRequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }
}
