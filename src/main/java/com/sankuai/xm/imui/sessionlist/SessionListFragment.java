package com.sankuai.xm.imui.sessionlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.view.LoadingCursorView;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;
import com.sankuai.xm.imui.sessionlist.adapter.SessionListAdapter;
import com.sankuai.xm.imui.sessionlist.view.ConnectStatusHeaderView;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.List;

/**
 * Hosts the session list and reflects the connection status in a loading bar and an optional list
 * header. It is registered as a connection listener from onCreate until onDestroy.
 */
public class SessionListFragment extends BaseFragment implements IMClient.ConnectionListener, SessionListContract.View2 {

    public static final String TAG = "SessionListFragment";

    private RecyclerView         mSessionList;
    private LoadingCursorView    mLoadingBar;
    private SessionListAdapter   mListAdapter;
    private ConnectStatusHeaderView mConStatusHeaderView;
    private SessionListContract.Presenter mPresenter;

    static {
        Paladin.record("493422f609d9eb5e8a5b6fe5e8bb022d");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Removed again in onDestroy. Status callbacks are posted to the UI thread before they
        // touch any views.
        IMClient.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(Paladin.trace(R.layout.xm_sdk_fragment_session_list), container, false);
        initView(view);
        return view;
    }

    @Override
    public void setPresenter(SessionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Takes effect only if called before the view is created. If this adapter's header is not a
     * ConnectStatusHeaderView, status updates skip the header.
     */
    public void setListAdapter(SessionListAdapter adapter) {
        mListAdapter = adapter;
    }

    private void initView(View view) {
        mLoadingBar = (LoadingCursorView) view.findViewById(R.id.loading_progress_bar);
        mLoadingBar.initAnimators();
        // Starts the view in the connected state. mLoadingBar must already be assigned, because
        // the posted runnable uses it.
        onStatusChanged(ConnectStatus.CONNECTED);
        if (mListAdapter == null) {
            mListAdapter = new SessionListAdapter(getContext());
            mConStatusHeaderView = new ConnectStatusHeaderView(getContext());
            mListAdapter.setHeaderView(mConStatusHeaderView);
        } else if (mListAdapter.getHeaderView() instanceof ConnectStatusHeaderView) {
            mConStatusHeaderView = (ConnectStatusHeaderView) mListAdapter.getHeaderView();
        }
        mSessionList = (RecyclerView) view.findViewById(R.id.session_list);
        mSessionList.setAdapter(mListAdapter);
        mSessionList.setLayoutManager(new LinearLayoutManager(getContext()));
        mSessionList.getLayoutManager().setAutoMeasureEnabled(true);
        mSessionList.setItemAnimator(new DefaultItemAnimator());
        mSessionList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A presenter injected through setPresenter is kept. start() loads the sessions
        // asynchronously.
        if (mPresenter == null) {
            mPresenter = new SessionListPresenter(this);
        }
        mPresenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoadingBar.stopAnimations();
        mLoadingBar.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMClient.getInstance().removeListener(this);
        if (mPresenter != null) {
            // Lets the presenter unregister its session listener.
            mPresenter.release();
        }
    }

    @Override
    public void onKickedOut(long arg1, int arg3) {
    }

    @Override
    public void onLogoff(boolean arg2) {
    }

    @Override
    public void onSessionListChanged(List<SessionViewEntry> session) {
        // The update can arrive after the activity is gone, so no views are touched then.
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        mListAdapter.setSessions(session);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStatusChanged(final ConnectStatus status) {
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isActivityAlive(getActivity())) {
                    return;
                }
                switch (status) {
                    case CONNECTING:
                        // The loading animation starts only while this fragment is the visible
                        // page. Every other status requests a stop.
                        if (getUserVisibleHint()) {
                            mLoadingBar.startAnimation();
                        }
                        break;
                    default:
                        mLoadingBar.requestStop();
                        break;
                }
                if (mConStatusHeaderView != null) {
                    mConStatusHeaderView.setConnectStatus(status);
                }
            }
        });
    }

    @Override
    public void onConnected(long lockId, String fp, String arg1, String arg2) {
        // Unlike onStatusChanged, the alive check runs before posting and is not repeated on the
        // UI thread.
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingBar.requestStop();
                if (mConStatusHeaderView != null) {
                    mConStatusHeaderView.setConnectStatus(ConnectStatus.CONNECTED);
                }
            }
        });
    }

    @Override
    public void onAuthError(int code) {

    }

    public void onTabClick() {
        if (mSessionList != null && mListAdapter != null) {
            // Scroll to the next session with unread messages after the first visible one, else back to the top.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) mSessionList.getLayoutManager();
            final int headerCount = mListAdapter.getHeaderCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int listSize = CollectionUtils2.sizeOf(mPresenter.getSessions());

            // Converts the first visible adapter position to a session index and starts one past
            // it. Example: with 1 header and the header at position 0, i starts at 0, the first
            // session. A position of -1 gives a negative start, and those indices are skipped.
            for (int i = firstVisibleItemPosition - headerCount + 1; i < listSize; i++) {
                if (i < 0) {
                    continue;
                }
                if (mPresenter.getSessions().get(i).getUnreadCount() > 0) {
                    // A session index plus headerCount gives the adapter position. This relies on
                    // the presenter's list being in the same order as the adapter's.
                    layoutManager.scrollToPositionWithOffset(i + headerCount, 0);
                    layoutManager.setStackFromEnd(true);
                    return;
                }
            }
            // No unread session follows the visible one, so the list goes back to the top.
            mSessionList.scrollToPosition(0);
        }
    }
}
