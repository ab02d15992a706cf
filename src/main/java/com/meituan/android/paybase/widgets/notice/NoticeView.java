/*
 * Builds a notice bar with a text line, an icon and a bottom divider in one of two color schemes.
 * The XML constructors first read the text and scheme from attributes, then init inflates the
 * layout and applies both. The code-only constructor skips the attributes, so it starts with the
 * default scheme and no text. The icon is visible only while a click listener is set.
 */
package com.meituan.android.paybase.widgets.notice;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;

/**
 * 统一公告组件
 */
public class NoticeView extends LinearLayout {

    public enum NoticeStyle {
        // 默认样式
        DEFAULT,
        // 红色样式
        RED
    }

    /**
     * These fields hold attribute values only until init applies them. Later setText and setStyle
     * calls do not update them.
     */
    private String text;
    private NoticeStyle style;

    public NoticeView(Context context) {
        super(context);
        init();
    }

    public NoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, which reads the text and style fields.
        readAttributes(context, attrs);
        init();
    }

    public NoticeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The inflated children must exist before setStyle and setText, because both look them up
        // by id.
        inflate(getContext(), R.layout.paybase__notice_layout, this);
        if (style == null) {
            style = NoticeStyle.DEFAULT;
        }
        setStyle(style);
        setText(text);
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.notice_content)).setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Setting a listener reveals the icon and clearing it with null hides it, so the icon
        // tracks whether the bar is tappable.
        if (l != null) {
            findViewById(R.id.notice_icon).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.notice_icon).setVisibility(GONE);
        }
    }

    /**
     * Any value other than DEFAULT, including null, applies the red background, divider, text
     * color and icon.
     */
    public void setStyle(NoticeStyle style) {
        if (style == NoticeStyle.DEFAULT) {
            setBackgroundResource(R.color.paybase__bg_notice);
            findViewById(R.id.notice_bottom_divider).setBackgroundResource(R.color.paybase__notice_divider);
            ((TextView) findViewById(R.id.notice_content)).setTextColor(getResources().getColor(R.color.paybase__notice_text));
            ((ImageView) findViewById(R.id.notice_icon)).setImageResource(R.drawable.paybase__home_notice_icon);
        } else {
            setBackgroundResource(R.color.paybase__bg_notice2);
            findViewById(R.id.notice_bottom_divider).setBackgroundResource(R.color.paybase__notice_divider2);
            ((TextView) findViewById(R.id.notice_content)).setTextColor(getResources().getColor(R.color.paybase__notice_text2));
            ((ImageView) findViewById(R.id.notice_icon)).setImageResource(R.drawable.paybase__home_notice_icon_red);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.paybase__NoticeView);
        // A missing noticeViewType defaults to 1, which maps to DEFAULT, and every other number
        // selects RED. The TypedArray is recycled right after reading, as the platform requires.
        int viewType = array.getInt(R.styleable.paybase__NoticeView_noticeViewType, 1);
        text = array.getString(R.styleable.paybase__NoticeView_noticeViewText);
        array.recycle();
        if (viewType == 1) {
            style = NoticeStyle.DEFAULT;
        } else {
            style = NoticeStyle.RED;
        }
    }
}
