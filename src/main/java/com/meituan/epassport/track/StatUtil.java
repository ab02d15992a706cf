/*
 * Sends click, exposure, page-start and page-end tracking events for the SDK. Every event method
 * follows the same order: it logs its arguments when EPassportSDK reports test tracking, hands the
 * event to the TrackAdapter and returns if one is set, and writes to Statistics only when there is
 * no adapter and Statistics is initialized.
 */
package com.meituan.epassport.track;

import android.support.annotation.NonNull;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {

    static {
        com.meituan.android.paladin.b.a("0af58d2792571870a9c9db0dd046ac61");
    }

    /**
     * Unlike the event methods, this ignores the adapter and the initialized check and passes the
     * class name straight to Statistics.disableAutoPVPD.
     */
    public static void disableAutoPV(@NonNull String clazzName) {
        Statistics.disableAutoPVPD(clazzName);
    }

    /**
     * 点击事件埋点，若设置了 TrackAdapter 则交由其处理
     */
    public static void onClick(@NonNull String pageInfoKey,
                               @NonNull String cid,
                               @NonNull String bid) {

        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.i("StatUtil", String.format("Click Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]",
                    pageInfoKey, bid, cid));
        }

        // When an adapter is set, the return means the event is never also written through
        // Statistics. The adapter receives bid before cid, which is the reverse of this method's
        // parameter order.
        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            EPassportSDK.getInstance().getTrackAdapter().click(pageInfoKey, bid, cid);
            return;
        }

        // Without an adapter and before Statistics is initialized, the click is dropped silently.
        if (Statistics.isInitialized()) {
            Statistics.getChannel().writeModelClick(pageInfoKey, bid, createEmptyMap(), cid);
        }
    }

    /**
     * 曝光事件埋点，若设置了 TrackAdapter 则交由其处理
     */
    public static void sendView(@NonNull String pageInfoKey,
                                @NonNull String cid,
                                @NonNull String bid) {

        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.i("StatUtil", String.format("View Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]",
                    pageInfoKey, bid, cid));
        }

        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            EPassportSDK.getInstance().getTrackAdapter().view(pageInfoKey, bid, cid);
            return;
        }

        if (Statistics.isInitialized()) {
            Statistics.getChannel().writeModelView(pageInfoKey, bid, createEmptyMap(), cid);
        }
    }

    public static void onPageStart(@NonNull String pageInfoKey,
                                   @NonNull String cid) {

        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.i("StatUtil", String.format("PageStart Tracker : pageInfoKey=[%s], cid=[%s]",
                    pageInfoKey, cid));
        }

        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            EPassportSDK.getInstance().getTrackAdapter().pageStart(pageInfoKey, cid);
            return;
        }

        if (Statistics.isInitialized()) {
            // Page info is added before the page view is written. onPageEnd does not add it again
            // and only writes the disappear event for the same key.
            Statistics.addPageInfo(pageInfoKey, cid);
            Statistics.getChannel().writePageView(pageInfoKey, cid, createEmptyMap());
        }
    }

    public static void onPageEnd(@NonNull String pageInfoKey,
                                 @NonNull String cid) {

        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.i("StatUtil", String.format("PageEnd Tracker : pageInfoKey=[%s], cid=[%s]",
                    pageInfoKey, cid));
        }

        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            EPassportSDK.getInstance().getTrackAdapter().pageEnd(pageInfoKey, cid);
            return;
        }

        if (Statistics.isInitialized()) {
            Statistics.getChannel().writePageDisappear(pageInfoKey, cid, createEmptyMap());
        }
    }

    /**
     * Each event gets a new, empty mutable map, so no attribute map is shared between events.
     */
    private static Map<String, Object> createEmptyMap() {
        return new HashMap<>();
    }
}
