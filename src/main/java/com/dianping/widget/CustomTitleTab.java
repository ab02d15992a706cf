/*
 * Two-segment title switch whose left and right text views come from the inflated layout and are
 * wired up in onFinishInflate, so none of its methods work before inflation finishes. A tap
 * selects that segment and tells the listener only when the index changes; the left segment starts
 * selected and currentIndex starts at 0.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CustomTitleTab extends LinearLayout implements View.OnClickListener {

    static {
        b.a("1c093dec37af6501d8cfeadf3b73f810");
    }

    TextView leftTextView;
    TextView rightTextView;
    int currentIndex;
    TitleTabChangeListener listener;

    public CustomTitleTab(Context context) {
        super(context);
    }

    public CustomTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftTextView = (TextView) findViewById(R.id.segment_left);
        leftTextView.setSelected(true);
        leftTextView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.segment_right);
        rightTextView.setOnClickListener(this);
    }

    public void setTitleTabChangeListener(TitleTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == leftTextView) {
            setCurrentTabByIndex(0);
        } else if (v == rightTextView) {
            setCurrentTabByIndex(1);
        }
    }

    public void setCurrentTabByIndex(int index) {
        // Indexes other than 0 and 1 are ignored. The selected states are always updated, but
        // currentIndex changes only when a listener is set and the index differs from it.
        if (index == 0 || index == 1) {
            leftTextView.setSelected(index == 0);
            rightTextView.setSelected(index == 1);
            if (listener != null && currentIndex != index) {
                currentIndex = index;
                listener.onTitleTabChanged(currentIndex == 0 ? leftTextView : rightTextView, index);
            }
        }
    }

    /**
     * Any other index leaves both labels unchanged.
     */
    public void setTextByIndex(int index, String text) {
        if (index == 0) {
            leftTextView.setText(text);
        } else if (index == 1) {
            rightTextView.setText(text);
        }
    }

    public interface TitleTabChangeListener {
        void onTitleTabChanged(View tab, int index);
    }
}
