/*
 * Source of A/B test values, returning a string value for a given tag.
 */
package com.meituan.doraemon.api.ab;

public interface IMCCustomAB {

    String getAB(String tag);
}
