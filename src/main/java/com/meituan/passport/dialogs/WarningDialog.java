/*
 * Shows a custom-layout warning with a message and two buttons. Their texts, the padding size and
 * which button is emphasized come from the arguments bundle written by WarningDialogBuilder, while
 * the click listeners are set as fields. onViewCreated reads the bundle, falling back to string
 * resources for missing button texts, and attaches handlers that run the stored listener, if any,
 * and then dismiss. show falls back to a state-loss-tolerant commit when the regular show throws.
 */
package com.meituan.passport.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.passport.utils.PassportThemeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WarningDialog extends DialogFragment {

    static {
        com.meituan.android.paladin.b.a("8515526c42f5368ea1f94e2344a05d4d");
    }

    /**
     * Set in onViewCreated from the arguments; null if absent, which leaves the message view
     * blank.
     */
    private String message;
    private String continueButtonText;
    private String cancelButtonText;
    private View.OnClickListener continueButtonClickListener;
    private View.OnClickListener cancelButtonClickListener;
    /**
     * Read from the "Small" and "Expect" arguments; small adds padding, and expect picks which
     * button is emphasized.
     */
    private boolean small = false;
    private int expect = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the regular show throws, for example after the state is saved, the fragment is added
        // with commitAllowingStateLoss instead.
        try {
            super.show(manager, tag);
        } catch (Exception ignore) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void setCancelButtonClickListener(View.OnClickListener clickListener) {
        this.cancelButtonClickListener = clickListener;
    }

    public void setContinueButtonListener(View.OnClickListener continueButtonClickListener) {
        this.continueButtonClickListener = continueButtonClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.passport_fragment_warning), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments every field keeps its default: null texts, small false and expect 0.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }
            if (bundle.containsKey("continueButtonText")) {
                continueButtonText = bundle.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueButtonText = getString(R.string.passport_continue);
            }
            if (bundle.containsKey("cancelButtonText")) {
                cancelButtonText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelButtonText = getString(R.string.passport_cancel);
            }

            // The keys are capitalized to match what WarningDialogBuilder.build writes.
            small = bundle.getBoolean("Small", false);
            expect = bundle.getInt("Expect", 0);
        }

        if (small) {
            // Worked sizes: 50dp left and right and 105dp top and bottom, each converted to
            // pixels, set as padding on the warning background.
            view.findViewById(R.id.passport_warning_bg).setPadding(PassportThemeUtils.dp2px(getContext(), 50.0F), PassportThemeUtils.dp2px(getContext(), 105.0F), PassportThemeUtils.dp2px(getContext(), 50.0F), PassportThemeUtils.dp2px(getContext(), 105.0F));
        }

        TextView messageView = (TextView) view.findViewById(R.id.passport_warning_message);
        messageView.setText(message);

        // setBreakStrategy exists only from API 23; it replaces TextView's default high-quality
        // strategy with simple line breaking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messageView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        TextView cancelButton = (TextView) view.findViewById(R.id.passport_warning_cancel);
        cancelButton.setText(cancelButtonText);
        cancelButton.setOnClickListener(WarningCancelListenerFactory.create(this));

        TextView agreeButton = (TextView) view.findViewById(R.id.passport_warning_agree);
        // expect 1 emphasizes cancel and 2 emphasizes agree; any other value, such as the default
        // 0, keeps the layout's own colors.
        if (expect == 1) {
            cancelButton.setTextColor(PassportThemeUtils.getEmphasisTextColor(getActivity()));
            agreeButton.setTextColor(PassportThemeUtils.getNormalTextColor(getActivity()));
        } else if (expect == 2) {
            agreeButton.setTextColor(PassportThemeUtils.getEmphasisTextColor(getActivity()));
            cancelButton.setTextColor(PassportThemeUtils.getNormalTextColor(getActivity()));
        }
        agreeButton.setText(continueButtonText);
        agreeButton.setOnClickListener(WarningContinueListenerFactory.create(this));
    }

    void onCancelClick(View v) {
        // The caller's listener runs first; dismissAllowingStateLoss then closes the dialog even
        // if the state is already saved.
        if (cancelButtonClickListener != null) {
            cancelButtonClickListener.onClick(v);
        }
        dismissAllowingStateLoss();
    }

    void onContinueClick(View v) {
        if (continueButtonClickListener != null) {
            continueButtonClickListener.onClick(v);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Gathers the options; build writes the texts and flags to the arguments and sets the
     * listeners on the new fragment.
     */
    public static class WarningDialogBuilder {
        private String message;
        private String continueButtonText;
        private String cancelButtonText;
        private View.OnClickListener continueButtonClickListener;
        private View.OnClickListener cancelButtonClickListener;
        private boolean small = false;
        private int expect = 0;

        public static WarningDialogBuilder create() {
            return new WarningDialogBuilder();
        }

        private WarningDialogBuilder() {
        }

        public WarningDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public WarningDialogBuilder setContinueButtonText(String continueButtonText) {
            this.continueButtonText = continueButtonText;
            return this;
        }

        public WarningDialogBuilder setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        public WarningDialogBuilder setContinueButtonClickListener(View.OnClickListener continueButtonClickListener) {
            this.continueButtonClickListener = continueButtonClickListener;
            return this;
        }

        public WarningDialogBuilder setCancelButtonClickListener3(View.OnClickListener cancelButtonClickListener) {
            this.cancelButtonClickListener = cancelButtonClickListener;
            return this;
        }

        public WarningDialogBuilder enableSmall() {
            this.small = true;
            return this;
        }

        public WarningDialogBuilder setExpect(int expect) {
            this.expect = expect;
            return this;
        }

        public WarningDialog build() {
            WarningDialog dialog = new WarningDialog();
            Bundle args = new Bundle();
            // Empty texts are skipped, so onViewCreated substitutes the default strings; for
            // example, setCancelButtonText("") gives the default cancel text.
            if (!TextUtils.isEmpty(message)) {
                args.putString("message", message);
            }
            if (!TextUtils.isEmpty(continueButtonText)) {
                args.putString("continueButtonText", continueButtonText);
            }
            if (!TextUtils.isEmpty(cancelButtonText)) {
                args.putString("cancelButtonText", cancelButtonText);
            }
            // Both values are always written, so a built dialog never depends on the getBoolean or
            // getInt defaults.
            args.putBoolean("Small", small);
            args.putInt("Expect", expect);
            dialog.setArguments(args);
            // The listeners are not in the bundle, so a fragment re-created from its arguments
            // alone has none, and its buttons only dismiss.
            dialog.setContinueButtonListener(continueButtonClickListener);
            dialog.setCancelButtonClickListener(cancelButtonClickListener);
            return dialog;
        }
    }

    /**
     * This annotation has no members and is kept only in source, so none of it exists at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Expect {}

}
