/*
 * Shows a two-button alert dialog whose title, body and button labels come from a Builder.
 * Builder.build creates the fragment and hands it the Builder. onViewCreated then binds the layout
 * views, tints both buttons with the theme accent color, copies the texts, hides each view whose
 * text is empty and adopts the Builder's listener. Button taps go to OnButtonClickListener
 * together with the fragment, so the handler decides whether to dismiss.
 */
package com.meituan.epassport.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.lang.reflect.Field;

@Deprecated
public class SimpleDialogFragment extends DialogFragment {

    private TextView mTitle;
    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;

    private OnButtonClickListener listener;
    /**
     * Held by reference, not copied, so Builder edits made before onViewCreated still reach the
     * views. Nothing writes it to the saved state, so a fragment recreated by the system starts
     * with it null.
     */
    private Builder mBuilder;

    static {
        com.meituan.android.paladin.b.a("cce30aba289e9689efdef4cf35f7636e");
    }

    public void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_dialog_simple), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mContent = (TextView) view.findViewById(R.id.content);
        mLeftBtn = (TextView) view.findViewById(R.id.left_btn);
        mRightBtn = (TextView) view.findViewById(R.id.right_btn);

        // Reads colorAccent from the current theme, and getColor falls back to black when the
        // theme lacks it; the TypedArray is recycled once the color is read.
        TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int themeColor = typedArray.getColor(0, Color.BLACK);
        mLeftBtn.setTextColor(themeColor);
        mRightBtn.setTextColor(themeColor);
        typedArray.recycle();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so the Builder's listener assigned
                // further down still reaches these handlers.
                if (listener != null) {
                    listener.onLeftClick(v, SimpleDialogFragment.this);
                }
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v, SimpleDialogFragment.this);
                }
            }
        });

        // Without a Builder the views keep what the layout defines and all four stay visible.
        if (mBuilder != null) {
            mTitle.setText(mBuilder.title);
            mContent.setText(mBuilder.content);
            mLeftBtn.setText(mBuilder.leftText);
            mRightBtn.setText(mBuilder.rightText);

            listener = mBuilder.listener;

            // A null or empty string hides its view: a Builder with only rightText set shows a
            // single button with no title or body.
            mTitle.setVisibility(TextUtils.isEmpty(mBuilder.title) ? View.GONE : View.VISIBLE);
            mContent.setVisibility(TextUtils.isEmpty(mBuilder.content) ? View.GONE : View.VISIBLE);
            mLeftBtn.setVisibility(TextUtils.isEmpty(mBuilder.leftText) ? View.GONE : View.VISIBLE);
            mRightBtn.setVisibility(TextUtils.isEmpty(mBuilder.rightText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Skips the base show and adds the fragment with commitAllowingStateLoss, so showing after the
     * activity saved its state does not throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setField();
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * Sets the base class's private mDismissed to false and mShownByMe to true, the values the
     * support library's show assigns before adding the fragment. If either field cannot be found
     * or written, the stack trace is printed and showing continues.
     */
    private void setField() {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        public String title;
        public String content;
        public String leftText;
        public String rightText;

        private OnButtonClickListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
            dialogFragment.setBuilder(this);
            return dialogFragment;
        }
    }

    /**
     * Both callbacks get the tapped view and the fragment, so the handler can dismiss it.
     */
    public interface OnButtonClickListener {
        void onLeftClick(View v, DialogFragment fragment);

        void onRightClick(View v, DialogFragment fragment);
    }
}
