package com.dianping.monitor;

import java.util.HashMap;

/**
 * 监控服务: page-view style records of a command (its code, sizes and time), sent in batches.
 */
public interface MonitorService {

    void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra, int samplingRate);

    void pvCat(long time, String command, int network, int tunnel, int code, int businessCode, int requestBytes, int responseBytes, int responseTime,
               String ip, String extra, int samplingRate, String sharkInfo, String s3, String s4, HashMap<String, String> tags, HashMap<String, String> values,
               String s6, String s7);

    /** The command name that records are filed under for the given URL or key. */
    String getCommand(String url);

    void flush();
}
