package com.dianping.nvnetwork.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dianping.luban.LubanService;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.standin.merchantapi.DnsAnswers;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP-DNS table as the app's network joins it: once the remote configuration (Luban) is
 * linked, the NV network service's HTTP requests open through the table, which is read from the
 * "sharkdns" module the server (the stand-in) holds; a host that has no DNS name of its own is
 * then reached at the address the table gives for it (loopback here).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    private MerchantApiServer server;
    private LubanService.UrlFactory savedFactory;
    private int savedTunnel;

    @After
    public void tearDown() {
        NVGlobal.setForceTunnel(savedTunnel);
        LubanService.urlFactory = savedFactory;
        LubanService.debugServerPublicKey(null);
        server.stop();
    }

    @Test
    public void aHostInTheTableIsReachedAtItsAddress() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        byte[] file = "table-routed".getBytes(StandardCharsets.UTF_8);
        server.<FileAnswers>answers(FileAnswers.class).put("/dns/check.txt", file);
        server.<DnsAnswers>answers(DnsAnswers.class).put("files.merchant.example", "127.0.0.1");
        savedFactory = LubanService.urlFactory;
        LubanService.urlFactory = new LubanService.UrlFactory() {
            @Override
            public URL createUrl(String url) throws MalformedURLException {
                return new URL(server.baseUrl() + "/" + url);
            }
        };
        LubanService.debugServerPublicKey(server.lubanPublicKey());
        savedTunnel = NVGlobal.forceTunnel();
        NVGlobal.setForceTunnel(RxForkHttpService.TUNNEL_HTTP);

        Context app = RuntimeEnvironment.getApplication();
        LubanService.init(app, 3, new LubanService.UnionidCallback() {
            @Override
            public String unionid() {
                return "device-1";
            }
        });
        NVNetworkService service = new NVDefaultNetworkService.Builder(app).build();
        Request request = new Request.Builder().url("http://files.merchant.example:" + server.port() + "/dns/check.txt").get();
        service.execSync(request);
        // the module is asked again, as Luban does when the app comes back to the foreground
        LubanService.instance().get("sharkdns");
        for (int i = 0; i < 400 && !HttpDnsUtil.getHttpDnsWhiteHostList().contains("files.merchant.example"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Response response = service.execSync(request);
        assertTrue(response.isSuccess());
        assertArrayEquals(file, response.result());
    }
}
