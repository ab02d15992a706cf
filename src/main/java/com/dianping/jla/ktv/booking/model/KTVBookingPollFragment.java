/*
 * Polls the server for badge counts while the fragment is resumed. The first resume sends a
 * request at once, and later resumes schedule one after mLoopTime. Each successful response sets
 * the next interval from LoopsTime, stores each entry's count in KTVBookingNotationManager, posts
 * a sticky KTVBookingUpdateNotation and schedules the next poll. Failures reschedule until the
 * retry limit is reached. Pausing stops the scheduling, and destroying aborts the request and
 * resets the notation manager.
 */
package com.dianping.jla.ktv.booking.model;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

/**
 * KTV预订服务按钮右上方消息数拉取
 */
public class KTVBookingPollFragment extends MerchantFragment implements RequestHandler<MApiRequest, MApiResponse> {

    /**
     * Bounds for the poll interval in milliseconds, from 10 seconds to 24 hours. Before any
     * response arrives, the interval is 60 seconds.
     */
    private static final int MIN_LOOP_TIME = 10000;
    private static final int MAX_LOOP_TIME =  24 * 60 * 60 * 1000;
    private int mLoopTime = 60 * 1000;
    /**
     * Limit on consecutive failures. The fifth failure stops polling until the next resume resets
     * the count.
     */
    private int mPollRetryMaxTimes = 5;

    private boolean mIsPolling;
    private int mPollRetryCount;
    private boolean mFirstResume = true;

    private MApiRequest mRequest;
    private Handler mPollHandler;

    static {
        b.a("4222196ed2eb3d102fe7751293c41ac9");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mPollHandler = new Handler(Looper.getMainLooper());
        Uri uri = Uri.parse("https://api.example/");
        uri = uri.buildUpon().path("/ktv/api/ktvmerchantnotationquery.mp").build();
        // Built once, with caching disabled, and reused for every poll, so callbacks can match
        // responses to it by identity.
        mRequest = mapiGet(this, uri.toString(), CacheType.DISABLED);
    }

    private void sendRequest() {
        if (mRequest != null) {
            mapiService().exec(mRequest, (RequestHandler<MApiRequest, MApiResponse>) this);
        }
    }

    /**
     * Removing before posting keeps at most one poll pending. Nothing is scheduled once paused.
     */
    private void pollRequest() {
        if (mIsPolling) {
            mPollHandler.removeCallbacks(mPollRunnable);
            mPollHandler.postDelayed(mPollRunnable, mLoopTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsPolling stops a second start. The first resume fetches at once so counts show without
        // waiting a full interval.
        if (!mIsPolling) {
            mIsPolling = !mIsPolling;
            mPollRetryCount = 0;
            if (mFirstResume) {
                mFirstResume = false;
                sendRequest();
            } else {
                pollRequest();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsPolling) {
            mIsPolling = !mIsPolling;
            mPollHandler.removeCallbacks(mPollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending poll. The notation manager is reset so the next instance starts
        // with empty counts.
        mPollHandler.removeCallbacksAndMessages(null);
        if (mRequest != null) {
            mapiService().abort(mRequest, (RequestHandler<MApiRequest, MApiResponse>) this, true);
        }
        KTVBookingNotationManager.instance().destroy();
    }

    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            sendRequest();
        }
    };

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses to any other request are ignored.
        if (mApiRequest != mRequest) {
            return;
        }

        mPollRetryCount = 0;

        if (mApiResponse == null) {
            pollRequest();
            return;
        }

        DPObject result = (DPObject) mApiResponse.result();
        if (result == null) {
            pollRequest();
            return;
        }

        int loopTime = result.getInt("LoopsTime") * 1000;
        // Converts seconds to milliseconds, then clamps. For example, LoopsTime 5 gives 5000,
        // which is raised to 10000; 30 gives 30000 unchanged; 0 gives 10000.
        mLoopTime = Math.min(Math.max(MIN_LOOP_TIME, loopTime), MAX_LOOP_TIME);

        DPObject[] objects =  result.getArray("KtvMerchantPopNotationList");
        // With no entries, the stored counts stay as they were and no event is posted, but polling
        // continues.
        if (objects == null || objects.length == 0) {
            pollRequest();
            return;
        }

        for (DPObject object : objects) {
            if (object != null) {
                KTVBookingNotationManager.instance().updateNotation(object.getString("MerchantButtonKey"), object.getInt("NotationNum"));
            }
        }

        // Posted sticky so an order-manage fragment that registers later still receives the latest
        // update.
        EventBus.getDefault().postSticky(new KTVBookingUpdateNotation());
        pollRequest();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest != mRequest) {
            return;
        }

        mPollRetryCount++;
        // Returning without rescheduling ends polling. For example, the fifth consecutive failure
        // stops it, while any onRequestFinish in between resets the count to 0.
        if (mPollRetryCount >= mPollRetryMaxTimes) {
            return;
        }

        pollRequest();
    }
}
