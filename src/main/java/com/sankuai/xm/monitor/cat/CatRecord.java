package com.sankuai.xm.monitor.cat;

/**
 * One request result: the path asked, the HTTP status, the SDK's result code and the time taken.
 */
public class CatRecord {
    public String path;
    public int statusCode;
    public int resultCode;
    public long time;

    @Override
    public String toString() {
        return "CatRecord{path=" + path + ", statusCode=" + statusCode + ", resultCode=" + resultCode + ", time=" + time + '}';
    }
}
