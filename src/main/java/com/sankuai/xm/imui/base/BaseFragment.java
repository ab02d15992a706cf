/*
 * Base support-library fragment for IM UI screens. On attach it records the screen width into a
 * static field shared by all instances. If IMUIManager is not initialized, it finishes the host
 * activity. It owns a Handler bound to the thread that runs onCreate, which postTask and
 * cancelTask use. Dialogs are dismissed in onDestroyView, and onDestroy clears all pending tasks
 * and unregisters the theme listener. initTheme looks up the theme for the current session's
 * channel and applies it through onThemeChanged, which subclasses override.
 */
package com.sankuai.xm.imui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;

public class BaseFragment extends Fragment implements ThemeManager.ThemeListener {

    static {
        com.meituan.android.paladin.b.a("b0a1b9be033810edeaaaf77d9d947219");
    }

    protected Handler mHandler = null;

    private Dialog mShowMsgDialog;

    private Dialog mNeverRequestDialog;

    /**
     * Static and rewritten on each attach, so it holds the width measured by the most recently
     * attached fragment.
     */
    public static int phoneWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context == null) return;
        phoneWidth = ClipboardUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the IM UI layer is not initialized the host activity is finished, but the rest of
        // onCreate still runs, so mHandler is still set.
        boolean mHas = com.sankuai.xm.imui.IMUIManager.getInstance().isInitialized();
        if (!mHas && this.getActivity() != null) {
            this.getActivity().finish();
        }

        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dialogs are dismissed before the view is torn down and their references dropped, so a
        // recreated view builds fresh ones on demand.
        DialogUtils.dismissIfAlive(mShowMsgDialog);
        DialogUtils.dismissIfAlive(mNeverRequestDialog);
        mShowMsgDialog = null;
        mNeverRequestDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so tasks from postTask never
        // run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        ThemeManager.getInstance().removeListener(this);

    }

    /**
     * Tasks posted before onCreate are dropped because mHandler is still null then.
     */
    public void postTask(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        }
    }

    /**
     * delay is in milliseconds, as Handler.postDelayed expects.
     */
    public void postTask(Runnable task, int delay) {
        if (mHandler != null) {
            mHandler.postDelayed(task, delay);
        }
    }

    public void cancelTask(Runnable task) {
        if (mHandler != null) {
            mHandler.removeCallbacks(task);
        }
    }


    /**
     * The dialog is created once and reused on later calls; if creation yields null, nothing is
     * shown.
     */
    public void showNeverRequestMessage(String tips) {
        if (mNeverRequestDialog == null) {
            mNeverRequestDialog = UiUtils.createPermissionDialog(getActivity(), tips);
        }
        if (mNeverRequestDialog != null) {
            DialogUtils.showIfAlive(mNeverRequestDialog);
        }
    }

    protected short getChannel() {
        return SessionManager.getInstance().getCurrentSession().getChannel();
    }


    /**
     * Does nothing when the theme manager has no theme for this channel.
     */
    protected void initTheme() {
        PageTheme pageTheme = ThemeManager.getInstance().getPageTheme(getChannel());
        if (pageTheme == null) return;
        onThemeChanged(pageTheme);
    }


    public void onThemeChanged(PageTheme pageTheme) {

    }


}
