/*
 * Shows a simple alert dialog as a fragment, configured through the nested Builder. build()
 * creates the fragment, hands it the builder and copies the cancelable flag onto the fragment.
 * When the framework asks for the dialog, onCreateDialog turns the builder's title, message and
 * button texts into an AlertDialog and makes the fragment the click listener for both buttons.
 * Clicks, cancels and dismisses then reach the fragment, which forwards each one to the matching
 * builder listener, if one was set. close() removes the dialog without going through those cancel
 * and dismiss callbacks.
 */
package com.meituan.doraemon.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.meituan.android.paladin.Paladin;

public class MCDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

  /**
   * Collects the dialog's texts and listeners; each setter returns the same builder so calls can
   * be chained, and any field left unset stays null.
   */
  public static class Builder {
    private String title;
    private String positiveText;
    private String negativeText;
    private String content;
    private OnDismissListener dismissListener;
    private OnCancelListener cancelListener;
    private OnClickListener clickListener;
    /**
     * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setPositiveText(String positiveText) {
      this.positiveText = positiveText;
      return this;
    }

    public Builder setNegativeText(String negativeText) {
      this.negativeText = negativeText;
      return this;
    }

    public Builder setContent(String content) {
      this.content = content;
      return this;
    }

    public Builder setDismissListener(OnDismissListener dismissListener) {
      this.dismissListener = dismissListener;
      return this;
    }

    public Builder setCancelListener(OnCancelListener cancelListener) {
      this.cancelListener = cancelListener;
      return this;
    }

    public Builder setClickListener(OnClickListener clickListener) {
      this.clickListener = clickListener;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public MCDialogFragment build() {
      MCDialogFragment dialogFragment = new MCDialogFragment();
      dialogFragment.setBuilder(this);
      // The flag is applied here to the fragment and again to the AlertDialog in onCreateDialog.
      dialogFragment.setCancelable(cancelable);
      return dialogFragment;
    }
  }

  private Builder builder;

  static {
    Paladin.record("0c19b1c05583de28e56b35b05b2a7161");
  }

  private void setBuilder(@NonNull Builder builder) {
    this.builder = builder;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Uses the builder set by Builder.build(). The builder is held only in this field, not in
    // the fragment's arguments or saved state.
    if (this.builder == null) {
      // Recreated by the framework without a builder: nothing to show, so remove this fragment.
      this.builder = new Builder();
      dismissAllowingStateLoss();
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    return builder.setCancelable(this.builder.cancelable)
        .setMessage(this.builder.content)
        .setTitle(this.builder.title)
        .setPositiveButton(this.builder.positiveText, this)
        .setNegativeButton(this.builder.negativeText, this)
        .create();
  }

  /**
   * Both buttons route here; which tells them apart, as DialogInterface.BUTTON_POSITIVE or
   * BUTTON_NEGATIVE.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (builder.clickListener != null) {
      builder.clickListener.onClick(dialog, which);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (builder.cancelListener != null) {
      builder.cancelListener.onCancel(dialog);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Super handles the fragment's own dismissal before the builder's listener is told.
    super.onDismiss(dialog);
    if (builder.dismissListener != null) {
      builder.dismissListener.onDismiss(dialog);
    }
  }

  /**
   * The dialog's dismiss and cancel listeners are cleared first, so the fragment's onDismiss and
   * onCancel are not reached and the builder's listeners stay silent for this close. Passing true
   * also runs the removal transaction at once. Nothing happens when no dialog exists yet.
   */
  public void close(boolean executePendingTransactions) {
    if (getDialog() != null) {
      getDialog().setOnDismissListener(null);
      getDialog().setOnCancelListener(null);
      dismissAllowingStateLoss();

      if (executePendingTransactions && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
        getActivity().getSupportFragmentManager().executePendingTransactions();
      }
    }
  }
}
