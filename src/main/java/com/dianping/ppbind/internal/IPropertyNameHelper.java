/*
 * Declares how a bound property name is turned into its internal name.
 */
package com.dianping.ppbind.internal;

public interface IPropertyNameHelper {

    /*
     * 把属性名转化为内部属性名
     * */
    public String propertyConvert(String key);

}
