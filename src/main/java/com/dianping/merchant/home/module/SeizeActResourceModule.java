/*
 * Shows a horizontally scrolling list of activity cards, each with an image and a countdown to its
 * end time, fetched without cache from the mapi service. update() sends the request. A successful
 * response is compared byte for byte with the last one and is rendered only when it differs, while
 * a failure re-renders the last result or empties the module. Rendering removes all children,
 * re-adds the inflated root only for a non-null result, hands the array to the nested adapter and
 * logs one view event per item. The adapter keeps one timer per bound item view, and adapter
 * setData, rebinding and onDestroy cancel them.
 */
package com.dianping.merchant.home.module;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.RoundImageView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SeizeActResourceModule extends LinearLayout implements RequestHandler, HomeViewInterface {

    private static final String SEIZE_ACT_URL = "https://apie.dianping.com/activity/suggest/ActivitySuggestInfo.mp";

    /**
     * Last rendered response. It serves both the equality check and the fallback when a later
     * request fails, and accountChange clears it.
     */
    private DPObject lastQuestResult;
    /**
     * Pending request, cleared when its response or failure arrives, so onDestroy only aborts a
     * request that is still in flight.
     */
    MApiRequest mRequest;
    /**
     * Inflated without a parent and attached to this layout only inside setData, so the module
     * shows nothing until the first non-null result.
     */
    View mRootView;
    RecyclerView mSeizeActRecyclerView;
    SeizeActAdapter mSeizeActAdapter;

    static {
        b.a("e227167d5fd2802a6ce2cbe4c0d2a325");
    }

    public SeizeActResourceModule(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        mRootView = mLayoutInflater.inflate(b.a(R.layout.layout_seize_act), null, false);
        mSeizeActRecyclerView = (RecyclerView) mRootView.findViewById(R.id.seize_act_recyclerview);
        mSeizeActRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSeizeActAdapter = new SeizeActAdapter();
        mSeizeActRecyclerView.setAdapter(mSeizeActAdapter);
        update();
    }

    public void resetModule() {
        // Also detaches mRootView. setData depends on this before its addView, because adding a
        // view that still has a parent throws.
        removeAllViews();
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (mRequest != null) {
            // Aborting the request and cancelling the timers stops callbacks from updating views
            // after the host is destroyed.
            MerBaseApplication.instance().mapiService().abort(mRequest, this, true);
            mRequest = null;
        }
        if (mSeizeActAdapter != null) {
            mSeizeActAdapter.cancelAllCountDownTime();
        }
    }

    @Override
    public void update() {
        // Each call replaces mRequest, so a reply to an earlier request fails the identity check
        // in onRequestFinish and is ignored.
        mRequest = BasicMApiRequest.mapiGet(SEIZE_ACT_URL, CacheType.DISABLED);
        MerBaseApplication.instance().mapiService().exec(mRequest, this);
    }

    @Override
    public void accountChange() {
        // With no stored result, the next response is rendered even if its bytes match what is on
        // screen.
        lastQuestResult = null;
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        if (request == mRequest) {
            mRequest = null;
            // A null result is stored and passed to setData, which then only empties the module.
            DPObject result = (DPObject) response.result();
            // Skipping an identical response leaves the bound items and their running timers
            // untouched.
            if (lastQuestResult != null && result != null && Arrays.equals(result.toByteArray(), lastQuestResult.toByteArray())) {
                return;
            }
            lastQuestResult = result;
            setData(result);
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        if (request == mRequest) {
            mRequest = null;
            if (lastQuestResult != null) {
                setData(lastQuestResult);
            } else {
                resetModule();
            }
        }
    }

    private void setData(DPObject result) {
        resetModule();
        if (result != null) {
            DPObject[] seizeData = result.getArray("activitySuggestModels");
            addView(mRootView);
            // A null array is passed as an empty one, so the previous items are cleared under the
            // reattached root.
            mSeizeActAdapter.setData(seizeData != null ? seizeData : new DPObject[0]);

            // Logs one view event per item, with its activityId as biz_id.
            if (seizeData != null) {
                for (int i = 0; i < seizeData.length; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("biz_id", seizeData[i].getInt("activityId"));
                    String pageId = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelView(pageId, "b_pjmzvtas", map, "c_8x7udnff");
                }
            }
        }
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeSeizeMarketModule";
    }

    @Override
    public void moduleRedUpdate() {

    }


    class SeizeActAdapter extends RecyclerView.Adapter<SeizeActViewHolder> {
        /**
         * Starts empty, so getItemCount is 0 until the first setData.
         */
        private DPObject[] seizeData = new DPObject[0];
        /**
         * Timers are keyed by the hash code of the item view they update. A recycled view keeps
         * its key, so its old timer can be found and cancelled on rebind.
         */
        private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

        public void setData(DPObject[] data) {
            // Null is ignored here, which is why the module passes an empty array instead.
            if (data == null) {
                return;
            }
            seizeData = data;
            // All running timers are cancelled before notifying, since each rebind starts a new
            // one.
            cancelAllCountDownTime();
            notifyDataSetChanged();
        }

        @Override
        public SeizeActViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(b.a(R.layout.item_reize_act), parent, false);
            return new SeizeActViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SeizeActViewHolder holder, int position) {
            // Width and padding together give every card a content width of screen width W minus
            // 32dp. The first item is (W − 16) − 16, a middle item (W − 22) − 10, the last (W − 6)
            // − 10 − 16, and a lone item W − 16 − 16.
            if (getItemCount() > 1) {
                if (position == 0) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = ScreenUtils.getScreenWidth(getContext()) - PXUtils.dip2px(getContext(), 16);
                    holder.itemView.setLayoutParams(lp);
                } else if (position == seizeData.length - 1) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = ScreenUtils.getScreenWidth(getContext()) - PXUtils.dip2px(getContext(), 6);
                    holder.itemView.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = ScreenUtils.getScreenWidth(getContext()) - PXUtils.dip2px(getContext(), 22);
                    holder.itemView.setLayoutParams(lp);
                }
            } else {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(getContext());
                holder.itemView.setLayoutParams(lp);
            }

            if (getItemCount() > 1) {
                if (position == 0) {
                    holder.itemView.setPadding(PXUtils.dip2px(getContext(), 16), 0, 0, 0);
                } else if (position == seizeData.length - 1) {
                    holder.itemView.setPadding(PXUtils.dip2px(getContext(), 10), 0, PXUtils.dip2px(getContext(), 16), 0);
                } else {
                    holder.itemView.setPadding(PXUtils.dip2px(getContext(), 10), 0, 0, 0);
                }
            } else {
                holder.itemView.setPadding(PXUtils.dip2px(getContext(), 16), 0, PXUtils.dip2px(getContext(), 16), 0);
            }
            Picasso.with(getContext()).load(seizeData[position].getString("activitySuggestImageUrl"))
                    .error(b.a(R.drawable.main_adbanner_loadfailure))
                    .placeholder(b.a(R.drawable.main_adbanner_loading))
                    .error(b.a(R.drawable.main_adbanner_loadfailure))
                    .into(holder.ivPic);

            // A recycled view may still have a timer from its previous item, and that timer would
            // overwrite this item's label if left running.
            if (countDownTimers.get(holder.itemView.hashCode()) != null) {
                countDownTimers.get(holder.itemView.hashCode()).cancel();
                countDownTimers.delete(holder.itemView.hashCode());
            }
            // The label is filled at once from the remaining milliseconds. The timer then
            // refreshes it once a minute and sets the end label in onFinish.
            long leftTime = seizeData[position].getLong("activityEndTime") - System.currentTimeMillis();
            holder.tvLeftTime.setText(timeFormat(leftTime));

            CountDownTimer timer = new CountDownTimer(leftTime, 1000 * 60) {
                @Override
                public void onTick(long l) {
                    holder.tvLeftTime.setText(timeFormat(l));
                }

                @Override
                public void onFinish() {
                    holder.tvLeftTime.setText("\u3010\u5df2\u622a\u6b62\u3011");
                }
            }.start();
            countDownTimers.put(holder.itemView.hashCode(), timer);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Uses the holder's position at click time rather than the bound position, so
                    // the click matches the item now shown. NO_POSITION means the holder is no
                    // longer tied to an item.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    map.put("biz_id", seizeData[pos].getLong("activityId"));
                    String pageId = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(pageId, "b_bf0r7sru", map, "c_8x7udnff");
                    TitansIntentUtils.startActivity(getContext(), seizeData[pos].getString("activityJumpUrl"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return seizeData.length;
        }

        public void cancelAllCountDownTime() {
            for (int i = 0; i < countDownTimers.size(); i++) {
                countDownTimers.valueAt(i).cancel();
            }
            countDownTimers.clear();
        }

        /**
         * Splits the remaining milliseconds into days, hours, minutes and seconds. For example,
         * 90,061,000 gives 1, 1, 1 and 1, and the result is the three larger counts with their
         * unit suffixes, dropping the seconds.
         */
        public String timeFormat(long leftTime) {
            long day = leftTime / DateUtils.DAY_IN_MILLIS;
            long hour = (leftTime % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;
            long min = (leftTime % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
            long sec = (leftTime % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS;
            if (day > 0 || hour > 0 || min > 0 || sec > 0) {
                // Reached only when 1 to 59 whole seconds remain. For example, 30,000 ms gives sec
                // 30 and this short label.
                if (day <= 0 && hour <= 0 && min <= 0 && sec < 60) {
                    return "\u3010\u5c0f\u4e8e1\u5206\u949f\u3011";
                }
                return day + "\u5929" + hour + "\u65f6" + min + "\u5206";
            }
            // Less than one second left, zero or a negative time all return the same label that
            // onFinish sets.
            return "\u3010\u5df2\u622a\u6b62\u3011";
        }
    }

    class SeizeActViewHolder extends RecyclerView.ViewHolder {
        RoundImageView ivPic;
        TextView tvLeftTime;

        public SeizeActViewHolder(View itemView) {
            super(itemView);
            ivPic = (RoundImageView) itemView.findViewById(R.id.iv_act_pic);
            tvLeftTime = (TextView) itemView.findViewById(R.id.tv_act_left_time);
        }
    }
}
