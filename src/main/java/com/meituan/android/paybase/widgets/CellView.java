/*
 * Builds a settings-style row by inflating one layout into itself, showing a title, optional
 * subtitle, left icon and text input, plus either a checkbox or a right-hand area with a
 * description, red dot, icon and arrow. All configuration lives in plain fields. The XML
 * constructors fill these fields from attributes, and each setter stores one value and then calls
 * updateViews, which re-derives the content and visibility of the children from every field at
 * once. The checkbox writes its state back into checkBoxChecked and forwards checked-change and
 * click events to listeners registered separately. On attach, the row forces full width, a 50dp
 * default height and a white background.
 */
package com.meituan.android.paybase.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.sankuai.xm.chatkit.util.DensityUtils;

/**
 * The row acts as the checked-change and click listener of its own checkbox, so both events pass
 * through here before reaching outside listeners.
 */
public class CellView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View topDivider;
    private TextView titleView;
    private EditText editText;
    private TextView assistantTitleView;
    private CheckBox checkBox;
    private ImageView rightArrow;
    private ImageView rightIcon;
    private TextView descView;
    private ImageView leftIcon;
    private ImageView redDot;
    /**
     * Optional outside listeners, each null until set; the callbacks below check for null before
     * forwarding.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnClickListener checkBoxClickListener;

    private String title;
    private String assistantTitle;
    private String description;
    private String hintText;
    private int leftIconResId;
    private int rightIconResId;
    private boolean useTopDivider;
    private boolean useCheckBox;
    private boolean showRedAlert;

    private boolean showRightArrow;
    //控件的选中状态
    private boolean checkBoxChecked;

    /**
     * The code-only constructor skips loadAttributes and updateViews, so every child keeps its
     * inflated default state until a setter runs.
     */
    public CellView(Context context) {
        super(context);
        initViews();
    }

    public CellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The order matters: updateViews reads the fields loaded from attributes and the view
        // references assigned by initViews, so it must run after both.
        loadAttributes(context, attrs);
        initViews();
        updateViews();
    }

    public CellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initViews();
        updateViews();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Missing attributes fall back to false, null strings or resource id 0, and updateViews
        // treats 0 as "no icon".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.paybase__Cell);
        useTopDivider = a.getBoolean(R.styleable.paybase__Cell_useTopDivider, false);
        title = a.getString(R.styleable.paybase__Cell_title);
        assistantTitle = a.getString(R.styleable.paybase__Cell_assistantTitle);
        useCheckBox = a.getBoolean(R.styleable.paybase__Cell_useCheckBox, false);
        hintText = a.getString(R.styleable.paybase__Cell_hintText);
        leftIconResId = a.getResourceId(R.styleable.paybase__Cell_leftIcon, 0);
        rightIconResId = a.getResourceId(R.styleable.paybase__Cell_rightIcon, 0);
        description = a.getString(R.styleable.paybase__Cell_description);
        showRedAlert = a.getBoolean(R.styleable.paybase__Cell_showRedAlert, false);
        showRightArrow = a.getBoolean(R.styleable.paybase__Cell_showRightArrow, false);
        checkBoxChecked = a.getBoolean(R.styleable.paybase__Cell_checkBoxChecked, false);
        // The TypedArray is recycled once all values are copied into fields; it must not be read
        // after this.
        a.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.paybase__cell_view, this);
        topDivider = findViewById(R.id.top_divider);
        titleView = (TextView) findViewById(R.id.title);
        assistantTitleView = (TextView) findViewById(R.id.assistant_title);
        descView = (TextView) findViewById(R.id.desc);
        leftIcon = (ImageView) findViewById(R.id.leftIcon);
        rightArrow = (ImageView) findViewById(R.id.rightArrow);
        rightIcon = (ImageView) findViewById(R.id.rightIcon);
        editText = (EditText) findViewById(R.id.editText);
        checkBox = (CheckBox) findViewById(R.id.cellview_checkbox);
        redDot = (ImageView) findViewById(R.id.red_dot);
        // Because setChecked in updateViews also fires onCheckedChanged when the state differs,
        // programmatic changes reach the outside listener too.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setOnClickListener(this);
    }

    /**
     * Re-applies every field on each call, so one setter can change any part of the row, for
     * example setUseCheckBox(true) hides the arrow, description and right icon together.
     */
    void updateViews() {

        // 显示顶部分割线
        if (useTopDivider) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }

        // title
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // assitantTitle
        if (!TextUtils.isEmpty(assistantTitle)) {
            assistantTitleView.setVisibility(VISIBLE);
            assistantTitleView.setText(assistantTitle);
        } else {
            assistantTitleView.setVisibility(GONE);
        }

        // 左侧icon
        if (leftIconResId != 0) {
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(leftIconResId);
        } else {
            leftIcon.setVisibility(GONE);
        }

        // 有提示文案时显示输入框
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
            editText.setVisibility(VISIBLE);
        } else {
            editText.setVisibility(GONE);
        }

        // 是否显示checkbox
        if (useCheckBox) {
            // The checked state is only pushed to the checkbox in checkbox mode, so
            // setCheckBoxStatus has no visible effect while useCheckBox is false.
            checkBox.setChecked(checkBoxChecked);
            // In checkbox mode the whole right container is hidden, so the arrow, description, red
            // dot and right icon settings are ignored.
            findViewById(R.id.rightContainer).setVisibility(GONE);
            findViewById(R.id.cellview_checkbox).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.rightContainer).setVisibility(VISIBLE);
            findViewById(R.id.cellview_checkbox).setVisibility(GONE);
            // 是否显示右箭头
            if (showRightArrow) {
                rightArrow.setVisibility(VISIBLE);
            } else {
                rightArrow.setVisibility(GONE);
            }
            // 右侧描述文案，没有文案时显示右侧icon
            if (!TextUtils.isEmpty(description)) {
                descView.setText(description);
                if (showRedAlert) {
                    redDot.setVisibility(VISIBLE);
                } else {
                    redDot.setVisibility(GONE);
                }
            } else if (rightIconResId != 0) {
                rightIcon.setImageResource(rightIconResId);
                rightIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only the two flexible heights are replaced by 50dp; an explicit height from the layout
        // is kept, while the width is always forced to MATCH_PARENT.
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = DensityUtils.dpToPx(getContext(), 50.0F);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.paybase__white));
    }

    /**
     * Returns whatever text the input currently holds, an empty string if nothing was typed, even
     * while the input is hidden.
     */
    public String getContent() {
        return editText.getText().toString();
    }


    public void setCheckBoxStatus(boolean checked) {
        this.checkBoxChecked = checked;
        updateViews();
    }

    public void setCheckBoxClickListener(OnClickListener l) {
        this.checkBoxClickListener = l;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setUseTopDivider(boolean useTopDivider) {
        this.useTopDivider = useTopDivider;
        updateViews();
    }

    public void setTitle(String title) {
        this.title = title;
        updateViews();
    }

    public void setAssistantTitle(String assistantTitle) {
        this.assistantTitle = assistantTitle;
        updateViews();
    }

    public void setUseCheckBox(boolean useCheckBox) {
        this.useCheckBox = useCheckBox;
        updateViews();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        updateViews();
    }

    public void setLeftIconResId(int leftIconResId) {
        this.leftIconResId = leftIconResId;
        updateViews();
    }

    public void setRightIconResId(int rightIconResId) {
        this.rightIconResId = rightIconResId;
        updateViews();
    }

    public void setDescription(String description) {
        this.description = description;
        updateViews();
    }

    public void setShowRightArrow(boolean showRightArrow) {
        this.showRightArrow = showRightArrow;
        updateViews();
    }

    public void setShowRedAlert(boolean showRedAlert) {
        this.showRedAlert = showRedAlert;
        updateViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        checkBoxChecked = checked;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox registers this listener, and clicks are forwarded only when an outside
        // click listener has been set.
        if (v.getId() == R.id.cellview_checkbox && checkBoxClickListener != null) {
            checkBoxClickListener.onClick(v);
        }
    }
}
