/*
 * Holds the process-wide list of login server addresses and hands them out one at a time for
 * connection attempts. setIPs replaces the list and resets the removal counter, removeAddr drops
 * an address that failed and bumps the counter, and getAddr picks the next address to try. For a
 * normal list getAddr takes the head; for a fallback list it takes a random entry, or a port-80
 * entry once something has been removed. The methods that touch the list and counter lock the
 * instance, and the singleton is built lazily with double-checked locking and cleared by
 * releaseInstance.
 */
package com.sankuai.xm.login.data;

import android.util.Pair;

import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.task.DnsTestTask;
import com.sankuai.xm.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginIPInfos {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built object that another
     * thread published.
     */
    private static volatile LoginIPInfos sInstance = null;

    private CopyOnWriteArrayList<PAddr> mIPs = new CopyOnWriteArrayList<PAddr>();

    private volatile boolean isFallback;
    /**
     * Counts the addresses removed since the last setIPs; getAddr only tests whether it is zero.
     */
    private int index;

    public static LoginIPInfos getInstance() {
        if (sInstance == null) {
            synchronized (LoginIPInfos.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new LoginIPInfos();
                    } catch (Exception ex) {
                        // On failure getInstance returns null, and the next call tries to build
                        // the instance again.
                        ProtoLog.error("LoginIPInfos.getInstance, ex=" + ex.getMessage());
                    }
                }
            }
        }

        return sInstance;
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (LoginIPInfos.class) {
                if (sInstance != null) {
                    sInstance.release();
                    // The next getInstance builds a fresh, empty instance; a caller still holding
                    // the old reference sees an emptied list.
                    sInstance = null;
                }
            }
        }
    }

    private void release() {
        mIPs.clear();
    }

    public boolean isFallback() {
        return isFallback;
    }

    public synchronized List<PAddr> getIPs() {
        // Returns a copy, so callers can neither change the shared list nor see later changes.
        return new ArrayList<PAddr>(mIPs);
    }

    public synchronized void setIPs(List<PAddr> ips, boolean isFallback) {
        ProtoLog.log("LoginIPInfos.setIPs isFallback: " + isFallback + "  ips size: " + (ips != null ? ips.size() : 0));
        // Null or empty input leaves the previous list, fallback flag and counter untouched.
        if (ips == null || ips.isEmpty()) return;
        mIPs.clear();
        mIPs.addAll(ips);
        this.isFallback = isFallback;
        index = 0;
    }

    public synchronized boolean existInFallback(String ip, short port) {
        PAddr tmp = null;
        // Checks the current environment's fixed fallback list, not mIPs; a match needs both the
        // port and the dotted IP text to be equal.
        ArrayList<PAddr> addrs = PackageEnvFactory.getInstance().getFallBackIp();
        for (PAddr t : addrs) {
            if (t.port == port && DnsTestTask.intToIp(t.ip).equals(ip)) {
                tmp = t;
                break;
            }
        }
        return tmp != null;
    }

    public synchronized Pair<String, Short> getAddr() {
        Pair pair = null;

        ProtoLog.log("LoginIPInfos.getAddr isFallback: " + isFallback + " index: " + index);
        PAddr addr = null;

        int len = mIPs.size();
        if (len != 0) {
            if (isFallback) {
                // Gives an index in [0, len); with len 4, Math.random()*4 is below 4, so the cast
                // yields 0 to 3.
                int randomSeed = (int)(Math.random() * len);
                if (index != 0) {
                    // after a failed address, prefer one on port 80
                    for (PAddr t : mIPs) {
                        if (t.port == 80) {
                            addr = t;
                            break;
                        }
                    }

                    if (addr == null) {
                        addr = mIPs.get(randomSeed);
                    }
                } else {
                    addr = mIPs.get(randomSeed);
                }
            } else {
                // Always returns the head, so failures walk the list in order: with [A, B, C],
                // removing A makes the next call return B.
                addr = mIPs.get(0);
            }

            ProtoLog.log("LoginIPInfos.getAddr ip: " + DnsTestTask.intToIp(addr.ip) + " port: " + addr.port);

            if (addr != null) {
                pair = new Pair<String, Short>(DnsTestTask.intToIp(addr.ip), addr.port);
            }
        }

        // null when the list is empty.
        return pair;
    }

    public synchronized void removeAddr(String ip, short port) {
        ProtoLog.log("LoginIPInfos.removeAddr, ip=" + ip + ", port=" + port);

        int pos = -1;
        for (int i = 0; i < mIPs.size(); i++) {
            PAddr tmp = mIPs.get(i);
            if (tmp.port == port && DnsTestTask.intToIp(tmp.ip).equals(ip)) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            ProtoLog.log("LoginIPInfos.removeAddr, ip=" + ip + ", port=" + port + ", pos=" + pos);
            mIPs.remove(pos);
            // Bumped only when a matching address was actually removed.
            index++;
        }
    }

    public synchronized int getAddrCount() {
        return mIPs.size();
    }
}
