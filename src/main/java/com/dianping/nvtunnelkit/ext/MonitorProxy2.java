/*
 * Singleton MonitorService that forwards every monitoring call to a replaceable delegate. The
 * holder class creates the instance on the first getInstance call, and setDelegate can swap or
 * clear the target at any time. Each method reads the field once into a local and drops the call
 * when that is null, so reporting before a delegate is set does nothing and getCommand returns
 * null.
 */
package com.dianping.nvtunnelkit.ext;

public class MonitorProxy2 implements com.dianping.monitor.MonitorService {
    /**
     * Null until setDelegate supplies one, and null again after setDelegate(null).
     */
    private com.dianping.monitor.MonitorService delegate;

    static {
        com.meituan.android.paladin.b.a("3302329e2444e9f974272f6671ede6d9");
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE when SingletonHolder is first
     * touched, which only happens inside getInstance.
     */
    private static class SingletonHolder {
        private static MonitorProxy2 INSTANCE = new MonitorProxy2();
    }

    private MonitorProxy2() {
    }

    public static MonitorProxy2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setDelegate(com.dianping.monitor.MonitorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void pv(long delay, String name, int successFlag, int value, int value2, int count, int value3, int sampling) {
        // Copied to a local so the null check and the forwarded call use the same reference even
        // if setDelegate runs in between; every method below repeats this pattern.
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pv(delay, name, successFlag, value, value2, count, value3, sampling);
    }

    @Override
    public void pv3(long delay, String name, int successFlag, int value, int value2, int count, int value3, int sampling, String tag) {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pv3(delay, name, successFlag, value, value2, count, value3, sampling, tag);
    }

    @Override
    public void pv3(long delay, String name, int successFlag, int value, int value2, int count, int value3, int sampling, String tag, int value4) {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pv3(delay, name, successFlag, value, value2, count, value3, sampling, tag, value4);
    }

    @Override
    public void pv4(long delay, String name, int successFlag, int flag, int interval, int value, int size, int connCount, String url, String apiName, int apiVersion) {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pv4(delay, name, successFlag, flag, interval, value, size, connCount, url, apiName, apiVersion);
    }

    @Override
    public void pv4(long delay, String name, int successFlag, int flag, int interval, int value, int size, int connCount, String url, String apiName) {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pv4(delay, name, successFlag, flag, interval, value, size, connCount, url, apiName);
    }

    @Override
    public void pvCat(long time, String command, int network, int tunnel, int code, int businessCode, int requestBytes, int responseBytes, int responseTime,
                      String ip, String extra, int samplingRate, String sharkInfo, String s3, String s4, java.util.HashMap<String, String> tags,
                      java.util.HashMap<String, String> values, String s6, String s7) {
        // Arguments go out in the same order, and the two maps are handed over as the same objects
        // rather than copies.
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.pvCat(time, command, network, tunnel, code, businessCode, requestBytes, responseBytes, responseTime, ip, extra, samplingRate,
                sharkInfo, s3, s4, tags, values, s6, s7);
    }

    @Override
    public void flush() {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }

        delegate.flush();
    }

    @Override
    public String getCommand(String s) {
        com.dianping.monitor.MonitorService delegate = this.delegate;
        // With no delegate there is nothing to look the command up in, so null is returned.
        if (delegate == null) {
            return null;
        }

        return delegate.getCommand(s);
    }
}
