package com.dianping.init.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNMapiServiceProvider;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.downgrade.MRNDownGrade;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.hotel.android.compat.geo.GeoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * MerMRNInit, the MRN task of the older init framework (no start list of this app names it; its
 * MRNInit is what the dev loader screen runs): MRN gets the app's identity, city, mapi service and
 * environment.
 */
@RunWith(RobolectricTestRunner.class)
public class MerMRNInitTest {

    private MerApplication app;
    private MRNStrategyManager strategy;
    private IAppProvider savedAppProvider;
    private GeoService savedCityControl;
    private MApiService savedMApiService;
    private int savedFlags;
    private Object savedHornContext;
    private static final Class<?>[] SINGLETONS = {MRNLauncher.class, MRNBundleManager.class, MRNUpdater.class};
    private final Object[] savedSingletons = new Object[SINGLETONS.length];

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        strategy = MRNStrategyManager.sharedInstance();
        // the app's start gave MRN its providers: put them back after
        savedAppProvider = strategy.getAppProvider();
        savedCityControl = strategy.getCityControl();
        savedMApiService = strategy.getMApiService();
        savedFlags = app.getApplicationInfo().flags;
        savedHornContext = hornContext().get(null);
        // MRN started by an earlier test (another app) would be kept: start from none
        for (int i = 0; i < SINGLETONS.length; i++) {
            savedSingletons[i] = instance(SINGLETONS[i]).get(null);
            instance(SINGLETONS[i]).set(null, null);
        }
    }

    private static Field instance(Class<?> singleton) throws NoSuchFieldException {
        Field field = singleton.getDeclaredField("sInstance");
        field.setAccessible(true);
        return field;
    }

    /** The downgrade config sets the Horn stand-in up with this test's app: put back after. */
    private static Field hornContext() throws NoSuchFieldException {
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    @After
    public void tearDown() throws Exception {
        app.getApplicationInfo().flags = savedFlags;
        strategy.setAppProvider(savedAppProvider);
        strategy.setCityControl(savedCityControl);
        strategy.setMApiService(savedMApiService);
        Environments.DEBUG = false;
        Environments.APP_DEBUG = false;
        Environments.APP_ONLINE = true;
        for (int i = 0; i < SINGLETONS.length; i++) {
            instance(SINGLETONS[i]).set(null, savedSingletons[i]);
        }
        hornContext().set(null, savedHornContext);
    }

    @Test
    public void initHandsTheAppToMrn() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        new MerMRNInit(app).init();

        assertTrue(MRNLauncher.isCreateInit());
        assertEquals("dpmerchant_android", AppProvider.instance().getAppName());
        assertEquals("dpmer://", AppProvider.instance().getPrefix());
        assertEquals(1L, CityProvider.instance(app).getLocationCityID());
        assertSame(app.mapiService(), MRNMapiServiceProvider.instance(app));
        assertNotNull(MRNDownGrade.getShareInstance());
        assertNotNull(MRNBundleManager.sharedInstance());
        // a debuggable build is not online, and MRN's debug state follows it
        assertTrue(Environments.APP_DEBUG);
        assertFalse(Environments.APP_ONLINE);
        assertTrue(Environments.DEBUG);
    }
}
