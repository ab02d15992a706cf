/*
 * An alert dialog built as a DialogFragment: a nested Builder fills a private Params holder, hands
 * that same Params object to a new dialog instance, and attaches the dialog to the activity's
 * support fragment manager. onCreateView reads Params to fill the title, icon, message, custom
 * view and up to two buttons. Params is never written to the saved-state bundle, so an instance
 * that did not get it from the Builder or from create() finds P null and dismisses itself. A
 * button click runs its listener and then dismisses, and onDismiss passes the event on to the
 * dismiss listener before the base class handles it.
 */
package com.dianping.im;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.nostra13.universalimageloader.utils.L;

public class MTAlertDialog extends DialogFragment {
    private TextView mTitle;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView mIcon;

    private ViewGroup mLayoutView;
    private ViewGroup mLayoutContent;
    private View mLayoutTitle;
    private View mButtonDivider;

    /**
     * Set only by the Builder, which assigns its own Params reference directly, so every dialog
     * made from one Builder shares the same object.
     */
    private Params P;

    public static MTAlertDialog newInstance() {
        MTAlertDialog dialog = new MTAlertDialog();
        return dialog;
    }

    /**
     * STYLE_NO_TITLE drops the window title bar, so the only title shown is the one inside the
     * inflated layout.
     */
    public MTAlertDialog() {
        super();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MTDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.setShowsDialog(false);
        super.onSaveInstanceState(outState);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mt_alert_dialog, container, false);

        mIcon = (ImageView) view.findViewById(com.sankuai.xm.ui.R.id.icon);
        mTitle = (TextView) view.findViewById(R.id.title);
        mMessage = (TextView) view.findViewById(R.id.message);
        mPositiveButton = (Button) view.findViewById(R.id.button_positive);
        mNegativeButton = (Button) view.findViewById(R.id.button_negative);

        mLayoutView = (ViewGroup) view.findViewById(R.id.layout_view);
        mLayoutContent = (ViewGroup) view.findViewById(R.id.layout_content);
        mLayoutTitle = view.findViewById(R.id.layout_title);
        mButtonDivider = view.findViewById(R.id.divider);

        // P is null when the instance was not set up through the Builder, for example after the
        // system recreates the fragment with the no-arg constructor. The layout is still returned,
        // but the dialog is dismissed.
        if (P == null) {
            dismissAllowingStateLoss();
        } else {

            // Custom-view-only mode: with no title and a view set, the view replaces everything in
            // layout_view, so icon and message are ignored.
            if (P.mTitle == null && P.mView != null) {
                mLayoutView.removeAllViews();
                mLayoutView.addView(P.mView);
            } else {
                if (P.mIcon != null) {
                    mIcon.setVisibility(View.VISIBLE);
                    mIcon.setImageDrawable(P.mIcon);
                    // Gives the title row a 15dp bottom margin when an icon is shown. The cast
                    // truncates: at density 1.5, 15dp is 22.5 and becomes 22 px.
                    android.view.ViewGroup.LayoutParams params = mLayoutTitle.getLayoutParams();
                    if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        ViewGroup.MarginLayoutParams tmp = (ViewGroup.MarginLayoutParams) params;
                        tmp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
                        mLayoutTitle.setLayoutParams(tmp);
                    }
                }

                if (P.mTitle != null) {
                    mTitle.setText(P.mTitle);
                } else {
                    // With no title, the title row is hidden and the content is given a 25dp top
                    // margin instead. At density 3.0 that is 75 px.
                    mLayoutTitle.setVisibility(View.GONE);
                    android.view.ViewGroup.LayoutParams params = mLayoutContent.getLayoutParams();
                    if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        ViewGroup.MarginLayoutParams tmp = (ViewGroup.MarginLayoutParams) params;
                        tmp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
                        mLayoutContent.setLayoutParams(tmp);
                    }
                }

                // The message takes priority over the custom view. The view goes into the content
                // area only when the message is null and a title was set, since the no-title case
                // was handled above.
                if (P.mMessage != null) {
                    mMessage.setText(P.mMessage);
                } else {
                    if (P.mView != null) {
                        mLayoutContent.removeAllViews();
                        mLayoutContent.addView(P.mView);
                    }
                }
            }

            // With no button text at all, a default positive label is written back into the shared
            // Params. The dialog still gets a button, but with no listener it only dismisses, and
            // the label stays in Params for later dialogs from the same Builder.
            if (P.mPositiveButtonText == null && P.mNegativeButtonText == null) {
                P.mPositiveButtonText = " 确定";
            }
            if (P.mPositiveButtonText != null) {
                mPositiveButton.setText(P.mPositiveButtonText);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored unless the fragment is visible. Otherwise the
                        // listener, if any, gets the dialog and BUTTON_POSITIVE, and the dialog is
                        // dismissed whether or not a listener exists.
                        if (isVisible()) {
                            if (P.mPositiveButtonListener != null) {
                                P.mPositiveButtonListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
            } else {
                // The divider is hidden if either button is missing, so a single button never
                // shows a divider next to it.
                mPositiveButton.setVisibility(View.GONE);
                mButtonDivider.setVisibility(View.GONE);
            }

            if (P.mNegativeButtonText != null) {
                mNegativeButton.setText(P.mNegativeButtonText);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isVisible()) {
                            if (P.mNegativeButtonListener != null) {
                                P.mNegativeButtonListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
            } else {
                mNegativeButton.setVisibility(View.GONE);
                mButtonDivider.setVisibility(View.GONE);
            }
            // Applied only when P exists. The default from Params is true.
            setCancelable(P.mCancelable);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The user listener runs before super.onDismiss, while the fragment is still attached.
        if (P != null && P.mOnDismissListener != null) {
            P.mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * Returns null for any value other than the two button constants, and before onCreateView has
     * run.
     */
    public Button getButton(int which) {
        Button button = null;
        switch (which) {

        case DialogInterface.BUTTON_POSITIVE:
            button = mPositiveButton;
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            button = mNegativeButton;
            break;
        }
        return button;
    }

    public void show() {
        // Does nothing without Params or when the activity is finishing. The fragment tag is
        // "dialog".
        if (P != null && !P.mContext.isFinishing()) {
            show(P.mContext.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Shared by reference between the Builder and every dialog it creates, so setter calls made
     * after create() still affect a dialog whose view has not been built yet.
     */
    private static class Params {

        boolean mCancelable = true;
        CharSequence mTitle;
        Drawable mIcon;
        CharSequence mMessage;
        CharSequence mPositiveButtonText;
        CharSequence mNegativeButtonText;
        DialogInterface.OnClickListener mPositiveButtonListener;
        DialogInterface.OnClickListener mNegativeButtonListener;
        DialogInterface.OnDismissListener mOnDismissListener;
        FragmentActivity mContext;
        View mView;
    }

    public static class Builder {
        private Params P;

        /**
         * The activity is used for string and drawable lookups and for its support fragment
         * manager. Every overload that takes a resource id depends on it.
         */
        public Builder(FragmentActivity context) {
            P = new Params();
            P.mContext = context;
        }

        public Builder setIcon(int iconId) {
            // The id is resolved to a Drawable at once, through the activity's resources.
            return setIcon(P.mContext.getResources().getDrawable(iconId));
        }

        public Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(P.mContext.getString(titleId));
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(P.mContext.getString(messageId));
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(P.mContext.getString(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(P.mContext.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setView(View v) {
            P.mView = v;
            return this;
        }

        /**
         * Only wires Params into a new instance. The caller must show it, for example with the
         * instance show().
         */
        public MTAlertDialog create() {
            MTAlertDialog dialog = MTAlertDialog.newInstance();
            dialog.P = P;
            return dialog;
        }

        public void show() {
            // The fragment is added with a null tag and committed with state loss allowed. Any
            // exception ends the call without showing anything or reporting it.
            try {
                MTAlertDialog dialog = MTAlertDialog.newInstance();
                dialog.P = P;
                FragmentTransaction ft = P.mContext.getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(dialog, null).commitAllowingStateLoss();
            } catch (Exception e) {
                return;
            }
        }

        /**
         * The dialog is returned even if the transaction threw, in which case it was never added.
         * The exception is logged through L.e.
         */
        public MTAlertDialog show(boolean addToBackStack) {
            MTAlertDialog dialog = MTAlertDialog.newInstance();
            try {
                dialog.P = P;
                FragmentTransaction ft = P.mContext.getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (addToBackStack) {
                    // The empty-named back stack entry lets the back key pop the dialog fragment
                    // as a transaction.
                    ft.add(dialog, null).addToBackStack("").commitAllowingStateLoss();
                } else {
                    ft.add(dialog, null).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                L.e(e);
            }
            return dialog;
        }

        /**
         * Uses DialogFragment.show with tag "dialog", which commits without allowing state loss.
         * No finishing check is made and exceptions reach the caller.
         */
        public MTAlertDialog showWithoutBase() {
            MTAlertDialog dialog = MTAlertDialog.newInstance();
            dialog.P = P;
            dialog.show(P.mContext.getSupportFragmentManager(), "dialog");
            return dialog;
        }
    }
}
