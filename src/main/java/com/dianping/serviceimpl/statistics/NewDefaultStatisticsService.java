package com.dianping.serviceimpl.statistics;

import android.content.Context;

import com.dianping.statistics.impl.DefaultStatisticsService;

/**
 * The statistics service of the newer record format; kept and uploaded as the default one.
 */
public abstract class NewDefaultStatisticsService extends DefaultStatisticsService {

    public NewDefaultStatisticsService(Context context, String name, String url) {
        super(context, name, url);
    }
}
