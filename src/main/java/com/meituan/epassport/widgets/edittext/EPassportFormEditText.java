/*
 * A labeled text-input field: a FrameLayout around an inflated layout with a label, an EditText, a
 * clear button, an error message, a divider and optional side containers. readAttributes
 * configures these from XML attributes, and bindListeners then wires the behavior: the clear
 * button and bold typeface follow the text, typing hides the error, and formatMode 0 rewrites the
 * text through StringUtils.formatPhoneCode. Focus gain shows the keyboard and lays a transparent
 * mask over the root view. A touch outside the input area, judged by isTouchOutside, hides the
 * keyboard and clears focus.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.libcore.utils.KeyboardUtils;
import com.meituan.epassport.utils.StringUtils;

public class EPassportFormEditText extends FrameLayout {

    EditText editText;
    View clearView;
    TextView errorView;
    TextView labelView, dividerView;
    /**
     * rootView and maskView stay null until the window first gains focus; until then, focus
     * changes add no mask.
     */
    ViewGroup rootView;
    View maskView;

    String label;
    boolean boldText;
    /**
     * Read from the inputStyle attribute; it is -1 when absent, and only 0 turns on phone
     * formatting.
     */
    int formatMode;
    /**
     * Set just before the formatting setText. The text change that setText causes re-enters
     * onTextChanged, which then only resets this flag instead of formatting again.
     */
    boolean skipNextChange;
    FrameLayout rightContainer;
    /**
     * Value of the editFocus attribute. It decides whether the container itself becomes focusable
     * at construction or only once the inner EditText gains focus.
     */
    boolean focusable;
    FrameLayout leftContainer;

    static {
        com.meituan.android.paladin.b.a("5391d407eb55d918e6fa6ae90098a83b");
    }

    public EPassportFormEditText(Context context) {
        this(context, null);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The TypedArray indices used below are positions in this array; for example, 6 is
        // edit_label and 8 is inputStyle. Adding or reordering entries means changing those
        // indices.
        int[] attributes = new int[]{
                android.R.attr.hint,
                android.R.attr.singleLine,
                android.R.attr.maxLength,
                android.R.attr.inputType,
                R.attr.contentColor,
                R.attr.editFocus,
                R.attr.edit_label,
                R.attr.error,
                R.attr.inputStyle,
                R.attr.isBold,
                R.attr.labelColor,
                R.attr.lineVisible
        };

        TypedArray ta = context.obtainStyledAttributes(attrs, attributes);
        label = ta.getString(6);
        String error = ta.getString(7);
        // Defaults when an attribute is missing: inputType 0, maxLength -1 meaning no length
        // filter, formatMode -1, lineVisible true, and the other booleans false.
        int inputType = ta.getInt(3, 0);
        String hint = ta.getString(0);
        int maxLength = ta.getInt(2, -1);
        formatMode = ta.getInt(8, -1);
        focusable = ta.getBoolean(5, false);
        boolean lineVisible = ta.getBoolean(11, true);
        boldText = ta.getBoolean(9, false);
        boolean singleLine = ta.getBoolean(1, false);
        // Recycled before the layout is inflated; every value needed later has already been copied
        // into fields or locals.
        ta.recycle();

        LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.epassport_form_edit_text_layout), this, true);
        // With editFocus unset, the container is made focusable here; otherwise this waits for the
        // first focus gain on the inner EditText.
        if (!focusable) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        labelView = (TextView) findViewById(R.id.label);
        editText = (EditText) findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorView = (TextView) findViewById(R.id.error_message);
        dividerView = (TextView) findViewById(R.id.edit_divider_line);
        rightContainer = (FrameLayout) findViewById(R.id.right_add_view_layout);
        leftContainer = (FrameLayout) findViewById(R.id.left_add_view_layout);

        if (lineVisible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
        dividerView.setSelected(false);

        labelView.setText(label);
        editText.setInputType(inputType);
        editText.setHint(hint);
        errorView.setText(error);

        // Single-line mode scrolls horizontally. Otherwise the field wraps and grows to at most 3
        // lines with a vertical scrollbar.
        if (singleLine) {
            editText.setSingleLine();
            editText.setMaxLines(1);
            editText.setHorizontallyScrolling(true);
            editText.setVerticalScrollBarEnabled(false);
        } else {
            editText.setSingleLine(false);
            editText.setMaxLines(3);
            editText.setHorizontallyScrolling(false);
            editText.setVerticalScrollBarEnabled(true);
        }

        // An empty filter array replaces any filters set earlier, so only a positive maxLength
        // limits input.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[0]);
        }

        // Starts with the regular typeface; with isBold set, the text watcher switches to bold
        // while text is present.
        editText.setTypeface(Typeface.DEFAULT);
        bindListeners();
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    private void bindListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text always hides the clear button; non-empty text shows it only while the
                // EditText has focus.
                if (TextUtils.isEmpty(s)) {
                    if (boldText) {
                        editText.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(GONE);
                } else {
                    if (boldText) {
                        editText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    if (editText.isFocused()) {
                        clearView.setVisibility(VISIBLE);
                    }
                    // Typing into the focused field hides an error made visible by
                    // setErrorViewState.
                    if (editText.isFocused() && errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                    }

                    String origin = getText();
                    String format = null;
                    if (formatMode == 0) {
                        format = StringUtils.formatPhoneCode(origin);
                    }

                    // In formatMode 0 this branch rewrites the text once per user edit. The
                    // setText below re-enters onTextChanged with skipNextChange already true,
                    // which takes the else-if branch and resets the flag.
                    if (formatMode == 0 && !skipNextChange) {
                        skipNextChange = true;
                        if (format == null) {
                            return;
                        }
                        EPassportFormEditText.this.editText.setText(format);
                        // Puts the cursor after the edited characters, shifted when the formatted
                        // text has a space just before that spot. Example: typing one character at
                        // start 3 gives 4, and if format.charAt(3) is a space the cursor goes to
                        // 5. Deleting one character at start 4 (before 1) with a space at index 3
                        // puts the cursor at 3.
                        int selectionStart = start + count;
                        if (selectionStart < format.length() && selectionStart < s.length()) {
                            if (before > 0 && selectionStart - 1 >= 0 && format.charAt(selectionStart - 1) == ' ') {
                                EPassportFormEditText.this.editText.setSelection(selectionStart - 1);
                            } else if (selectionStart - 1 >= 0 && format.charAt(selectionStart - 1) == ' ') {
                                EPassportFormEditText.this.editText.setSelection(selectionStart + 1);
                            } else {
                                EPassportFormEditText.this.editText.setSelection(selectionStart);
                            }
                        } else if (format.length() > s.length()) {
                            EPassportFormEditText.this.editText.setSelection(s.length());
                        } else {
                            EPassportFormEditText.this.editText.setSelection(format.length());
                        }
                    } else if (skipNextChange) {
                        skipNextChange = false;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In formatMode 0 the cursor is moved to the end after every change, including the
                // change made by the formatting setText. The text-change listener is notified
                // after that.
                if (formatMode == 0 && editText.getText() != null) {
                    editText.setSelection(editText.getText().length());
                }

                if (textChangeListener == null) {
                    return;
                }
                textChangeListener.afterTextChange(s);
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Callers are notified before the field updates its own views. statisticsListener
                // fires on every focus gain, not only the first.
                if (focusListener != null) {
                    focusListener.onFocusChange2(hasFocus);
                }
                if (hasFocus && statisticsListener != null) {
                    statisticsListener.onFocused();
                }
                boolean clearVisible = !TextUtils.isEmpty(editText.getText())
                        && hasFocus;
                clearView.setVisibility(clearVisible ? VISIBLE : GONE);
                if (hasFocus) {
                    dividerView.setSelected(true);
                    if (errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                    }
                    // With editFocus set, the container becomes focusable from the first focus
                    // gain on.
                    if (focusable) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                    }
                    editText.requestFocus();
                    KeyboardUtils.showSoftInput2(editText);
                    // The mask is added to the root view on focus gain and removed on focus loss.
                    // It exists only after onWindowFocusChanged has run with focus.
                    if (maskView != null && rootView != null) {
                        rootView.addView(maskView);
                    }
                } else {
                    dividerView.setSelected(false);
                    editText.clearFocus();
                    KeyboardUtils.hideSoftInput(editText);
                    if (maskView != null && rootView != null) {
                        rootView.removeView(maskView);
                    }
                }
            }
        });

        // Clearing goes through setText, so the text watcher hides this button and, with isBold
        // set, restores the regular typeface.
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Converts touches on the container from view to window coordinates, as isTouchOutside
        // expects. This is done on a copy of the event that is recycled after use. Returning false
        // leaves the touch unconsumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int[] location = new int[] { 0, 0 };
                v.getLocationInWindow(location);
                MotionEvent windowEvent = MotionEvent.obtain(event);
                windowEvent.offsetLocation(location[0], location[1]);
                boolean outside = isTouchOutside(v, windowEvent, getContext());
                windowEvent.recycle();
                if (outside) {
                    editText.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * Never returns null: a missing Editable yields an empty string.
     */
    public String getText() {
        if (editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getTextLabel() {
        return label;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Key events are observed on the inner EditText, not on this container.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        editText.setOnKeyListener(l);
    }

    public void setLabelViewText(String labelText) {
        labelView.setText(labelText);
    }

    public void setErrorMsg(String errorMsg) {
        errorView.setText(errorMsg);
    }

    public void setContentViewHint(String text) {
        editText.setHint(text);
    }

    /**
     * The container is shown on first use and each view is appended, so repeated calls stack
     * views.
     */
    public void addRightView(View view) {
        if (rightContainer == null) return;
        rightContainer.setVisibility(VISIBLE);
        rightContainer.addView(view);
    }

    public void addLeftView(View view) {
        if (leftContainer == null) return;
        leftContainer.setVisibility(VISIBLE);
        leftContainer.addView(view);
    }

    /**
     * The error stays visible until the field gains focus or is typed into while focused.
     */
    public void setErrorViewState() {
        errorView.setVisibility(View.VISIBLE);
    }

    public boolean isValid() {
        return StringUtils.isNotBlank(getText());
    }

    /**
     * rootView is refreshed on every window focus gain, while the mask is created only once and
     * then reused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            rootView = (ViewGroup) getRootView();
            if (maskView == null) {
                maskView = new View(getContext());
                // The mask covers the whole root view.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                maskView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                maskView.setLayoutParams(layoutParams);

                // 只有点击在输入区域之外时才收起软键盘
                maskView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isTouchOutside(EPassportFormEditText.this, event, getContext())) {
                            KeyboardUtils.hideSoftInput(editText);
                            editText.clearFocus();
                        }
                        // Returning false leaves the touch unconsumed, so views beneath the mask
                        // can still receive it.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Works in window coordinates. The hit area runs strictly from the label's right edge to the
     * view's right edge and across the view's height, so touches on the label count as outside.
     * Example: for a view at window x 0, y 100, 1000 wide and 120 high with a 200-wide label,
     * (500, 150) is inside and (150, 150) is outside.
     */
    boolean isTouchOutside(View v, MotionEvent event, Context context) {
        int[] location = new int[] { 0, 0 };
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();

        int leftViewWidth = left + labelView.getWidth();

        return !(event.getX() > leftViewWidth && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    /**
     * Both listeners are optional; a null one is skipped.
     */
    FocusChangeListener focusListener;
    StatisticsListener statisticsListener;

    public void setOnEditTextFocusChangeListener(FocusChangeListener listener) {
        focusListener = listener;
    }

    public void setStatisticsListener(StatisticsListener listener) {
        statisticsListener = listener;
    }

    public interface FocusChangeListener {
        void onFocusChange2(boolean hasFocus);
    }

    public static interface StatisticsListener {
        void onFocused();
    }

    /**
     * Called from afterTextChanged after the cursor adjustment, for user edits and programmatic
     * setText alike.
     */
    TextChangeListener textChangeListener;

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public static interface TextChangeListener {
        void afterTextChange(Editable text);
    }
}
