/*
 * Themed dialog with an optional title, message, custom content and up to two buttons, whose
 * setters can be called before or after its views exist. Each setter stores its value in a field
 * and applies it only if the matching view has already been found. onCreate then replays every
 * stored value through the same setters, so settings made before show() still take effect. show()
 * hides the UiTool menu while the tool runs, and dismiss() shows the menu again unless
 * restoreOnDismiss was turned off.
 */
package com.meituan.android.uitool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.utils.DisplayUtils;

public class ThemeDialog extends Dialog{
  private FrameLayout customViewContainer;

  private TextView positiveButton;
  private TextView negativeButton;
  private View.OnClickListener positiveListener;
  private View.OnClickListener negativeListener;
  private String positiveText;
  private String negativeText;

  private View customView;

  private TextView titleView;
  private TextView messageView;
  private String titleText;
  private String messageText;

  private View topSpace;
  private View bottomLine;
  /**
   * Pixel defaults, converted from 16.5 dp and 20 dp when the dialog object is built.
   */
  private int topSpaceHeight = DisplayUtils.dpToPx(16.5F);
  private int bottomLineMargin = DisplayUtils.dpToPx(20.0F);
  /**
   * When false, dismissing leaves the UiTool menu hidden.
   */
  private boolean restoreOnDismiss = true;

  static {
    b.a("b4e01424db2c4b59d11de07a0b9e0756");
  }

  public ThemeDialog(
      @NonNull Context context,
      int themeResId) {
    super(context, themeResId);
  }

  public ThemeDialog(@NonNull Context context) {
    this(context, R.style.Food_UE_Measure_Dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(b.a(R.layout.pxe_theme_dialog));
    positiveButton = findViewById(R.id.positiveBtn);
    negativeButton = findViewById(R.id.negativeBtn);
    customViewContainer = findViewById(R.id.customViewContainer);

    titleView = findViewById(R.id.dialogTitle);
    messageView = findViewById(R.id.dialogMessage);

    topSpace = findViewById(R.id.topSpace);
    bottomLine = findViewById(R.id.bottomLine);

    // The views must be looked up before this point. Each setter returns early while its view is
    // null, so this replay is what applies values set before creation.
    setPositiveButton(positiveText, positiveListener);
    setNegativeButton(negativeText, negativeListener);
    setTitle(titleText);
    setMessage(messageText);
    setCustomView(customView);
    // 初始化顶部边距
    setTopSpaceHeight(topSpaceHeight);
    setBottomLineMargin(bottomLineMargin);
  }

  public void setRestoreOnDismiss(boolean restore) {
    restoreOnDismiss = restore;
  }

  /**
   * Takes a height in pixels; before onCreate, only the field is stored.
   */
  public void setTopSpaceHeight(int height) {
    topSpaceHeight = height;
    if (topSpace == null) {
      return;
    }
    ViewGroup.LayoutParams params = topSpace.getLayoutParams();
    params.height = height;
    topSpace.setLayoutParams(params);
  }

  public void setBottomLineMargin(int margin) {
    bottomLineMargin = margin;
    if (bottomLine == null) {
      return;
    }
    // The cast requires bottomLine's parent in the layout to be a LinearLayout.
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
    params.topMargin = margin;
    bottomLine.setLayoutParams(params);
  }

  public void setPositiveButton(
      String buttonText,
      View.OnClickListener listener) {
    positiveListener = listener;
    positiveText = buttonText;
    if (positiveButton == null) {
      return;
    }
    // Empty or null text hides the button, so passing null removes it from the dialog.
    if (TextUtils.isEmpty(buttonText)) {
      positiveButton.setVisibility(View.GONE);
    } else {
      positiveButton.setVisibility(View.VISIBLE);
      positiveButton.setText(buttonText);
      // A new click listener is installed on each call. It runs the caller's listener, if any, and
      // then always dismisses, so callers need not dismiss the dialog themselves.
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onClick(v);
          }
          dismiss();
        }
      });
    }
  }

  public void setNegativeButton(
      String buttonText,
      View.OnClickListener listener) {
    negativeListener = listener;
    negativeText = buttonText;
    if (negativeButton == null) {
      return;
    }

    if (TextUtils.isEmpty(buttonText)) {
      negativeButton.setVisibility(View.GONE);
    } else {
      negativeButton.setVisibility(View.VISIBLE);
      negativeButton.setText(buttonText);
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onClick(v);
          }
          dismiss();
        }
      });
    }
  }

  /**
   * Before onCreate the view is only stored, and onCreate adds it once. After onCreate, each call
   * with a non-null view adds that view to the container straight away.
   */
  public void setCustomView(View customView) {
    this.customView = customView;
    if (this.customView != null && customViewContainer != null) {
      customViewContainer.addView(this.customView);
    }
  }

  /**
   * Overloads Dialog.setTitle(CharSequence) for String arguments and fills the layout's own title
   * view, not the window title.
   */
  public void setTitle(String title) {
    titleText = title;
    if (titleView != null) {
      if (TextUtils.isEmpty(titleText)) {
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleText);
      }
    }
  }

  public void setMessage(String message) {
    messageText = message;
    if (messageView != null) {
      if (TextUtils.isEmpty(messageText)) {
        messageView.setVisibility(View.GONE);
      } else {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(messageText);
      }
    }
  }

  @Override
  public void show() {
    // Hides the UiTool menu for as long as the dialog is shown; dismiss brings it back.
    if (UiTool.isRunning()) {
      UiTool.getMenu().setVisible(false);
    }
    super.show();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Button clicks also end up here, since both button listeners call dismiss.
    if (restoreOnDismiss && UiTool.isRunning()) {
      UiTool.getMenu().setVisible(true);
    }
  }
}
