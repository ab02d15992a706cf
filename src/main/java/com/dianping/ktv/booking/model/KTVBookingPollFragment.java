/*
 * Polls the merchant notation query while the fragment is resumed. The request object is built
 * once in onCreate and reused. The first resume sends at once; later resumes wait one interval.
 * Each finished response resets the retry count, sets the interval from LoopsTime, writes each
 * notation into KTVBookingNotationManager, posts a sticky KTVBookingUpdateNotation, and schedules
 * the next poll. Failures reschedule until a retry limit is reached. onPause stops scheduling, and
 * onDestroy clears pending work, aborts the request and drops the manager singleton.
 */
package com.dianping.ktv.booking.model;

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

import de.greenrobot.event.EventBus;

/**
 * 进行轮询，负责获取标记数值的fragment
 */
public class KTVBookingPollFragment extends MerchantFragment
        implements RequestHandler<MApiRequest, MApiResponse> {

    //最小轮询时间10s
    private static final int MIN_LOOP_TIME = 10000;

    //最大轮询时间1d
    private static final int MAX_LOOP_TIME = 24 * 3600 * 1000;

    /**
     * Interval in milliseconds. The default of 60000 applies until a response supplies LoopsTime.
     */
    private int mLoopTime = 60000;

    private MApiRequest mRequest;

    private int mPollRetryMaxTimes = 5;

    /**
     * Counts consecutive failures. Any finished response or a new onResume resets it to 0.
     */
    private int mPollRetryCount;

    /**
     * True between onResume and onPause. pollRequest schedules only while this is set, so a
     * response that arrives after pause does not restart the loop.
     */
    private boolean mIsPolling;

    private boolean mFirstResume = true;

    private Handler mPollHandler;

    static {
        com.meituan.android.paladin.b.a("6e7d0856b5eab554649ac2a97fe21672");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Bound to the main looper, so mPollRunnable and the request it sends start on the UI
        // thread.
        mPollHandler = new Handler(Looper.getMainLooper());
        Uri.Builder builder = Uri.parse("https://api.example/").buildUpon();
        // Built once and reused for every poll. The callbacks recognise it by reference comparison
        // with mRequest.
        mRequest = mapiGet(this, builder
                .path("/ktv/api/ktvmerchantnotationquery.mp")
                .toString(), CacheType.DISABLED);
    }

    private void sendRequest() {
        if (mRequest != null) {
            mapiService().exec(mRequest, this);
        }
    }

    /**
     * 根据间隔时间进行轮询
     */
    private void pollRequest() {
        if (mIsPolling) {
            // Removing before posting keeps at most one pending poll, even if several paths call
            // pollRequest.
            mPollHandler.removeCallbacks(mPollRunnable);
            mPollHandler.postDelayed(mPollRunnable, mLoopTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsPolling) {
            mIsPolling = true;
            mPollRetryCount = 0;
            if (mFirstResume) {
                mFirstResume = false;
                //首次进入界面发起数据请求加快数据响应
                sendRequest();
            } else {
                // Later resumes wait a full mLoopTime before the next request instead of sending
                // at once.
                pollRequest();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsPolling) {
            mIsPolling = false;
            mPollHandler.removeCallbacks(mPollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on this handler.
        mPollHandler.removeCallbacksAndMessages(null);
        if (mRequest != null) {
            mapiService().abort(mRequest, this, true);
        }
        KTVBookingNotationManager.instance().destroy();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == mRequest) {
            // Any finished response resets the failure count, even if its content is unusable, and
            // polling continues.
            mPollRetryCount = 0;
            if (response == null) {
                //response异常，进行轮询
                pollRequest();
                return;
            }
            DPObject result = (DPObject) response.result();
            if (result == null) {
                //解析失败，进行轮询
                pollRequest();
                return;
            }
            // Converts seconds to milliseconds and clamps the result to 10 s..1 day. LoopsTime 3
            // gives 3000, raised to 10000; 30 gives 30000; 100000 gives 100000000, capped to
            // 86400000.
            mLoopTime = Math.min(Math.max(MIN_LOOP_TIME, result.getInt("LoopsTime") * 1000), MAX_LOOP_TIME);
            DPObject[] notationList = result.getArray("KtvMerchantPopNotationList");
            // The interval was already updated above, so an empty list still changes the next
            // delay.
            if (notationList == null || notationList.length == 0) {
                //当标记为null或者为空的时候，进行轮询
                pollRequest();
                return;
            }
            for (DPObject notation : notationList) {
                if (notation != null) {
                    // Negative NotationNum values are dropped by updateNotation, so the previous
                    // count stays.
                    KTVBookingNotationManager.instance().updateNotation(notation.getString("MerchantButtonKey"), notation.getInt("NotationNum"));
                }
            }
            // Sticky, so a subscriber that registers later still receives the latest event.
            EventBus.getDefault().postSticky(new KTVBookingUpdateNotation());
            pollRequest();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mRequest) {
            mPollRetryCount++;
            // With a limit of 5, failures 1 to 4 reschedule. The fifth consecutive failure ends
            // the loop until the next onResume.
            if (mPollRetryCount < mPollRetryMaxTimes) {
                pollRequest();
            }
        }
    }

    /**
     * 轮询发起请求任务
     */
    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            sendRequest();
        }
    };
}
