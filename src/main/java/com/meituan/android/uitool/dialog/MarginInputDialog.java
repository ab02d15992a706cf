/*
 * Dialog that collects a left and a right margin as two text entries and hands both strings to a
 * confirm listener when the confirm button is tapped. onCreate forces the soft keyboard open and
 * wires the button. onClick hides the keyboard, dismisses, reports the text and then clears both
 * fields. setMarginHints works on the edit fields, so it needs onCreate to have run first, which
 * happens when the dialog is first shown.
 */
package com.meituan.android.uitool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class MarginInputDialog extends Dialog implements View.OnClickListener{
  private EditText leftEdit;
  private EditText rightEdit;
  private InputConfirmListener confirmListener;
  private InputMethodManager inputMethodManager;

  static {
    b.a("fd92bcd2666777dc05086f961dfb4bcc");
  }

  public MarginInputDialog(@NonNull Context context) {
    this(context, R.style.Food_UE_Measure_Dialog);
  }

  public MarginInputDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Clearing FLAG_ALT_FOCUSABLE_IM lets the edit fields take the input method, and
    // SOFT_INPUT_STATE_VISIBLE opens the keyboard as the dialog appears.
    if (getWindow() != null) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    setContentView(b.a(R.layout.pxe_measure_dialog));
    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    leftEdit = findViewById(R.id.dialog_edit_text_left);
    rightEdit = findViewById(R.id.dialog_edit_text_right);
    TextView ensureBtn = findViewById(R.id.dialog_ensure);
    ensureBtn.setOnClickListener(this);
    // Only the confirm button closes the dialog from a touch, because taps outside it are ignored.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void onClick(View v) {
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(leftEdit.getWindowToken(), 0);
    }
    dismiss();

    // The fields are cleared only when a listener is set; without one, the typed text stays for
    // the next showing.
    if (confirmListener != null) {
      String left = leftEdit.getText().toString();
      String right = rightEdit.getText().toString();
      confirmListener.onClick(left, right);

      leftEdit.setText("");
      rightEdit.setText("");
    }
  }

  public void setConfirmListener(InputConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  /**
   * Needs onCreate to have run, since both fields are looked up there.
   */
  public void setMarginHints(int left, int right) {
    leftEdit.setHint("当前左边距: " + left + " dp");
    rightEdit.setHint("当前右边距: " + right + " dp");
  }

  /**
   * Both values arrive as raw text and may be empty, so parsing them is up to the implementer.
   */
  public interface InputConfirmListener {
    void onClick(String left, String right);
  }
}
