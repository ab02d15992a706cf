/*
 * During asynchronous startup, registers the preload IPC handler and initializes the preload
 * manager, in that order. It then starts PrefetchManager with a provider that turns placeholder
 * keys into values: a 30-day time range, a day-offset timestamp, an edper cookie, or the base
 * provider's answer.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.init.base.BaseInit;
import com.dianping.pndoraemon.DoraemonPrefetchProvider;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonplugin.plugins.preload.PreloadDispatcher;
import com.meituan.doraemonplugin.plugins.preload.PreloadManager;

import java.util.Calendar;

public class PreNetworkInit extends BaseInit {
    static {
        PaladinResources.mark("67bdf9348dedf6060633116acb7ddcc1");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        PreloadDispatcher.registerIpcHandler();
        PreloadManager.getInstance().init(application);
        PrefetchManager.init(application,new DoraemonPrefetchProvider() {
            @Override
            public String getProviderValue(String key) {
                // Keys are checked in order: the exact name latest30Days, then the date_ prefix,
                // then the cookie prefix. Any other key goes to the superclass.
                if ("latest30Days".equals(key)) return last30DaysRange();
                if (key.startsWith("date_")) {
                    int dayOffset = 0;
                    try {
                        // The text after date_ is a day offset: date_-1 gives this time yesterday
                        // and date_7 this time a week ahead. A non-numeric suffix is printed and
                        // treated as 0, which gives the current time.
                        dayOffset = Integer.parseInt(key.substring(5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return dateOffsetString(dayOffset);
                }
                if (key.startsWith("cookie")) {
                    return "edper=" + MerBaseApplication.instance().accountService().edper();
                }
                return super.getProviderValue(key);
            }

            private String dateOffsetString(int days) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, days);
                // Epoch milliseconds as a decimal string, keeping the current time of day.
                return String.valueOf(calendar.getTimeInMillis());
            }

            private String last30DaysRange() {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -30);
                // Formats as start,end in epoch milliseconds, from 30 days ago to now; the two
                // ends come from separate clock reads.
                return calendar.getTimeInMillis() + "," + System.currentTimeMillis();

            }

            @Override
            public String getAccountId() {
                return String.valueOf(MerBaseApplication.instance().accountService().getUserId());
            }
        });
    }

    @Override
    public String tag() {
        return "PreNetworkInit";
    }
}
