/*
 * Plain mutable holder for one settlement row: a product name and type, a settlement name and
 * type, and a list of DPObject entries, each exposed through a getter and setter with no checks.
 * SettlementItem reads the product type to pick an icon and shows both names.
 */
package com.dianping.merchant.t.settlement.model;

import com.dianping.archive.DPObject;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class SettlementModel {
    String productName;
    int productType;
    String settlementName;
    int settlementType;
    /**
     * The setter stores and the getter returns the same list reference, so callers share one list.
     */
    ArrayList<DPObject> typeList;

    static {
        b.a("98032a2bf160e825d08607d2103b0592");
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getSettlementName() {
        return settlementName;
    }

    public void setSettlementName(String settlementName) {
        this.settlementName = settlementName;
    }

    public int getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(int settlementType) {
        this.settlementType = settlementType;
    }

    public ArrayList<DPObject> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<DPObject> typeList) {
        this.typeList = typeList;
    }
}
