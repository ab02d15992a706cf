/*
 * Abstraction that supplies an MApiService for a given Context.
 */
package com.meituan.android.mrn.network;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

/**
 * MApiService提供层
 */

public interface IMApiServiceProvider {

    MApiService get(Context context);
}
