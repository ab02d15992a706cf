/*
 * Registers an interceptor on the gc-shop channel that adds /cache in front of the request's url.
 * It serves two JSON files from a local MerchantApiServer and calls MRNRequestModule.request with
 * and without that channel. The same path /shop/1001.json then reads back name "cached" through
 * the interceptor and name "live" without it. JvmReactBridge.JavaOnlyArguments is installed as a
 * shadow for this class. tearDown removes the interceptor, so it does not act on gc-shop requests
 * in other tests.
 */
package com.meituan.android.mrn.module;

import static org.junit.Assert.assertEquals;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNRequestInterceptorManager;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A page's JS request through the MRN request module: the interceptors the host registered for
 * the request's channel see it first (here one that points it at the shop's cached copy), then it
 * goes out as an HTTP request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MRNRequestModuleTest {
    private MerchantApiServer server;
    /**
     * Rewrites url so that /shop/1001.json becomes /cache/shop/1001.json, and passes the changed
     * request on through chain.proceed. Any failure in reading or rewriting answers the callback
     * with E_TEST instead of proceeding.
     */
    private final MRNRequestModuleInterceptor toCachedCopy = new MRNRequestModuleInterceptor() {
        @Override
        public void intercept(Chain chain, MRNModuleCallback callback) {
            try {
                // The request is parsed from its toString into a new JSONObject, and that copy is
                // the one changed and passed on.
                JSONObject request = new JSONObject(chain.getRequest().toString());
                request.put("url", "/cache" + request.getString("url"));
                chain.proceed(request, callback);
            } catch (Exception e) {
                callback.onFailResult("E_TEST", e, null);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        server.<FileAnswers>answers(FileAnswers.class)
                .put("/shop/1001.json", "{\"name\":\"live\"}".getBytes("UTF-8"))
                .put("/cache/shop/1001.json", "{\"name\":\"cached\"}".getBytes("UTF-8"));
        MRNRequestInterceptorManager.INSTANCE.addRequestModuleInterceptorByChannel("gc-shop", toCachedCopy);
    }

    @After
    public void tearDown() {
        MRNRequestInterceptorManager.INSTANCE.removeRequestModuleInterceptorByChannel("gc-shop", toCachedCopy);
        server.stop();
    }

    @Test
    public void requestGoesThroughTheInterceptorsOfItsChannel() throws Exception {
        MRNRequestModule module = new MRNRequestModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));

        assertEquals("cached", name(module, JavaOnlyMap.of("baseURL", server.baseUrl(), "url", "/shop/1001.json", "channel", "gc-shop")));
        // a request of no channel goes out as it is
        assertEquals("live", name(module, JavaOnlyMap.of("baseURL", server.baseUrl(), "url", "/shop/1001.json")));
    }

    /**
     * Sends the request, idles until the answer is done, and returns data.name from the answer's
     * map. A request that never finishes keeps idleUntil waiting.
     */
    private static String name(MRNRequestModule module, JavaOnlyMap request) throws Exception {
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        module.request(request, answer);
        AppStart.idleUntil(() -> answer.done);
        return answer.map().getMap("data").getString("name");
    }
}
