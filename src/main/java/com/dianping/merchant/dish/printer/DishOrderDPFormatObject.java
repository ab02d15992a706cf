/*
 * Adapts a DPObject to DishOrderFormatObject so the print task reads an order fetched from the API
 * the same way as one given as JSON. Null or empty strings become "", a missing array becomes an
 * empty array, and each array element is wrapped in another adapter of this type.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.meituan.android.paladin.b;

class DishOrderDPFormatObject implements DishOrderFormatObject {

    private DPObject orderDPObject;

    static {
        b.a("45c436febb3ba293043a3ed7291d65cb");
    }

    public DishOrderDPFormatObject(DPObject orderDPObject) {
        this.orderDPObject = orderDPObject;
    }

    @Override
    public String getString(String key) {
        String value = orderDPObject.getString(key);
        // Both null and "" come back as "", so callers never see null.
        return TextUtils.isEmpty(value)? "": value;
    }

    @Override
    public DishOrderFormatObject[] getArray(String key) {
        DPObject[] array = orderDPObject.getArray(key);
        if (null == array) {
            // An empty array lets callers loop over the result without a null check.
            return new DishOrderFormatObject[0];
        }
        DishOrderFormatObject[] result = new DishOrderFormatObject[array.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DishOrderDPFormatObject(array[i]);
        }
        return result;
    }

    @Override
    public int getInt(String key) {
        return orderDPObject.getInt(key);
    }

    @Override
    public double getDouble(String key) {
        return orderDPObject.getDouble(key);
    }
}
