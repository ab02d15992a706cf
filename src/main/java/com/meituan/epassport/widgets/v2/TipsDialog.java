/*
 * A centered dialog with a fixed style that shows a title, a tips message and one confirm button,
 * all taken from an inflated layout. create returns a new instance whose views are inflated in the
 * constructor, so the chained setters can fill them before show. When the dialog is first created,
 * onCreate sizes the window. Confirm clicks go through TipsDialogClickListener back to
 * invokeListener, which passes the dialog itself to the caller's listener.
 */
package com.meituan.epassport.widgets.v2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.utils.DimenUtils;

public class TipsDialog extends Dialog {
    
    public interface OnDialogClickListener {
        void onClick(TipsDialog dialog);
    }

    public static TipsDialog create(final @NonNull Activity activity) {
        return new TipsDialog(activity);
    }

    private TextView titleView;
    private TextView tipsView;
    private TextView confirmButton;
    private Activity activity;

    static {
        PaladinResources.register("0024fbe8fea49d5d7968fc4e6e4389be");
    }

    /**
     * Inflation and setContentView happen here, not in onCreate, so the view fields exist before
     * any setter is called. The activity is kept so the window width can be measured later.
     */
    private TipsDialog(@NonNull Activity activity) {
        super(activity, R.style.TipsDialog);
        this.activity = activity;
        final View rootView = inflateContentView();
        setContentView(rootView);
    }

    /**
     * Window sizing is deferred to onCreate, which Dialog runs when it is first created, typically
     * on the first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
    }

    /**
     * Returns this for chaining; if the layout lacks the id, the view is null and the call does
     * nothing.
     */
    public TipsDialog setTitleText(@StringRes int res) {
        if (titleView != null) {
            titleView.setText(res);
        }
        return this;
    }
    
    public TipsDialog setTipsText(@StringRes int res) {
        if (tipsView != null) {
            tipsView.setText(res);
        }
        return this;
    }

    /**
     * Each call replaces the button's listener with a new wrapper around this dialog and the given
     * listener. Nothing on this path dismisses the dialog; a listener that wants it closed must
     * call dismiss on the dialog it receives.
     */
    public TipsDialog setConfirmButton(@StringRes int text, OnDialogClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(TipsDialogClickListener.create(this, listener));
        }
        return this;
    }

    /**
     * The listener must be non-null, because it is called without a check.
     */
    void invokeListener(OnDialogClickListener listener, View view) {
        listener.onClick(this);
    }

    private View inflateContentView() {
        final View rootView = LayoutInflater.from(getContext())
                .inflate(PaladinResources.resolveLayout(R.layout.epassport_dialog_tips), null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        tipsView = (TextView) rootView.findViewById(R.id.tips);
        confirmButton = (TextView) rootView.findViewById(R.id.btn);
        return rootView;
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Width is the screen width minus whatever DimenUtils.dp2px returns for 100; height
            // wraps the content. If getWindow returns null, nothing changes.
            window.setLayout(DimenUtils.getScreenWidth(activity) - DimenUtils.dp2px(getContext(), 100.0F),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
