/*
 * Holds an outside-touch view, a left and a right button and a button-click listener, with setters
 * that set the focus and click flags and string-resource text on those views.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class SDKDialog extends View {

    private View outsideTouchView;
    private Button leftButton;
    private Button rightButton;

    private OnBtnClickListener onBtnClickListener;

    public SDKDialog(Context context) {
        super(context);
    }

    public void setOutsideTouchable(boolean b) {
        outsideTouchView.setFocusable(b);
        outsideTouchView.setClickable(b);
    }

    /**
     * id1 labels the left button and id2 the right one; setText(int) resolves both as string
     * resource ids.
     */
    public void setBtnText(int id1, int id2) {
        leftButton.setText(id1);
        rightButton.setText(id2);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        onBtnClickListener = listener;
    }

    public interface OnBtnClickListener {

    }

}
