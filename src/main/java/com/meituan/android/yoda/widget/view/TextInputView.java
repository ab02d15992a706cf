/*
 * A horizontal row of prefix text, an EditText and suffix text, whose border and length filter
 * come from the frame and length settings. Most setters only store values; build applies the
 * length limit, minimum size and border, and refresh shows prefix and suffix and empties the
 * field. Each text change reports the text, then whether it is complete, then redraws the border.
 * The done or enter key goes to keyEnterListener, report fields go to its own PageInfoImpl, and
 * release drops the three listeners.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.interfaces.SimpleCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;

/**
 * The code or data input of the verification pages: what the user types between a fixed prefix and
 * suffix (the unmasked ends of a masked value), in a framed field. It tells each change, whether
 * the input is complete (as many characters as the frames, the masked part or the length asked
 * for; with none asked, any input) and the enter key; getFullStr is prefix + input + suffix.
 */
public class TextInputView extends LinearLayout implements StatisticsModel.PageInfo {

    private final StatisticsModel.PageInfoImpl pageInfo = new StatisticsModel.PageInfoImpl();
    private final TextView prefixView;
    private final EditText input;
    private final TextView suffixView;
    /**
     * Never null: the setters turn null into an empty string, so getFullStr never holds the word
     * null.
     */
    private String prefix = "";
    private String suffix = "";
    /**
     * The four lengths rank mask, input, frame, then max when getExpectedLength picks one.
     */
    private int frameCount;
    private int maskLength;
    private int inputLength;
    private int maxLength;
    /**
     * Border colour while the field is empty; frameAlterColor takes over once it holds text.
     */
    private int frameColor = 0xff999999;
    private int frameAlterColor = 0xff000000;
    private int frameFilledColor = 0;
    /**
     * frame() truncates this to whole pixels with a floor of 1.
     */
    private float frameBorderWidth = 1;
    private float frameRadius;
    /**
     * Per-character width; build multiplies it by the expected length.
     */
    private float frameWidth;
    private float frameHeight;
    private boolean focusOnShow;
    private StatusWatcher<Boolean> inputCompleteListener;
    private StatusWatcher<String> contentInputListener;
    private SimpleCallback keyEnterListener;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The order is text, then completeness, then border; a null listener, as after
            // release, is skipped.
            if (contentInputListener != null) {
                contentInputListener.onEvent(s.toString());
            }
            if (inputCompleteListener != null) {
                inputCompleteListener.onEvent(isInputComplete());
            }
            // A new border drawable is built on each change, so colour setters show from the next
            // change or build.
            frame();
        }
    };

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        prefixView = new TextView(context);
        input = new EditText(context);
        input.setSingleLine(true);
        // Gives the soft keyboard a done key that reaches the editor action listener below.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        suffixView = new TextView(context);
        addView(prefixView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 lets the field take the width left between prefix and suffix.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(suffixView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(watcher);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the done action or a hardware enter; IME actions may come with a null
                // event, hence the check. The key is consumed only when a listener is set.
                if (keyEnterListener != null && (actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyEnterListener.onCallback();
                    return true;
                }
                return false;
            }
        });
        // Draws the first border before any setter has run.
        frame();
    }

    /** The characters the input needs to be complete; 0 when any input is. */
    public int getExpectedLength() {
        // The first positive value wins; e.g. mask 4 and frameCount 6 give 4, and all zero gives
        // maxLength, which may itself be 0.
        if (maskLength > 0) {
            return maskLength;
        }
        if (inputLength > 0) {
            return inputLength;
        }
        if (frameCount > 0) {
            return frameCount;
        }
        return maxLength;
    }

    public boolean isInputComplete() {
        int length = input.getText().length();
        int expected = getExpectedLength();
        // E.g. expected 6: "12345" is incomplete and "123456" complete; with expected 0 any
        // non-empty text is complete.
        return expected > 0 ? length == expected : length > 0;
    }

    public String getFullStr() {
        return prefix + input.getText().toString() + suffix;
    }

    public EditText getEditText() {
        return input;
    }

    private void limit(int length) {
        // setFilters replaces every filter on the field; a length of 0 or less leaves the field
        // without a limit.
        input.setFilters(length > 0 ? new InputFilter[]{new InputFilter.LengthFilter(length)} : new InputFilter[0]);
    }

    private void frame() {
        GradientDrawable border = new GradientDrawable();
        border.setColor(frameFilledColor);
        border.setCornerRadius(frameRadius);
        // E.g. a width of 2.7 gives a 2 px stroke, and 0.5 gives 1 px.
        border.setStroke(Math.max(1, (int) frameBorderWidth), input.getText().length() > 0 ? frameAlterColor : frameColor);
        input.setBackground(border);
    }

    public TextInputView setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Each length setter recomputes the limit, since a new value may change which length ranks
        // first.
        limit(getExpectedLength());
        return this;
    }

    public TextInputView setInputLength(int inputLength) {
        this.inputLength = inputLength;
        limit(getExpectedLength());
        return this;
    }

    public TextInputView setFrameCount(int frameCount) {
        this.frameCount = frameCount;
        limit(getExpectedLength());
        return this;
    }

    public TextInputView setMaskLength(int maskLength) {
        this.maskLength = maskLength;
        limit(getExpectedLength());
        return this;
    }

    public TextInputView setMaskCount(int maskCount) {
        return setMaskLength(maskCount);
    }

    public TextInputView setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        return this;
    }

    public TextInputView setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
        return this;
    }

    public TextInputView initInput() {
        // Setting the text fires the watcher, so the listeners hear "" and false.
        input.setText("");
        return this;
    }

    /** Ready for typing: the field takes focus. */
    public TextInputView ready() {
        // Enables the field, so typing works again after enableInput(false).
        input.setEnabled(true);
        return this;
    }

    public TextInputView setPasswordStyle() {
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return this;
    }

    /** Clearable inputs clear when the field is long-pressed. */
    public TextInputView setClearable(boolean clearable) {
        // Passing false removes the long-press listener.
        input.setOnLongClickListener(clearable ? new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clear();
                return true;
            }
        } : null);
        return this;
    }

    public TextInputView setInputCompleteListener(StatusWatcher<Boolean> listener) {
        this.inputCompleteListener = listener;
        return this;
    }

    public TextInputView setContentInputListener(StatusWatcher<String> listener) {
        this.contentInputListener = listener;
        return this;
    }

    public TextInputView setKeyEnterListener(SimpleCallback listener) {
        this.keyEnterListener = listener;
        return this;
    }

    /** 2: digits only; otherwise text. */
    public TextInputView setInputMode(int mode) {
        input.setInputType(mode == 2 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        return this;
    }

    public TextInputView setMode(int mode) {
        // Mode 1 maps to 2, so modes 1 and 2 both give digits and any other value gives text.
        return setInputMode(mode == 1 ? 2 : mode);
    }

    public TextInputView setInputType(int inputType) {
        input.setInputType(inputType);
        return this;
    }

    public TextInputView setKeyboardType(int inputType) {
        return setInputType(inputType);
    }

    public TextInputView setFontStyle(int style) {
        // Style 2 is bold and any other value normal; the current typeface family is kept.
        input.setTypeface(input.getTypeface(), style == 2 ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        return this;
    }

    public TextInputView enableInput(boolean enabled) {
        input.setEnabled(enabled);
        return this;
    }

    public TextInputView setEnableInput(boolean enabled) {
        return enableInput(enabled);
    }

    public TextInputView setClickActivate(boolean activate) {
        // A click anywhere on the row focuses the field; false removes the listener.
        setOnClickListener(activate ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInputFocus();
            }
        } : null);
        return this;
    }

    public TextInputView setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
        return this;
    }

    public TextInputView setFrameColor(int color) {
        // Frame colour and shape setters take effect at the next frame() call, from build or a
        // text change.
        this.frameColor = color;
        return this;
    }

    public TextInputView setFrameAlterColor(int color) {
        this.frameAlterColor = color;
        return this;
    }

    public TextInputView setFrameFilledColor(int color) {
        this.frameFilledColor = color;
        return this;
    }

    public TextInputView setFrameBorderWidth(float width) {
        this.frameBorderWidth = width;
        return this;
    }

    public TextInputView setFrameRadius(float radius) {
        this.frameRadius = radius;
        return this;
    }

    public TextInputView setFrameSpace(float space) {
        // Letter spacing is in ems, so pixels are divided by the current text size; e.g. 12 px at
        // 24 px text gives 0.5 em. The floor of 1 avoids dividing by zero.
        input.setLetterSpacing(space / Math.max(1f, input.getTextSize()));
        return this;
    }

    public TextInputView setFrameWidth(float width) {
        this.frameWidth = width;
        return this;
    }

    public TextInputView setFrameHeight(float height) {
        this.frameHeight = height;
        return this;
    }

    public TextInputView setTextSize(float px) {
        // All three parts use the same pixel size so prefix, input and suffix line up.
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        prefixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    /** Applies what was set: the frames' size and colours and the length the input takes. */
    public TextInputView build() {
        // Reapplies the limit in case setters ran in an order that left an older one.
        limit(getExpectedLength());
        // At least one frame; e.g. frameWidth 40 with expected 6 gives a minimum width of 240 px,
        // and expected 0 gives 40.
        int count = Math.max(1, getExpectedLength());
        if (frameWidth > 0) {
            input.setMinWidth((int) (frameWidth * count));
        }
        if (frameHeight > 0) {
            input.setMinHeight((int) frameHeight);
        }
        frame();
        return this;
    }

    /** Shows the prefix and suffix as set and starts the input over. */
    public TextInputView refresh() {
        // Prefix and suffix reach the screen only here; setPrefix and setSuffix alone change only
        // getFullStr.
        prefixView.setText(prefix);
        suffixView.setText(suffix);
        // Emptying the field fires the watcher, like initInput.
        input.setText("");
        return this;
    }

    public void showInput() {
        requestInputFocus();
        // The keyboard is asked for only after focus has been requested, and only when the service
        // is available.
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean requestInputFocus() {
        return input.requestFocus();
    }

    public void clear() {
        input.setText("");
    }

    public void clearInput() {
        clear();
    }

    public void release() {
        // Text and watcher stay; later changes only redraw the border.
        inputCompleteListener = null;
        contentInputListener = null;
        keyEnterListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs each time the view is attached, so a re-attached view asks for the keyboard again.
        if (focusOnShow) {
            showInput();
        }
    }

    @Override
    public StatisticsModel.PageInfo setBid(String bid) {
        // Each setter returns what the PageInfoImpl returns; report fields are independent of the
        // input state.
        return pageInfo.setBid(bid);
    }

    @Override
    public String getBid() {
        return pageInfo.getBid();
    }

    @Override
    public StatisticsModel.PageInfo setConfirmType(int confirmType) {
        return pageInfo.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return pageInfo.getConfirmType();
    }

    @Override
    public StatisticsModel.PageInfo setRequestCode(String requestCode) {
        return pageInfo.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return pageInfo.getRequestCode();
    }

    @Override
    public long getPageDuration() {
        return pageInfo.getPageDuration();
    }

    @Override
    public StatisticsModel.PageInfo setAction(String action) {
        return pageInfo.setAction(action);
    }

    @Override
    public String getAction() {
        return pageInfo.getAction();
    }

    @Override
    public StatisticsModel.PageInfo setPageCid(String pageCid) {
        return pageInfo.setPageCid(pageCid);
    }

    @Override
    public String getPageCid() {
        return pageInfo.getPageCid();
    }

    @Override
    public StatisticsModel.PageInfo setPageInfoKey(String pageInfoKey) {
        return pageInfo.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return pageInfo.getPageInfoKey();
    }
}
