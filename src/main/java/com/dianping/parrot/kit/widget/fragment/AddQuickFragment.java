/*
 * Shows a frameless dialog where the user types or edits a short piece of quick content, then
 * passes the checked text to the host activity. onCreateView reads the optional "title" and
 * "content" arguments: a non-empty title switches the dialog into edit mode, and content pre-fills
 * the field. On confirm, onClick checks the text, hides the keyboard, and calls doClickAdd or
 * doClickEdit if the activity implements QuickAddListener. While the field is touched, the
 * activity window is set to ADJUST_NOTHING, and onDismiss sets it back to ADJUST_RESIZE.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;

/**
 * 快捷内容添加/编辑弹出框
 */
public class AddQuickFragment extends DialogFragment implements View.OnClickListener {

    TextView title;
    EditText edContent;
    /**
     * Starts true and becomes false only when a non-empty "title" argument is supplied; onClick
     * uses it to choose doClickAdd or doClickEdit.
     */
    boolean isAdd = true;

    static {
        b.a("ebf0a23e5fbe128d2f8a75812c3cdd73");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar);
    }

    @Nullable
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(b.a(com.dianping.dppos.R.layout.layout_add_quick_dialog), container, true);
        view.findViewById(com.dianping.dppos.R.id.imgCancel).setOnClickListener(this);
        view.findViewById(com.dianping.dppos.R.id.empty).setOnClickListener(this);
        view.findViewById(com.dianping.dppos.R.id.ok).setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);
        edContent = (EditText) view.findViewById(R.id.edContent);
        if (getArguments() != null) {
            String title1 = getArguments().getString("title");
            if (!TextUtils.isEmpty(title1)) {
                title.setText(title1);
                isAdd = false;
            }
            String content = getArguments().getString("content");
            // The cursor goes after the last character, so for the content "abc" the selection
            // index is 3.
            if (!TextUtils.isEmpty(content)) {
                edContent.setText(content);
                edContent.setSelection(content.length());
            }
        }
        // Each touch lets the dialog window resize for the keyboard while the activity window
        // stays as it is, so the content behind the dialog does not shift. Returning false lets
        // the EditText still take focus and place the cursor.
        edContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity may already be detached here, so any failure is caught. The finally block
        // makes sure super.onDismiss still runs.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Trimming rejects text that is empty or only whitespace. The length check below uses
            // the untrimmed text, so 138 letters plus 3 trailing spaces gives 141 and is rejected.
            if (edContent.getText().toString().trim().length() <= 0) {
                showToast("内容不能为空");
                return;
            }
            if (edContent.getText().toString().length() > 140) {
                showToast("内容不能超过140个字");
                return;
            }
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                }
            }

            // If the activity does not implement the listener, the text is not delivered anywhere,
            // but the dialog is still dismissed.
            if (getActivity() instanceof QuickAddListener) {
                if (isAdd) {
                    ((QuickAddListener) getActivity()).doClickAdd(edContent.getText().toString());
                } else {
                    ((QuickAddListener) getActivity()).doClickEdit(edContent.getText().toString());
                }
            }
            dismiss();
        } else if (v.getId() == R.id.imgCancel) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                }
            }
            dismiss();
        }
    }

    public void showToast(String msg) {
        // Below API 26 the platform Toast is used; from 26 on, ToastBuilder is shown centered at the bottom.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new ToastBuilder(getActivity(), msg, 0)
                    .setGravity(Gravity.CENTER | Gravity.BOTTOM)
                    .setMargins(0, 0, 0, ToastBuilder.dp2px(getActivity(), 50.0F))
                    .show();
        }
    }

    /**
     * Implemented by the host activity to receive the confirmed text in add or edit mode.
     */
    public interface QuickAddListener {
        void doClickAdd(String text);

        void doClickEdit(String text);
    }
}
