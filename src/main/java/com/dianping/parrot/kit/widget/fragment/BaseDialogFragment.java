/*
 * Base class for dialogs pinned to the bottom of the screen: subclasses supply the content view
 * through createLayout and its height in pixels or a layout constant through getLayoutHeight. When
 * started, the window is made full width, anchored to the bottom and given that height, and the
 * host activity is told the height if it implements IExtensionDialogFragment. On dismiss, the same
 * activity gets a close call with the height.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dianping.dppos.R;

public abstract class BaseDialogFragment extends DialogFragment {

    public interface IExtensionDialogFragment {
        void extensionDialogFragmentOpen(int height);

        void extensionDialogFragmentClose(int height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return createLayout(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Tapping outside the dialog cancels it, and that leads to onDismiss and the close
        // notification.
        getDialog().setCanceledOnTouchOutside(true);
        if (window != null) {
            //去掉Dialog默认的padding
            window.setBackgroundDrawable(new ColorDrawable(0));
            //设置Dialog的位置
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // getLayoutHeight is called again for the open and close notifications, so the
            // reported heights match only if it returns the same value each time.
            lp.height = getLayoutHeight();
            //设置生效
            window.setAttributes(lp);
            // The open notification is sent only when the dialog has a window.
            if (getActivity() != null && getActivity() instanceof IExtensionDialogFragment) {
                ((IExtensionDialogFragment) getActivity()).extensionDialogFragmentOpen(getLayoutHeight());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null && getActivity() instanceof IExtensionDialogFragment) {
            ((IExtensionDialogFragment) getActivity()).extensionDialogFragmentClose(getLayoutHeight());
        }
        super.onDismiss(dialog);
    }

    public abstract View createLayout(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract int getLayoutHeight();

}
