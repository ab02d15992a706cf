package com.dianping.util.telephone;

/**
 * A mobile cell the device sees: its radio type (0 GSM), country and network codes, area and
 * cell ids, and signal strength.
 */
public class CellModel {
    public final int type;
    public final int mcc;
    public final int mnc;
    public final int lac;
    public final int cid;
    public final int signal;

    public CellModel(int type, int mcc, int mnc, int lac, int cid, int signal) {
        this.type = type;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.signal = signal;
    }
}
