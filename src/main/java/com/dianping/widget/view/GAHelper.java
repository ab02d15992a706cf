package com.dianping.widget.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.dianping.judas.interfaces.GAPageProvider;

/**
 * The app's statistics entry point: taps, views and page views of screens and views, written
 * through GAHelperDp to the statistics channel. Integer.MAX_VALUE stands for "no index".
 */
public class GAHelper {

    public static final String ACTION_TAP = "tap";
    public static final String ACTION_VIEW = "view";

    private static final GAHelper INSTANCE = new GAHelper();

    private final GAHelperDp helper = new GAHelperDp();

    public static GAHelper instance() {
        return INSTANCE;
    }

    /** A tap event of a page, named by its "element_id" pair and placed by its "index" pair. */
    public void uploadGA(Context context, GAUserInfo gaUserInfo, java.util.List<GANameValuePair> params) {
        String elementId = null;
        int index = Integer.MAX_VALUE;
        for (GANameValuePair pair : params) {
            if ("element_id".equals(pair.getName())) {
                elementId = pair.getValue();
            } else if ("index".equals(pair.getName())) {
                try {
                    index = Integer.parseInt(pair.getValue());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        helper.contextStatisticsEvent(context, elementId, null, index, gaUserInfo, ACTION_TAP, null);
    }

    /** An event of a screen (or other context) carrying the given user info. */
    public void contextStatisticsEvent(Context context, String elementId, GAUserInfo gaUserInfo, String action) {
        helper.contextStatisticsEvent(context, elementId, null, Integer.MAX_VALUE, gaUserInfo, action, null);
    }

    /** An event of a screen with a title and a position. */
    public void contextStatisticsEvent(Context context, String elementId, String title, int index, String action) {
        helper.contextStatisticsEvent(context, elementId, title, index, null, action, null);
    }

    public void statisticsEvent(Context context, String elementId, String action) {
        contextStatisticsEvent(context, elementId, null, Integer.MAX_VALUE, action);
    }

    public void statisticsEvent(Context context, String elementId, String title, String action) {
        contextStatisticsEvent(context, elementId, title, Integer.MAX_VALUE, action);
    }

    public void statisticsEvent(Context context, String elementId, String title, int index, String action) {
        contextStatisticsEvent(context, elementId, title, index, action);
    }

    /** An event of a view that carries its own statistics id and user info (a GAViewDotter). */
    public void statisticsEvent(View view, String action) {
        helper.statisticsEvent(view, Integer.MAX_VALUE, action);
    }

    public void statisticsEvent(View view, int index, String action) {
        helper.statisticsEvent(view, index, action);
    }

    /** A view event (GAHelperDp.uploadGA): the view's element id, index and user info, under its action. */
    public void statisticsEvent(View view, int index, String eventType, String action,
                                com.meituan.android.common.statistics.channel.EventName eventName) {
        helper.contextStatisticsEvent(view.getContext(), com.dianping.judas.util.GAViewUtils.getElementId(view),
                null, index, com.dianping.judas.util.GAViewUtils.getGAUserInfo(view), action, null);
    }

    /** A page view of the current page under the request id. */
    public void setRequestId(Context context, String requestId, GAUserInfo gaUserInfo, boolean isRequestSuccess) {
        helper.setRequestId(context, requestId, gaUserInfo, isRequestSuccess);
    }

    public void setGAPageName(String pageName) {
        GAHelperDp.gaPageName = pageName;
    }

    public String getGAPageName() {
        return GAHelperDp.getGAPageName();
    }

    /** Reads the utm and marketing source of a dpmer/dianping link into the user info. */
    public boolean getUtmAndMarketingSource(GAUserInfo gaUserInfo, Uri uri) {
        return helper.getUtmAndMarketingSource(gaUserInfo, uri);
    }

    /** Reports a view as seen on its page now, at the given position. */
    public void showExposedViewImmediately(String entityId, View view, int index) {
        Context context = helper.getGAContext(view.getContext());
        if (context instanceof GAPageProvider) {
            helper.addGAView((GAPageProvider) context, view, index, entityId, true, false);
        }
    }
}
