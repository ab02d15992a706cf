package com.dianping.base.activity;

/**
 * The name some callers use for the app's root screen class; every NovaActivity and
 * MerchantActivity is one, so casts to either name hold.
 */
public class DPActivity extends com.dianping.app.DPActivity {
}
