/*
 * Finds a login server address for LoginMgr. run() first resolves the LVS domain to one IP, or to
 * a packaged fallback IP, then asks that LVS over TCP or UDP with a PLvsReq. If that fails, it
 * queries LVS over HTTP and then tries the packaged fallback login addresses. Each success path
 * stores a list in LoginIPInfos, lets applyAddr pass the chosen address to LoginMgr.setLoginInfo,
 * and ends the "lss" event that run() opened; if every path fails, logErrorEvent cancels that
 * event.
 */
package com.sankuai.xm.login.task;

import android.content.Context;
import android.util.Pair;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.data.LoginIPInfos;
import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.proto.PLvsReq;
import com.sankuai.xm.login.proto.PLvsRes;
import com.sankuai.xm.login.util.DNSResolver;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.protobase.ProtoLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * dns解析测试任务
 */
public class DnsTestTask extends BaseTask {
    /**
     * xm对象
     */
    private LoginMgr mLoginMgr = null;

    /**
     * lvs域名
     */
    private String mDns = null;

    /**
     * 协议端口号
     */
    private short mPort = 0;

    /**
     * lvs ip
     */
    private String mLbsIP = null;

    /**
     * is tcp
     */
    private boolean mIsTcp = true;

    /**
     * isTcp decides whether the direct LVS query goes over TCP or UDP; the port is used only for
     * that query, not for the HTTP or fallback paths.
     */
    public DnsTestTask(LoginMgr sdk, String dns, short port, boolean isTcp) {
        super("DnsTestTask");
        mLoginMgr = sdk;
        mDns = dns;
        mPort = port;
        mIsTcp = isTcp;
    }

    @Override
    public void run() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("apn", NetMonitor.getAPNName(mLoginMgr.getSDK().getContext()));
        LogRecordUtils.logEvent("lst", map);
        // The async "lss" event opened here is keyed by mDns and is later ended by logSuccessEvent
        // or cancelled by logErrorEvent, so all three must use the same key.
        LogRecordUtils.asyncLogEventStart("lss", mDns);
        // Called after the start events are logged, so the run stamp in BaseTask comes just after
        // them.
        super.run();

        // Must run before findFatestLoginServer, which reads mLbsIP; it returns null only if the
        // packaged fallback LVS IP is itself null.
        mLbsIP = pingLbsDns();
        //创建、连接 Socket
        findFatestLoginServer();
    }

    /**
     * 获取lvs的ip
     *
     * @return ip
     */
    private String pingLbsDns() {
        // Resolution runs on its own thread so the wait can be bounded; the thread is not stopped
        // on timeout and may keep running after this method returns.
        DNSResolver dnsRes = new DNSResolver(mDns);
        Thread t = new Thread(dnsRes);
        t.start();
        // 最多阻塞8s
        try {
            // After 8000 ms, or on interruption, the code goes on and reads whatever dnsRes.get()
            // holds at that moment.
            t.join(8000);
        } catch (InterruptedException e) {
            ProtoLog.log("DnsTestTask.run, exception=" + e.getMessage());
        }

        String strIP = null;
        InetAddress[] addrs = dnsRes.get();
        // A null or empty result falls back to the packaged LVS IP, which is returned as is.
        if (addrs == null || addrs.length == 0) {
            //解析失败时使用兜底的LVS ip
            ProtoLog.log("DnsTestTask.pingLbsDns,"
                    + " addrs=" + addrs
                    + "LVS_IP_FALLBACK="
                    + PackageEnvFactory.getInstance().getLvsIpFallback());
            strIP = PackageEnvFactory.getInstance().getLvsIpFallback();
            return strIP;
        } else {
            // Picks one resolved address at random: rand is 0 to 99, so with 3 addresses a rand of
            // 47 gives idx 47 % 3 = 2.
            int rand = (int) (Math.random() * 100);
            int idx = rand % addrs.length;
            if (idx >= addrs.length) {
                idx = 0;
            }
            // getHostAddress gives the textual form, for example dotted IPv4, which
            // InetSocketAddress accepts in the TCP and UDP queries.
            strIP = addrs[idx].getHostAddress();
            return strIP;
        }

    }

    /**
     * findFatestLoginServer
     *
     */
    private void findFatestLoginServer() {
        ProtoLog.log("findFatestLoginServer, mLbsIP=" + mLbsIP);
        // This is null only when the fallback LVS IP was null; then no request is tried and the
        // run is logged as a failure.
        if (mLbsIP == null) {
            //事件报告
            logErrorEvent();
        } else {
            boolean ok = false;
            // Any exception from the TCP or UDP query, such as a 3 s timeout, is logged here and
            // leaves ok false, so the HTTP path still runs.
            try {
                if (mIsTcp) {
                    ok = useTcpGetLoginIP();
                } else {
                    ok = useUdpGetLoginIP();
                }
            } catch (Exception e) {
                ProtoLog.error("findFatestLoginServer, exception=" + e.getMessage());
            }

            // ok is false when the query threw, when rescode was non-zero, or when LoginIPInfos
            // gave no address.
            if (!ok) {
                //ok为false， 则通过http获取lbs信息
                List<PAddr> list = useHttpLvs();
                // useHttpLvs never returns null; an empty list means HTTP gave nothing, and the
                // packaged addresses are tried next.
                if (list != null && list.size() > 0) {
                    //更新ip对象
                    LoginIPInfos.getInstance().setIPs(list, false);
                    //获取ip对象地址 Pair<ip, port>
                    Pair<String, Short> addr = applyAddr();
                    // A null address from applyAddr falls through to the packaged fallback list
                    // instead of ending the run.
                    if (addr != null) {
                        ProtoLog.log("DnsTestTask.findFatestLoginServer.HttpLvsTask,"
                                + " ip/port="
                                + addr.first
                                + ":"
                                + addr.second);
                        //地址有了，记录下地址
                        logSuccessEvent(addr.first, addr.second);
                        return;
                    }
                }
                //拿不到lvs数据则使用默认的ip
                ArrayList<PAddr> addrs = PackageEnvFactory.getInstance().getFallBackIp();
                if (addrs != null && addrs.size() > 0) {
                    // This is the only setIPs call in this class that passes true as the second
                    // argument; the LVS results all pass false.
                    LoginIPInfos.getInstance().setIPs(addrs, true);
                    Pair<String, Short> addr = applyAddr();
                    if (addr != null) {
                        ProtoLog.log("DnsTestTask.findFatestLoginServer.useFallBackIP,"
                                + " ip/port="
                                + addr.first
                                + ":"
                                + addr.second);
                        // Each success path ends the "lss" event and returns early, so
                        // logErrorEvent below runs only when neither HTTP nor the packaged list
                        // yields an address.
                        logSuccessEvent(addr.first, addr.second);
                        return;
                    }
                }
                //否则才是真的彻底失败了哦，需要告警。
                logErrorEvent();
            }
        }
    }

    /**
     * http lvs请求发送
     *
     * @return 登录服务器地址列表
     */
    private List<PAddr> useHttpLvs() {
        // Sends the same uid, appid and ISP type as the socket query, with device type 1, but asks
        // for HttpLvsTask.COUNT (3) addresses where the TCP and UDP requests ask for 2.
        long uid = LoginMyInfo.getInstance().getUid();
        short appid = LoginMyInfo.getInstance().getAppId();
        int deviceType = 1;
        Context context = mLoginMgr.getSDK().getContext();
        int ispType = PhoneHelper.getIspType(context);
        int count = HttpLvsTask.COUNT;
        HttpLvsTask task = new HttpLvsTask(uid, appid, deviceType, ispType, count);
        // Runs synchronously on this task's thread; errors inside doLvs are swallowed and show up
        // here as an empty list.
        List<PAddr> list = task.doLvs();
        return list;
    }

    /**
     * udp获取ip
     *
     * @return 是否成功
     * @throws Exception
     */
    private boolean useUdpGetLoginIP() throws Exception {
        boolean ok = false;
        ProtoLog.log("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP,"
                + "ip/port ="
                + mDns
                + ":"
                + mPort
                + ",mLbsIP="
                + mLbsIP);
        DatagramSocket socket = null;
        try {
            // With the default timeout of 0, receive() would wait forever; 3000 ms makes it throw
            // SocketTimeoutException instead.
            socket = new DatagramSocket();
            socket.setSoTimeout(3000);
            // Connecting a DatagramSocket fixes the peer, so the packets below need no address of
            // their own; it sends nothing by itself.
            socket.connect(new InetSocketAddress(mLbsIP, mPort));

            // The request fields are the same as on the TCP path: appid, count 2, device type 1,
            // uid, and the ISP type as provider.
            PLvsReq req = new PLvsReq();
            req.setAppId(LoginMyInfo.getInstance().getAppId());
            req.count = 2;
            req.deviceType = 1;
            req.uid = LoginMyInfo.getInstance().getUid();
            req.provider = PhoneHelper.getIspType(mLoginMgr.getSDK().getContext());
            byte[] buf = req.marshall();

            //发送数据
            byte[] recvbuf = new byte[1024];
            DatagramPacket spacket = new DatagramPacket(buf, buf.length);
            // A reply longer than 1024 bytes is truncated to fit recvbuf.
            DatagramPacket rpacket = new DatagramPacket(recvbuf, recvbuf.length);
            socket.send(spacket);

            //接收数据
            socket.receive(rpacket);
            PLvsRes res = new PLvsRes();
            res.unmarshall(recvbuf);
            // Only rescode 0 updates LoginIPInfos; any other code makes this method return false
            // without touching the stored list.
            if (res.rescode == 0) {
                //更新ip对象
                LoginIPInfos.getInstance().setIPs(res.addrs, false);
                Pair<String, Short> addr = applyAddr();
                if (addr != null) {
                    ProtoLog.log("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP,"
                            + " ip/port="
                            + addr.first
                            + ":"
                            + addr.second);
                    logSuccessEvent(addr.first, addr.second);
                    ok = true;
                }
            }
            return ok;
        } catch (Exception e) {
            ProtoLog.error("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP, exception="
                    + e.getMessage());
            // Rethrown after logging so that findFatestLoginServer catches it and falls back to
            // HTTP; the finally block still closes the socket.
            throw e;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * tcp获取ip
     *
     * @return 是否成功
     * @throws Exception
     */
    private boolean useTcpGetLoginIP() throws Exception {
        boolean ok = false;
        ProtoLog.log("DnsTestTask.findFatestLoginServer.useTcpGetLoginIP,"
                + "ip/port ="
                + mDns
                + ":"
                + mPort
                + ",mLbsIP="
                + mLbsIP);
        Socket socket = null;
        try {
            //连接ip
            socket = new Socket();
            // The connect and each read are both capped at 3000 ms; a timeout throws and leads to
            // the HTTP fallback.
            socket.connect(new InetSocketAddress(mLbsIP, mPort), 3000);
            socket.setSoTimeout(3000);
            //构造请求体
            PLvsReq req = new PLvsReq();
            req.setAppId(LoginMyInfo.getInstance().getAppId());
            req.count = 2;
            req.deviceType = 1;
            req.uid = LoginMyInfo.getInstance().getUid();
            req.provider = PhoneHelper.getIspType(mLoginMgr.getSDK().getContext());
            //打包
            byte[] buf = req.marshall();

            //发送数据
            byte[] recvbuf = new byte[1024];
            //获取数据字节流
            OutputStream os = socket.getOutputStream();
            //输出数据
            os.write(buf, 0, buf.length);
            os.flush();

            //接收数据解析
            InputStream is = socket.getInputStream();
            is.read(recvbuf);
            //包装回包
            PLvsRes res = new PLvsRes();
            res.unmarshall(recvbuf);
            //关掉连接
            socket.close();
            // Same outcome rule as the UDP path: true only for rescode 0 together with a non-null
            // address from applyAddr.
            if (res.rescode == 0) {
                //更新ip对象
                LoginIPInfos.getInstance().setIPs(res.addrs, false);
                //获取ip对象地址 Pair<ip, port>
                Pair<String, Short> addr = applyAddr();
                if (addr != null) {
                    ProtoLog.log("findFatestLoginServer.useTcpGetLoginIP, ip/port="
                            + addr.first
                            + ":"
                            + addr.second);
                    logSuccessEvent(addr.first, addr.second);
                    ok = true;
                }
            }
            return ok;
        } catch (Exception e) {
            ProtoLog.error("DnsTestTask.findFatestLoginServer.useTcpGetLoginIP, exception="
                    + e.getMessage());
            throw e;
        } finally {
            if (socket != null) {
                try {
                    // The socket may already be closed above; closing a closed Socket has no
                    // effect, and any error here is ignored so the result or the original
                    // exception is kept.
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 地址分配
     * @return 分配到的地址 Pair<ip, port>
     */
    private Pair<String, Short> applyAddr() {
        // Asks LoginIPInfos for an address after setIPs; a non-null one is pushed into LoginMgr as
        // the login ip and port before it is returned.
        Pair<String, Short> addr = LoginIPInfos.getInstance().getAddr();
        if (addr == null) {
            addr = null;
        } else {
            //返回pair非空则重新设置ip和端口号
            mLoginMgr.setLoginInfo(addr.first, addr.second);
        }
        return addr;
    }

    /**
     * 接口：ip int转string类型
     *
     * @param ipInt int形式的ip
     * @return 点分形式的ip
     */
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF)
                .append(".")
                .append((ipInt >> 8) & 0xFF)
                .append(".")
                .append((ipInt >> 16) & 0xFF)
                .append(".")
                .append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 记录成功事件
     *
     * @param ip ip
     * @param port 端口号
     */
    private void logSuccessEvent(String ip, short port) {
        // Ends the "lss" event with the chosen host, the port and the current network type.
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", ip);
        map.put("port", port);
        map.put("net", NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()));
        LogRecordUtils.asyncLogEventEnd("lss", mDns, map);
    }

    /**
     * 记录异常
     */
    private void logErrorEvent() {
        // Logs "ler" with the current network type and cancels the "lss" event opened in run().
        LogRecordUtils.logEvent("ler", "net", NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()));
        LogRecordUtils.asyncLogEventCancel("lss", mDns);
    }
}
