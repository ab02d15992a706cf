package com.meituan.android.yoda.model;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;
import java.util.Map;

/**
 * The verification's analytics: what a page (a fragment or view) reports with each event (bid,
 * request code, action, confirm type, page cid and key, time on the page), the click and input
 * events, and the error reports. Everything goes out on the statistics channel {@link #CHANNEL}.
 */
public final class StatisticsModel {

    public static final String CHANNEL = "techportal";
    static final String BID_INPUT_FOCUSED = "b_yoda_input_focus_mc";
    static final String BID_ERROR = "b_yoda_error_sc";

    private StatisticsModel() {
    }

    /** What a page reports with each event. */
    public interface PageInfo {

        PageInfo setBid(String bid);

        String getBid();

        PageInfo setConfirmType(int confirmType);

        int getConfirmType();

        PageInfo setRequestCode(String requestCode);

        String getRequestCode();

        long getPageDuration();

        PageInfo setAction(String action);

        String getAction();

        PageInfo setPageCid(String pageCid);

        String getPageCid();

        PageInfo setPageInfoKey(String pageInfoKey);

        String getPageInfoKey();
    }

    public static class PageInfoImpl implements PageInfo {

        private String bid;
        private int confirmType;
        private String requestCode;
        private long pageDuration;
        private String action;
        private String pageCid;
        private String pageInfoKey;

        @Override
        public PageInfo setBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public String getBid() {
            return bid;
        }

        @Override
        public PageInfo setConfirmType(int confirmType) {
            this.confirmType = confirmType;
            return this;
        }

        @Override
        public int getConfirmType() {
            return confirmType;
        }

        @Override
        public PageInfo setRequestCode(String requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public String getRequestCode() {
            return requestCode;
        }

        public PageInfo updatePageDuration(long duration) {
            this.pageDuration = duration;
            return this;
        }

        @Override
        public long getPageDuration() {
            return pageDuration;
        }

        @Override
        public PageInfo setAction(String action) {
            this.action = action;
            return this;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public PageInfo setPageCid(String pageCid) {
            this.pageCid = pageCid;
            return this;
        }

        @Override
        public String getPageCid() {
            return pageCid;
        }

        @Override
        public PageInfo setPageInfoKey(String pageInfoKey) {
            this.pageInfoKey = pageInfoKey;
            return this;
        }

        @Override
        public String getPageInfoKey() {
            return pageInfoKey;
        }
    }

    /** The events of one page. */
    public static final class Reporter {

        private final PageInfo page;

        Reporter(PageInfo page) {
            this.page = page;
        }

        /** A click on the element the page's bid names. */
        public void sendClick() {
            if (page == null || TextUtils.isEmpty(page.getBid())) {
                return;
            }
            Statistics.getChannel(CHANNEL).writeModelClick(page.getPageInfoKey(), page.getBid(), values(page),
                    page.getPageCid());
        }

        /** The user put the focus in one of the page's inputs. */
        public void onInputFocused() {
            if (page == null) {
                return;
            }
            String bid = TextUtils.isEmpty(page.getBid()) ? BID_INPUT_FOCUSED : page.getBid();
            Statistics.getChannel(CHANNEL).writeModelClick(page.getPageInfoKey(), bid, values(page),
                    page.getPageCid());
        }
    }

    public static Reporter of(PageInfo page) {
        return new Reporter(page);
    }

    public static Reporter forPage(PageInfo page) {
        return new Reporter(page);
    }

    /** Drops what the last verification left: the count of its error reports. */
    public static void clear() {
        ErrorReporter.getInstance().clear();
    }

    static Map<String, Object> values(PageInfo page) {
        Map<String, Object> values = new HashMap<>();
        values.put("requestCode", page.getRequestCode());
        values.put("action", page.getAction());
        values.put("confirmType", page.getConfirmType());
        values.put("duration", page.getPageDuration());
        return values;
    }

    /**
     * Reports what went wrong in a verification (a bad answer of the server, data that can't be
     * read), with the page it happened on when the source is one.
     */
    public static final class ErrorReporter {

        private static final ErrorReporter INSTANCE = new ErrorReporter();

        /** Errors reported in this verification; each report carries its number ("seq"). */
        private int reported;

        public static ErrorReporter getInstance() {
            return INSTANCE;
        }

        /** A message with the raw data that caused it. */
        public void report(String message, Object source, String data) {
            Map<String, Object> values = new HashMap<>();
            values.put("message", message);
            values.put("data", data);
            send(source, values);
        }

        /** An error of the server, with where (code) and on what data it happened. */
        public void reportError(Error error, Object source, int where, String data) {
            Map<String, Object> values = new HashMap<>();
            values.put("code", error == null ? null : error.code);
            values.put("message", error == null ? null : error.message);
            values.put("where", where);
            values.put("data", data);
            send(source, values);
        }

        synchronized void clear() {
            reported = 0;
        }

        private void send(Object source, Map<String, Object> values) {
            String pageKey = null;
            String cid = null;
            if (source instanceof PageInfo) {
                PageInfo page = (PageInfo) source;
                values.putAll(StatisticsModel.values(page));
                pageKey = page.getPageInfoKey();
                cid = page.getPageCid();
            } else if (source != null) {
                values.put("source", source.getClass().getName());
            }
            synchronized (this) {
                reported++;
                values.put("seq", reported);
            }
            Statistics.getChannel(CHANNEL).writeSystemCheck(pageKey, BID_ERROR, values, cid);
        }
    }
}
