/*
 * Supplies a title bar whose centre content is a two-line view: a title above a smaller subtitle,
 * stacked vertically and centred horizontally. The base bar gets this content from
 * createTitleContentView and then drives it through the ITitleContent methods. Text comes in two
 * ways: setTitleText parses HTML, while setTitleContentParams reads plain strings from a JSON
 * config. A tap anywhere on the content reports a JSON event to the listener held by the enclosing
 * bar.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleTitleBar extends BaseTitleBar {

    static {
        b.a("826923702d194fe6e1156343a7d5e9a8");
    }

    public SubtitleTitleBar(Context context) {
        super(context);
    }

    public SubtitleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new SubtitleView(getContext());
    }

    private class SubtitleView extends LinearLayout implements OnClickListener, ITitleContent {
        private TextView mTitleTextView;
        private TextView mSubtitleTextView;

        // 没有AttributeSet参数的构造方法, 用于在代码中用new来动态创建
        public SubtitleView(Context context) {
            this(context, null);
        }

        // 有AttributeSet参数的构造方法, 用于在xml中直接使用该自定义View
        public SubtitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            // sub-view
            mTitleTextView = new TextView(context);
            // Sizes are in sp, since setTextSize(float) uses that unit; each line stays single and
            // cuts overflow with an ellipsis at the end.
            mTitleTextView.setTextSize(15);
            mTitleTextView.setSingleLine();
            mTitleTextView.setEllipsize(TruncateAt.END);
            mTitleTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            mSubtitleTextView = new TextView(context);
            mSubtitleTextView.setTextSize(11);
            mSubtitleTextView.setSingleLine();
            mSubtitleTextView.setEllipsize(TruncateAt.END);
            mSubtitleTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(mTitleTextView);
            addView(mSubtitleTextView);
            // The whole content view is the click target, so tapping either line fires the same
            // event.
            setOnClickListener(this);
        }

        @Override
        public void setTitleText(String text) {
            // Null or empty text is ignored and the current title stays; if HTML parsing or
            // setText throws, the error is swallowed and the old title also stays.
            if (!TextUtils.isEmpty(text)) {
                try {
                    mTitleTextView.setText(Html.fromHtml(text));
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public String getTitleText() {
            return mTitleTextView.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            TextView textView = mTitleTextView;
            String title = getTitleText().toString();
            // Result is the unwrapped pixel width of the title string in the title's paint; the
            // subtitle is not measured, even when it is longer.
            return (int) Layout.getDesiredWidth(title, textView.getPaint());
        }

        @Override
        public void setTitleContentParams(JSONObject configJsonObject) {
            // Missing keys fall back to empty strings, which clear the line; unlike setTitleText,
            // these strings are set as-is, without HTML parsing.
            String subtitle = configJsonObject.optString("subtitle", "");
            String title = configJsonObject.optString("title", "");
            mSubtitleTextView.setText(subtitle);
            mTitleTextView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // With no listener the tap is dropped; otherwise the event body is always
            // {"status":"action"}.
            if (onTitleBarEventListener != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("status", "action");
                } catch (JSONException e) {
                }
                onTitleBarEventListener.onEvent(o);
            }
        }
    }
}
