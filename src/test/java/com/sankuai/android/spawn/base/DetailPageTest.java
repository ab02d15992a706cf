/*
 * Adds a ShopPage to a bare FragmentActivity and watches two children of its root view: the
 * content at index 1 and the error page at index 3. ShopPage's loader counts fetches in loads,
 * failing the first and returning text on the second. onLoadFinished keeps only non-null data, so
 * isEmpty is still true after the failure and the fragment shows its error page. Clicking that
 * page's button starts the second load, after which the content shows and the error page hides.
 */
package com.sankuai.android.spawn.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meituan.android.aurora.AppStart;
import com.sankuai.android.spawn.task.AbstractModelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * The old detail page: a PullToRefreshFragment loads its data off the main
 * thread through its model loader; a failed load with nothing shown gives the error page, whose
 * button loads again and shows the content.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    @Test
    public void aFailedLoadShowsTheErrorPageWhoseButtonLoadsTheContent() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShopPage page = new ShopPage();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ViewGroup root = (ViewGroup) page.getView();
        // Indexes 1 and 3 depend on the order of the fragment's layout; a change in its view tree
        // would point these at other views.
        View content = root.getChildAt(1);
        View error = root.getChildAt(3);

        // The load runs off the main thread, so the test polls rather than asserting at once.
        AppStart.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(null, page.data);

        findButton(error).performClick();
        AppStart.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("店铺详情", page.data);
        assertEquals(View.GONE, error.getVisibility());
        // Exactly two fetches: the failed first one and the one the button started.
        assertEquals(2, page.loads.get());
    }

    /**
     * Depth-first search that returns the first Button it meets, or null when the tree has none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page whose first load fails (no network) and whose next one gives its text. */
    public static class ShopPage extends PullToRefreshFragment<String> {
        /**
         * Read and bumped on the loader's background thread and read on the test thread, hence
         * atomic; its count also fixes the fail-then-succeed order.
         */
        final AtomicInteger loads = new AtomicInteger();
        String data;

        @Override
        protected void onLoadFinished(String data, Exception error) {
            // A failed load arrives with null data; skipping it keeps data already shown instead
            // of clearing it.
            if (data != null) {
                this.data = data;
            }
        }

        @Override
        protected boolean isEmpty() {
            return data == null;
        }

        @Override
        protected Loader<String> createDataLoader(boolean refresh) {
            // A new loader is made for each request, but every loader bumps the same outer
            // counter, so whichever fetch comes second succeeds.
            return new AbstractModelLoader<String>(getActivity()) {
                @Override
                protected String fetchData() throws IOException {
                    // incrementAndGet returns 1 only on the very first fetch: that one throws, and
                    // each later one returns the text.
                    if (loads.incrementAndGet() == 1) {
                        throw new IOException("no network");
                    }
                    return "店铺详情";
                }
            };
        }
    }
}
