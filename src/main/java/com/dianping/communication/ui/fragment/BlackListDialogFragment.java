/*
 * Shows a confirmation dialog with cancel and OK buttons, and both buttons dismiss it. When the
 * host activity is an IBusinessPluginView, OK also builds a PluginPresenter on that activity and
 * copies the shop and user ids from the activity's chat presenter when one is available. It then
 * calls addBlackList. onStart makes the dialog non-cancelable and sizes its window to 72% of the
 * screen width, with content height and a transparent background.
 */
package com.dianping.communication.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dianping.communication.presenter.PluginPresenter;
import com.dianping.communication.view.IBusinessPluginView;
import com.dianping.dppos.R;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.b;

public class BlackListDialogFragment extends DialogFragment {
    static {
        b.a("f0c54722700277cfc760d3818c0b8449");
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(b.a(R.layout.black_list_dialog_layout), null);
        rootView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State loss is allowed here, so dismissing does not throw if the host activity
                // has already saved its state.
                dismissAllowingStateLoss();
                if (getActivity() instanceof IBusinessPluginView) {
                    PluginPresenter pluginPresenter = new PluginPresenter((IBusinessPluginView) getActivity());
                    // If there is no chat presenter, the ids stay unset on pluginPresenter and
                    // addBlackList still runs.
                    if (getActivity() instanceof IView) {
                        IChatPresenter presenter = ((IView) getActivity()).getPresenter();
                        if (presenter != null) {
                            pluginPresenter.setShopId(presenter.getShopId());
                            pluginPresenter.setUserId(presenter.getUserId());
                        }
                    }
                    pluginPresenter.addBlackList();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside taps cannot close the dialog, so only the two buttons
            // dismiss it.
            dialog.setCancelable(false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            if (window != null) {
                // A 1080-pixel-wide screen gives 1080 × 0.72 = 777.6, which the int cast truncates
                // to a 777-pixel window.
                window.setLayout((int) (dm.widthPixels * 0.72), ViewGroup.LayoutParams.WRAP_CONTENT);
                // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                // background shows around the content.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }
}
