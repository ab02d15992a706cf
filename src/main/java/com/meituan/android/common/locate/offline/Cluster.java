/*
 * Scores and locates one group of mutually compatible candidate fixes. addPos splits the fixes
 * into a Wi-Fi list (type 0) and a cell list (positive types). endJoin sets rank from each list's
 * summed weights and newest timestamp, each aged by its own decay rule. compareTo orders clusters
 * highest rank first, and getCenter gives the position, preferring a signal-weighted Wi-Fi mean
 * over cell fixes. endJoin must run before sorting or getCenter, since both read rank.
 */
package com.meituan.android.common.locate.offline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cluster implements Comparable<Cluster> {
    private static final int WIFI_MAX_ACCU = 300;
    private static final int WIFI_MIN_ACCU = 30;

    private static final int CGI_TYPE_COSITE = 5;
    private static final int CGI_TYPE_NB = 2;

    public double rank;
    private ArrayList<Gps> lstWifi = new ArrayList<Gps>();
    private ArrayList<Gps> lstCgi = new ArrayList<Gps>();

    /**
     * Cell age weight in seconds: 1 now, dropping by 1 per 30 days, clamped to [0.1, 0.98]. A fix
     * 15 days old gets 0.5, and ts 0 gets 0.1.
     */
    private double calCgiWeight(long ts) {
        if (ts == 0)
            return 0.1;
        double long_time = ts - (new Date().getTime() / 1000.0);
        double gama = 1 + long_time / (30 * 24 * 3600);
        if (gama > 0.98) {
            gama = 0.98;
        } else if (gama <= 0.1) {
            gama = 0.1;
        }

        return gama;
    }

    private double calWifiWeight(long ts) {
        if (ts == 0)
            return 0.1;
        // Wi-Fi weight halves every 60 days, so a fix 120 days old gets 0.25. A timestamp of 0 or
        // one in the future gets 0.1.
        double expiredTime = 60 * 24 * 3600;
        double curr = (double) new Date().getTime() / 1000;
        double passed = (curr - ts) / expiredTime;
        if (passed < 0) {
            return 0.1;
        }
        // 每过60天权重减半
        return 1 / Math.pow(2.0, passed);
    }

    public void addPos(Gps pos) {
        // Fixes with a negative type go into neither list and are dropped.
        if (pos.getType() == 0) {
            lstWifi.add(pos);
        } else if (pos.getType() > 0) {
            lstCgi.add(pos);
        }
    }

    @Override
    public int compareTo(Cluster ob) {
        // Returns 1 when the other rank is larger, so Collections.sort puts the highest rank
        // first.
        double sub = ob.rank - rank;
        if (sub > 0)
            return 1;
        else if ((rank - ob.rank) > 0)
            return -1;
        else
            return 0;
    }

    public void endJoin() {
        double Wifi_W = 0, CGI_W = 0;

        Long tsWifi = (long) 0;
        Long tsCgi = (long) 0;

        for (Gps g : lstWifi) {
            if (tsWifi < g.getTs())
                tsWifi = g.getTs();
            Wifi_W += g.getWeight();
        }

        for (Gps g : lstCgi) {
            if (tsCgi < g.getTs())
                tsCgi = g.getTs();
            CGI_W += g.getWeight();
        }

        // 综合CGI与Wifi的权重计算簇的排序值
        double tmp = calCgiWeight(tsCgi) * CGI_W * 3;
        double wifiPartCW = calWifiWeight(tsWifi) * Wifi_W;

        // Example: one fresh Wi-Fi fix of weight 1 and no cell fix give rank ≈ 1 + 0 + 0.1 * 1.1 =
        // 1.11. The +0.1 offsets keep the product term nonzero when one kind of fix is missing.
        rank = Math.sqrt(lstWifi.size()) * wifiPartCW + tmp + (tmp + 0.1) * (wifiPartCW + 0.1);
    }

    private double getWifiSigWeight(int sig) {
        double sigWeight = 1.0;
        // Readings 1..70 or -69..-1 weigh 1.5; everything else, including 0, weighs 1.0.
        if ((sig > 0 && sig <= 70) || ((sig < 0 && sig > (-70)))) sigWeight += 0.5;
        return sigWeight;
    }

    private double getCgiSigWeight(int sig) {
        double sigWeight = 1.0;
        if ((sig > 0 && sig <= 70)
                || ((sig < 0 && sig > (-70)))) sigWeight += 0.5;
        return sigWeight;
    }

    public Gps getCenter() {
        Map<String, String> keyMap = new HashMap<String, String>();
        double Lat = 0, Lon = 0;
        int Accu = 0;
        double Wifi_W = 0, CGI_W = 0;
        int type = 0;
        if (!lstCgi.isEmpty()) {
            type = 3;
        }
        if (!lstWifi.isEmpty()) {
            ArrayList<Integer> listAccu = new ArrayList<Integer>();
            for (Gps a : lstWifi) {
                listAccu.add(a.getAccuracy());
                double sigW = getWifiSigWeight(a.getRssi());
                Lon += a.getLon() * sigW;
                Lat += a.getLat() * sigW;
                Wifi_W += sigW;
                keyMap.put(a.getKey(), a.getLat() + "," + a.getLon());
            }
            // Takes the upper median: [10, 20] picks 20.
            Collections.sort(listAccu);
            if (listAccu.size() == 1)
                Accu = listAccu.get(0);
            else
                Accu = listAccu.get(listAccu.size() / 2);
        }

        // Every Wi-Fi fix weighs at least 1, so this branch runs whenever any Wi-Fi fix exists,
        // and the cell fixes are then ignored.
        if (Wifi_W > 0) {
            // Wifi精度取中位数并限制在[WIFI_MIN_ACCU, WIFI_MAX_ACCU]
            int wifiAccu = WIFI_MIN_ACCU;
            if (Accu > WIFI_MAX_ACCU) {
                wifiAccu = WIFI_MAX_ACCU;
            } else if (Accu >= WIFI_MIN_ACCU) {
                wifiAccu = Accu;
            }
            return new Gps(Lat / Wifi_W, Lon / Wifi_W, wifiAccu, rank, 0, 0, type);
        }

        // The first type-1 or type-5 fix in list order is returned unchanged. Otherwise the cell
        // fixes are signal-weighted, taking the largest accuracy capped at 5000.
        for (Gps p : lstCgi) {
            if (p.getType() == 1) {
                return new Gps(p.getLat(), p.getLon(), p.getAccuracy(), rank, 0, 0, p.getType());
            } else if (p.getType() == CGI_TYPE_COSITE) {
                return new Gps(p.getLat(), p.getLon(), p.getAccuracy(), rank, 0, 0, p.getType());
            } else {
                if (Accu < p.getAccuracy())
                    Accu = p.getAccuracy();
                double sigW = getCgiSigWeight(p.getRssi());
                CGI_W += sigW;
                Lon += p.getLon() * sigW;
                Lat += p.getLat() * sigW;
            }
        }

        if (CGI_W > 0) {
            if (Accu > 5000) Accu = 5000;
            return new Gps(Lat / CGI_W, Lon / CGI_W, Accu, rank, 0, 0, CGI_TYPE_NB);
        } else {
            // Reached only for a cluster with no fixes at all.
            return null;
        }
    }


}
