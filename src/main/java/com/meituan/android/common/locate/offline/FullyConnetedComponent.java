/*
 * Turns parsed location candidates into one offline fix by grouping mutually compatible points.
 * addPoint stores each point, up to 512, and marks its compatibility with every earlier point in
 * the shared AdjTable. getComponents then carves that graph into cliques, and doGetPos ranks a
 * Cluster built from each clique and returns the top cluster's center as an Android Location. All
 * points must be added before doGetPos runs, because the component pass consumes edges by
 * rewriting them to -1.
 */
package com.meituan.android.common.locate.offline;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FullyConnetedComponent {
    public ArrayList<Gps> atomicCluster = new ArrayList<Gps>();
    private static final int CGI_TYPE_NB = 2;
    private final int MAX_FCC_SIZE = 512;
    private ArrayList<Gps> lstAtomicCluster = new ArrayList<Gps>();
    /**
     * 0 means no edge, 1 a compatible pair not yet in a component, and -1 a pair already inside
     * one. The diagonal stays 0.
     */
    public short[][] AdjTable = new short[MAX_FCC_SIZE][MAX_FCC_SIZE];
    public ArrayList<ArrayList<Integer>> lstFcc = new ArrayList<ArrayList<Integer>>();

    public FullyConnetedComponent() {
    }

    /**
     * Splits "k=v&k=v" into a map, skipping pieces without exactly one '=' or with an empty key;
     * later keys overwrite earlier ones. For example, "a=1&b&=2&a=3" gives {a=3}. Returns null for
     * empty input or when no piece is valid.
     */
    private HashMap<String, String> getMacKeyValueMap(String mac) {
        HashMap<String, String> macMap = new HashMap<String, String>();
        if (TextUtils.isEmpty(mac))
            return null;

        String[] keyValueGat = mac.split("&");
        for (String keyValue : keyValueGat) {
            if (keyValue.split("=").length != 2)
                continue;
            if (TextUtils.isEmpty(keyValue.split("=")[0]))
                continue;
            macMap.put(keyValue.split("=")[0], keyValue.split("=")[1]);
        }
        if (macMap.isEmpty())
            return null;

        return macMap;
    }

    /**
     * Greedily grows a clique from the edge (src, dest). Candidates must link to both ends,
     * and -1 counts as a link, so a vertex can join several components.
     */
    private void getOneComponent(int src, int dest) {
        ArrayList<Integer> mergeArray = new ArrayList<Integer>();
        ArrayList<Integer> curArray = new ArrayList<Integer>();
        int curNode, vertex;
        mergeArray.add(src);
        mergeArray.add(dest);

        // Marking the seed edge -1 stops getComponents from starting another component at it.
        AdjTable[src][dest] = -1;
        AdjTable[dest][src] = -1;
        // Candidates must be linked (1 or -1) to both ends. The zero diagonal keeps src and dest
        // themselves out.
        for (vertex = 0; vertex < lstAtomicCluster.size(); vertex++) {
            if (AdjTable[src][vertex] == 0) {
                continue;
            } else if (AdjTable[dest][vertex] == 0) {
                continue;
            }
            curArray.add(vertex);
        }
        while (!curArray.isEmpty()) {
            curNode = curArray.get(0);
            curArray.remove(0);
            // Edges between the new member and all current members become -1, so none of them
            // seeds a later component.
            for (Integer merge : mergeArray) {
                AdjTable[curNode][merge] = -1;
                AdjTable[merge][curNode] = -1;
            }
            mergeArray.add(curNode);
            // Drops candidates that are not linked to the newest member, so each remaining
            // candidate stays linked to every member.
            for (int i1 = 0; i1 < curArray.size(); ) {
                vertex = curArray.get(i1);
                if (AdjTable[curNode][vertex] == 0) {
                    curArray.remove(i1);
                    continue;
                }
                i1++;
            }
        }
        lstFcc.add(mergeArray);
    }

    /**
     * info格式: 纬度|经度|精度|置信度
     */
    @SuppressLint("PrimitiveParseDetector")
    public void addPoint(int priority, String info, int accu_max) {
        if (TextUtils.isEmpty(info))
            return;

        int origSize = lstAtomicCluster.size();
        // Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
        // throws NumberFormatException. Priority 2 keeps 60% of the confidence, and the priority
        // becomes the Gps type that Cluster splits on.
        String[] rndPos = info.split("\\|");
        double conf = Double.valueOf(rndPos[3]);
        if (priority == CGI_TYPE_NB) conf = conf * 0.6;
        int accu = (int) Double.valueOf(rndPos[2]).doubleValue();
        Gps newGps = new Gps(Double.valueOf(rndPos[0]), Double.valueOf(rndPos[1]), accu, conf, System.currentTimeMillis() / 1000, accu_max, priority);
        // Past 512 points the new one is dropped, and the loop below then compares nothing.
        if (lstAtomicCluster.size() < MAX_FCC_SIZE) {
            lstAtomicCluster.add(newGps);
        }

        /*
         * 给分布图加值
         */
        for (int i = 0; i < origSize; i++) {
            // j covers only the just-added index, so each earlier point is compared with the new
            // one once.
            for (int j = origSize; j < lstAtomicCluster.size(); j++) {
                Gps p1 = lstAtomicCluster.get(i);
                Gps p2 = lstAtomicCluster.get(j);
                boolean isCon = p1.isCompatible(p2);
                if (isCon) {
                    AdjTable[i][j] = 1;
                    AdjTable[j][i] = 1;
                }
            }
        }
    }

    /**
     * 由全连通分量计算离线定位结果
     */
    @SuppressLint("PrimitiveParseDetector")
    public Location doGetPos() throws Exception {
        getComponents();//生成fcc
        List<Gps> centers = new ArrayList<Gps>();
        List<Cluster> clusters = new ArrayList<Cluster>();
        for (ArrayList<Integer> fcc : getLstFcc()) {
            Cluster c = new Cluster();
            for (int i : fcc)
                c.addPos(lstAtomicCluster.get(i));
            c.endJoin();
            clusters.add(c);
        }
        if (clusters.isEmpty())
            return null;
        // Highest rank first, per Cluster.compareTo; only the first center becomes the result.
        Collections.sort(clusters);
        for (int i = 0; i < clusters.size(); i++) {
            if (centers.size() < 100) {
                Gps ig = clusters.get(i).getCenter();
                centers.add(ig);
            } else {
                break;
            }
        }

        if (centers == null || centers.isEmpty()) {
            return null;
        } else {
            // Rounded half-up to 6 decimal places: 39.12345678 becomes 39.123457.
            BigDecimal bigLat = new BigDecimal(centers.get(0).getLat()).setScale(6, RoundingMode.HALF_UP);
            BigDecimal bigLon = new BigDecimal(centers.get(0).getLon()).setScale(6, RoundingMode.HALF_UP);
            Location location = new Location("gears");
            location.setLatitude(bigLat.doubleValue());
            location.setLongitude(bigLon.doubleValue());
            location.setAccuracy(Math.round(centers.get(0).getAccuracy()));
            // Adds from=offline only when the Location has no extras yet.
            if (location.getExtras() == null) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "offline");
                location.setExtras(bundle);
            }
            if (!LocationUtils.isValidLatLon(location)) return null;

            return location;
        }

    }

    public short[][] getAdjTable() {
        return AdjTable;
    }

    public ArrayList<Gps> getAtomicCluster() {
        return atomicCluster;
    }

    public void getComponents() throws Exception {
        // Each still-positive edge seeds one greedy clique. Edges already absorbed by earlier
        // cliques are -1 and are skipped.
        for (int src = 0; src < lstAtomicCluster.size(); src++) {
            for (int dest = 0; dest < lstAtomicCluster.size(); dest++) {
                if (AdjTable[src][dest] > 0) {
                    getOneComponent(src, dest);
                }
            }
        }
        boolean isolate = false;
        for (int src = 0; src < lstAtomicCluster.size(); src++) {
            isolate = true;
            for (int vertex = 0; vertex < lstAtomicCluster.size(); vertex++) {
                // A positive edge left at this point means a pair never joined a component, and it
                // is reported as an exception.
                if (AdjTable[src][vertex] > 0) {
                    throw new Exception("Non-Visited Edge");
                }else if (AdjTable[src][vertex] < 0) {
                    isolate = false;
                    break;
                }

            }
            // A point with no -1 edge joined no clique and becomes a one-point component, so every
            // stored point appears in at least one component.
            if (isolate) {
                ArrayList<Integer> mergeArray = new ArrayList<Integer>();
                mergeArray.add(src);
                lstFcc.add(mergeArray);

            }
        }
    }

    public ArrayList<ArrayList<Integer>> getLstFcc() {
        return lstFcc;
    }

    public void setAdjTable(short[][] adjTable) {
        AdjTable = adjTable;
    }

    public void setAtomicCluster(ArrayList<Gps> atomicCluster) {
        this.atomicCluster = atomicCluster;
    }


}
