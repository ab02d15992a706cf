/*
 * Tests whether a host is reachable in one of three ways, chosen by the type when run() executes:
 * name resolution, the system ping command, or an HTTP request. The result is kept in reachable,
 * and isReachable reads it back, so run must complete before the answer means anything. setTimeout
 * must be called before run for its value to apply.
 */
package com.sankuai.xm.base.util.net;

import com.sankuai.xm.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping implements Runnable {

    private String host;
    /**
     * Used as the ping -w deadline and, converted to milliseconds, as the HTTP connect timeout.
     */
    private long timeoutSeconds = 5L;
    private boolean reachable;
    private PingType type;

    public static enum PingType {
        DNS, COMMAND, HTTP;
    }

    public Ping(String IP, PingType type) {
        this.host = IP;
        this.type = type;
    }

    private synchronized void setReachable(InetAddress inetAddress) {
        this.reachable = inetAddress != null;
    }

    private void pingDns() {
        try {
            // Success means the name resolved. On failure the flag is not reset, so it keeps its
            // previous value.
            setReachable(InetAddress.getByName(host));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pingCommand() {
        reachable = false;
        try {
            // arguments passed separately so the host cannot add extra arguments
            final java.lang.Process pingProcess = Runtime.getRuntime().exec(new String[] {
                    "ping", "-c", "3", "-w", String.valueOf(timeoutSeconds), this.host});
            if (pingProcess != null) {
                // This blocks until the process exits; exit code 0 means a reply was received
                // within the three probes.
                reachable = pingProcess.waitFor() == 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Base.NetUtils.ping", "e:"+e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.error("Base.NetUtils.ping", "e:"+e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Base.NetUtils.ping", "e:"+e.toString());
        }
    }

    private void pingHttp() {
        reachable = false;

        HttpRequest httpRequest = null;
        try {
            // The host is parsed as a URL, so it needs a scheme, or a wrapped
            // MalformedURLException is thrown. With the default 5 seconds, the connect timeout is
            // 5000 ms and the read timeout is a fixed 3000 ms.
            httpRequest = HttpRequest.get(host).setConnectTimeout2((int) (timeoutSeconds * 1000L)).setReadTimeout2(3000);
            httpRequest.getResponseCode2();
            // Any response code, including 4xx and 5xx, counts as reachable; only an exception
            // leaves the flag false.
            reachable = true;
        }catch (HttpRequest.HttpRequestException e) {
            Logger.error("Base.NetUtils.pingByHttp", "HttpRequestException e:" + e.toString());
        } catch (Exception e) {
            Logger.error("Base.NetUtils.pingByHttp", "e:" + e.toString());
        } finally {
            if (httpRequest != null) {
                httpRequest.disconnect2();
            }
        }

        Logger.info("Base.NetUtils.pingByHttp", "isReachable:" + reachable);
    }

    public void setTimeout(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public synchronized boolean isReachable() {
        Logger.info("Base.NetUtils.ping.isReachable", "isReachable: " + reachable + ", ping type = " + type);
        return reachable;
    }

    @Override
    public void run() {
        // A null type makes this switch throw a NullPointerException.
        switch (type) {
            case DNS:
                pingDns();
                break;
            case COMMAND:
                pingCommand();
                break;
            case HTTP:
                pingHttp();
                break;
            default:
                break;
        }

    }
}
