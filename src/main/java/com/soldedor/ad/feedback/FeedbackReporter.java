package com.soldedor.ad.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.soldedor.ad.network.HttpRequest;
import com.soldedor.ad.network.HttpService;
import com.soldedor.ad.network.OkHttpNetwork;
import com.soldedor.ad.util.AdLogger;

import java.util.List;
import java.util.Map;

/**
 * Reports a user's negative feedback on an ad: the feedback is written to the ad log, and each
 * third-party monitor link the ad carries is requested once, off the calling thread.
 */
public class FeedbackReporter {
    public FeedbackReporter(Context context) {
    }

    public void report(final String feedback, final int act, final List<String> thirdURLs, final Map<String, String> extra) {
        AdLogger.log("feedback act=" + act + " info=" + feedback + " extra=" + extra);
        if (thirdURLs == null || thirdURLs.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpService service = new OkHttpNetwork();
                for (String url : thirdURLs) {
                    if (!TextUtils.isEmpty(url)) {
                        service.execute(new HttpRequest(url, null, null, null), null);
                    }
                }
            }
        }, "midas-feedback").start();
    }
}
