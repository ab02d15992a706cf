package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dianping.base.app.MerApplication;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MapInit as AppInitUnions runs it (asyncInit, after the init phase in which the Doraemon SDK
 * takes the Application as its context): the map SDK is initialised on the Application as the
 * Meituan map engine (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MapInitTest {
    private Context savedDoraemonContext;

    @Before
    public void setUp() {
        savedDoraemonContext = MCEnviroment.appContext;
    }

    @After
    public void tearDown() {
        MCEnviroment.appContext = savedDoraemonContext;
    }

    @Test
    public void mapInitInitialisesTheMapSdkOnTheApplication() {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // what DoraemonInit's MCLauncher.init sets first
        MCEnviroment.appContext = app;
        new MapInit().asyncInit(app);
        assertSame(app, MapsInitializer.getApplicationContext());
        assertEquals(1, MapsInitializer.getMapType());
    }
}
