package com.meituan.android.time;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.time.retrofit.SntpClient;
import com.meituan.android.time.retrofit.SntpNetWorkResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

/**
 * A clock kept in step with the time server: each sync asks the server for its time and keeps the
 * difference to the device clock (half the round trip counted as the way back). Until a sync has
 * answered, the device clock is used.
 */
public class SntpClock {

    private static volatile long offset;
    /** The app's context, kept once init has run. */
    private static volatile Context appContext;

    private SntpClock() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        syncTime(context);
    }

    public static void syncTime(Context context) {
        final long sentAt = System.currentTimeMillis();
        SntpClient.getInstance(NVNetworkCallFactory.create(
                new NVDefaultNetworkService.Builder(context.getApplicationContext()).build()))
                .fetchNetTime().enqueue(new Callback<SntpNetWorkResult>() {
                    @Override
                    public void onResponse(Call<SntpNetWorkResult> call, Response<SntpNetWorkResult> response) {
                        SntpNetWorkResult result = response == null ? null : response.body();
                        if (result == null || result.currentMs <= 0) {
                            return;
                        }
                        long receivedAt = System.currentTimeMillis();
                        offset = result.currentMs + (receivedAt - sentAt) / 2 - receivedAt;
                    }

                    @Override
                    public void onFailure(Call<SntpNetWorkResult> call, Throwable t) {
                    }
                });
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
