/*
 * Opens the message centre against a local merchant API server and waits for the first group's
 * title to show. The test then changes the server's group, pulls the list by touch and waits for
 * the new title. setUp configures the image loader, starts the server as the app's network mock,
 * seeds one group and gives the account an edper. tearDown turns the mock and debug mode off,
 * stops the server, destroys the loader and logs out. shownTitle polls the main looper, and pull
 * sends the drag gesture.
 */
package com.dianping.message.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MessageCenterAnswers;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre (dpmer://messagecenter), a list on the pull-to-refresh base: it shows the
 * server's message groups when it opens, and pulling the list down asks again and shows the new
 * answer in place of the old.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /**
     * The server counts hits on this path, so each fetch of the list is one hit.
     */
    private static final String PATH = "/merchant/index/messagecenter.mp";

    private MerchantApiServer server;
    /**
     * Held so the test can swap the group after the first load; the server answers from this list,
     * so the next fetch sees the change.
     */
    private List<MessageCenterAnswers.Group> groups;

    @Before
    public void setUp() throws Exception {
        // as com.dianping.init.ImageLoaderInit does at start-up (that task is not in the build yet)
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).build();
        // The rows go through the shared ImageLoader, which needs a configuration before it can
        // show anything.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(DPApplication.instance())
                .defaultDisplayImageOptions(options).build());
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        groups = server.answers(MessageCenterAnswers.class);
        groups.add(new MessageCenterAnswers.Group("系统消息", "第1条", 1));
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        ImageLoader.getInstance().destroy();
        DPApplication.instance().accountService().logout();
    }

    /** Runs the main looper until the list's first message group shows the title, or 20 s pass. */
    private static String shownTitle(ListView list, String title) throws InterruptedException {
        String shown = null;
        // A deadline 20 s from now. Sleeping 10 ms between idles gives the server's thread time to
        // answer.
        long end = System.currentTimeMillis() + 20000;
        while (!title.equals(shown) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only the first DPObject row is read; header rows are skipped.
                if (adapter.getItem(i) instanceof DPObject) {
                    shown = ((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString();
                    break;
                }
            }
        }
        // Returns the last title seen, which may be null or the old one, so the assertion shows
        // what was on screen.
        return shown;
    }

    private static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to 60 and then to 600, and up there: a 590 px drag downward, the
        // gesture that makes the list refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void pullingTheListDownShowsTheServersNewAnswer() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://messagecenter"));
        assertEquals(MessageListActivity.class.getName(),
                DPApplication.instance().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.list);
        ListView list = view.getRefreshableView();

        assertEquals("系统消息", shownTitle(list, "系统消息"));
        // Opening the screen fetched once.
        assertEquals(1, server.hits(PATH));

        // the server's messages change, and a pull shows them
        groups.set(0, new MessageCenterAnswers.Group("订单消息", "第2条", 2));
        pull(view);

        assertEquals("订单消息", shownTitle(list, "订单消息"));
        // The pull fetched a second time, and the refreshing state has ended by the time the new
        // title shows.
        assertEquals(2, server.hits(PATH));
        assertFalse(view.isRefreshing());
    }
}
