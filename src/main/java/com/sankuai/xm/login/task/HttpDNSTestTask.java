/*
 * Resolves the given host on a helper thread, waits for it to finish, and logs a pass or fail
 * event depending on whether any address came back.
 */
package com.sankuai.xm.login.task;

import android.text.TextUtils;

import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.DNSResolver;

import java.net.InetAddress;

/**
 * http dns测试
 */
public class HttpDNSTestTask extends BaseTask {
    private String url;

    public HttpDNSTestTask(String url) {
        super("HttpDNSTestTask");
        this.url = url;
    }

    @Override
    public void run() {
        super.run();
        InetAddress[] addrs = null;
        // A null or empty url skips the lookup and logs nothing.
        if (!TextUtils.isEmpty(url)) {
            DNSResolver dnsRes = new DNSResolver(url);
            Thread t = new Thread(dnsRes);
            t.start();
            try {
                // join() without a timeout waits until the resolver thread ends, so this task
                // blocks for as long as the lookup takes.
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            addrs = dnsRes.get();
            if (addrs == null || addrs.length == 0) {
                LogRecordUtils.logEvent("dnsper");
            } else {
                LogRecordUtils.logEvent("dnspss");
            }
        }
    }
}
