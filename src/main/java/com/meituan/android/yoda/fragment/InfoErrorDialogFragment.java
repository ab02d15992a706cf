/*
 * A two-button dialog whose message and button labels travel in the fragment arguments, while its
 * click handlers sit in plain fields set by newInstance. onViewCreated reads the labels back
 * through getContent and attaches each handler only if it is non-null.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class InfoErrorDialogFragment extends DialogFragment {

    private static final String KEY_MAIN_CONTENT = "main_content";
    private static final String KEY_LEFT_CONTENT = "left_content";
    private static final String KEY_RIGHT_CONTENT = "right_content";

    /**
     * Not stored in the arguments, so only an instance built by newInstance holds them; any other
     * instance shows buttons without click handlers.
     */
    private View.OnClickListener mLeftOnClickListener;
    private View.OnClickListener mRightOnClickListener;

    static {
        PaladinResources.record("3e0ec41f90fc1f543c383fda93e4f409");
    }

    /**
     * Labels go into the arguments Bundle; the listeners are assigned straight to the new
     * instance's fields.
     */
    static InfoErrorDialogFragment newInstance(String mainContent, String leftContent, View.OnClickListener leftOnClickListener, String rightContent, View.OnClickListener rightOnClickListener) {
        InfoErrorDialogFragment fragment = new InfoErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAIN_CONTENT, mainContent);
        args.putString(KEY_LEFT_CONTENT, leftContent);
        args.putString(KEY_RIGHT_CONTENT, rightContent);
        fragment.mLeftOnClickListener = leftOnClickListener;
        fragment.mRightOnClickListener = rightOnClickListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.getLayout(R.layout.yoda_fragment_infoerrordialog), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentView = ((TextView) view.findViewById(R.id.yoda_infoerror_content));
        contentView.setText(getContent(KEY_MAIN_CONTENT));

        Button leftButton = (Button) view.findViewById(R.id.yoda_infoerror_button_left);
        leftButton.setText(getContent(KEY_LEFT_CONTENT));
        if (mLeftOnClickListener != null) {
            leftButton.setOnClickListener(mLeftOnClickListener);
        }
        Button rightButton = (Button) view.findViewById(R.id.yoda_infoerror_button_right);
        rightButton.setText(getContent(KEY_RIGHT_CONTENT));
        if (mRightOnClickListener != null) {
            rightButton.setOnClickListener(mRightOnClickListener);
        }
    }

    /**
     * Returns the argument string for key, or an empty string when there are no arguments or the
     * key is missing, so setText never receives null.
     */
    private String getContent(String key) {
        if (getArguments() != null) {
            String content = getArguments().getString(key);
            if (content != null) {
                return content;
            }
        }
        return "";
    }
}
