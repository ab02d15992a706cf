/*
 * Holds two fixed base URLs for the payment API: a default one and a debug one.
 */
package com.dianping.cashier;

public class DealApiConstant {

    public static final String DEFAULT_PAY_API_DOMAIN = "https://api.p.merchant.example/";
    public static final String DEFAULT_PAY_API_DOMAIN_DEBUG = "https://api.e.merchant.example/";
}
