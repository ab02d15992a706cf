/*
 * Adds a RowsPage to a bare FragmentActivity and waits on the main looper with AppStart.idleUntil.
 * The page's createCall records each offset and limit it is asked for and returns a RowsCall,
 * which builds its rows at once and posts the answer or failure to the main looper, as a network
 * callback would arrive. The paging test reads the requests in asked and whether the page
 * controller expects more; the error test starts with a failing total, then raises it and clicks
 * the error page's button.
 */
package com.sankuai.meituan.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.aurora.AppStart;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The old paged list page: a PagedListFragment asks its call for a page by
 * offset and limit, shows the rows, appends the next page when asked, and stops asking once a page
 * comes back short; a failed first page shows the error empty page with its retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {

    @Test
    public void pagesAreAppendedUntilAShortPageEndsTheList() throws Exception {
        // 45 rows at 20 a page gives pages of 20, 20 and 5; the third is short, so the list ends
        // at 45.
        RowsPage page = open(45);
        AppStart.idleUntil(() -> page.rows() == 20);
        assertEquals("offset=0 limit=20", page.asked.get(0));
        // A full page of 20 leaves hasNext true.
        assertTrue(page.pageController.hasNext());

        page.loadNextPage();
        AppStart.idleUntil(() -> page.rows() == 40);
        assertEquals("offset=20 limit=20", page.asked.get(1));
        // Rows are numbered from 1, so row 40 sits at index 39.
        assertEquals("第40行", page.getListAdapter().getItem(39));

        page.loadNextPage();
        AppStart.idleUntil(() -> page.rows() == 45);
        // The 5-row page is shorter than the limit of 20, so hasNext turns false.
        assertFalse(page.pageController.hasNext());
        // An ask after the end must not reach createCall, so asked stays at 3 entries.
        page.loadNextPage();
        AppStart.idleUntil(() -> true);
        assertEquals(3, page.asked.size());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorPageWhoseButtonRetries() throws Exception {
        // A negative total makes every request fail.
        RowsPage page = open(-1);
        AppStart.idleUntil(() -> page.asked.size() == 1 && page.getErrorEmptyView() != null
                && page.getErrorEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getDefaultEmptyView().getVisibility());

        // Raised before the click, so the retry's call is built with 3 rows and succeeds.
        page.total = 3;
        findButton(page.getErrorEmptyView()).performClick();
        AppStart.idleUntil(() -> page.rows() == 3);
        // One failed request and one retry.
        assertEquals(2, page.asked.size());
    }

    private static RowsPage open(int total) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowsPage page = new RowsPage();
        page.total = total;
        // commitNow adds the fragment synchronously instead of on a later pass of the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /**
     * Depth-first search that returns the first Button it meets, or null when the tree has none.
     */
    private static View findButton(View view) {
        if (view instanceof android.widget.Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page of rows "第N行"; its data ends at total (a negative total fails the request). */
    public static class RowsPage extends PagedListFragment<List<String>, String> {
        /**
         * Each request as "offset=N limit=M", in order; the tests check both the text and the
         * count.
         */
        final List<String> asked = new ArrayList<>();
        volatile int total;

        int rows() {
            // Zero until the adapter is set, so polling can start before the first page arrives.
            return getListAdapter() == null ? 0 : getListAdapter().getCount();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The first page request comes from this call, made once the superclass has set up the
            // fragment.
            initPageLoader();
        }

        @Override
        public PageListAdapter<String> createAdapter() {
            return new PageListAdapter<String>() {
                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh TextView for every position, ignoring convertView; enough for a list
                    // this short.
                    TextView view = new TextView(parent.getContext());
                    view.setText(items.get(position));
                    return view;
                }
            };
        }

        @Override
        public Call<List<String>> createCall(Map<String, String> reqParams) {
            // Offset and limit arrive as strings; Integer.parseInt throws NumberFormatException if
            // either is missing.
            int offset = Integer.parseInt(reqParams.get("offset"));
            int limit = Integer.parseInt(reqParams.get("limit"));
            asked.add("offset=" + offset + " limit=" + limit);
            return new RowsCall(total, offset, limit);
        }

        @Override
        public List<String> getList(List<String> data) {
            // Copies the rows so the adapter does not hold the call's own list; null stays null.
            return data == null ? null : new ArrayList<>(data);
        }
    }

    /** The rows from offset to offset + limit, answered on the main thread like a server's. */
    private static final class RowsCall implements Call<List<String>> {
        private final int total;
        private final int offset;
        private final int limit;
        private boolean executed;
        private boolean canceled;

        RowsCall(int total, int offset, int limit) {
            this.total = total;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        public Response<List<String>> execute() throws IOException {
            executed = true;
            // A negative total fails before any rows are built.
            if (total < 0) {
                throw new IOException("no server");
            }
            List<String> rows = new ArrayList<>();
            // For total 45, offset 40 and limit 20, i runs from 40 to 44, giving rows 41 to 45,
            // five in all.
            for (int i = offset; i < Math.min(total, offset + limit); i++) {
                rows.add("第" + (i + 1) + "行");
            }
            return Response.success(rows, new Ok());
        }

        @Override
        public void enqueue(Callback<List<String>> callback) {
            // enqueue runs the call at once on the caller's thread and posts only the callback, so
            // the result arrives on a later pass of the main looper.
            Handler main = new Handler(Looper.getMainLooper());
            try {
                Response<List<String>> response = execute();
                main.post(() -> callback.onResponse(this, response));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(this, e));
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<List<String>> clone() {
            // A fresh call over the same range, with executed and canceled starting false.
            return new RowsCall(total, offset, limit);
        }

        @Override
        public Request request() {
            return null;
        }
    }

    /**
     * Fixed 200 OK raw response with no headers and no body, needed only to build a successful
     * Response.
     */
    private static final class Ok implements RawResponse {
        public String url() { return "rows://page"; }
        public int code() { return 200; }
        public String reason() { return "OK"; }
        public List<Header> headers() { return Collections.emptyList(); }
        public ResponseBody body() { return null; }
    }
}
