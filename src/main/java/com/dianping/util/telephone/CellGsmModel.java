/*
 * Builds a GSM cell reading by passing a fixed first argument of 0 and the tower fields unchanged
 * to CellModel.
 */
package com.dianping.util.telephone;

import com.meituan.android.paladin.b;

public class CellGsmModel extends CellModel {

    static {
        b.a("566f2d7b35b7ef2aaebf66e4974b7fe0");
    }

    public CellGsmModel(int mcc,int mnc,int lac,int cid,int signal){
        super(0,mcc,mnc,lac,cid,signal);
    }
}
