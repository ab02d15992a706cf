package com.meituan.epassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.NetworkCallFactory;
import com.meituan.epassport.libcore.network.retrofit.EPassportApi;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * The sign-in SDK's requests (its EPassportApi over its NetworkCallFactory) go through the retrofit
 * fork and the app's NV network to the sign-in service (the stand-in): an account signs in and gets
 * its token.
 */
@RunWith(RobolectricTestRunner.class)
public class EPassportSdkTest {

    private MerchantApiServer server;
    private EPassportApi api;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        NVDefaultNetworkService nv = new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                .enableMock(true)
                .build();
        // built as the SDK's EPassportApiClient and NetworkHelper build it
        NetworkCallFactory callFactory = NetworkCallFactory.create(new OkHttpClient(), nv);
        callFactory.setNvEnabled(NetworkConfig.isEnabled());
        api = new Retrofit.Builder()
                .baseUrl("https://passport.example")
                .callFactory(callFactory)
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(EPassportApi.class);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void anAccountSignsInAndGetsItsToken() throws Exception {
        BizApiResponse<User> response = com.dianping.nvnetwork.NetworkMockTest.await(
                api.loginWithAccount(fields("demo", "demo123")).toBlocking().toFuture());

        assertTrue(response.isSuccess());
        User user = response.getData();
        assertNotNull(user);
        assertEquals("demo", user.getLogin());
        assertFalse(user.getAccessToken().isEmpty());
        assertNotNull(server.state().session(user.getAccessToken()));
    }

    private static Map<String, String> fields(String login, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("login", login);
        fields.put("password", password);
        fields.put("part_type", "0");
        return fields;
    }
}
