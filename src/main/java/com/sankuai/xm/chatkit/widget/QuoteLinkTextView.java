package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.DensityUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteLinkTextView extends LinkTextView {
    /**
     * Group 1 is any text before 「; group 2 is a sender of up to 20 letters, digits, underscores
     * or dots (or up to 7 digits/CJK characters), a full-width colon and the body; group 3 is ten
     * em dashes after 」 and a newline; group 4 is the rest.
     */
    public static final Pattern QUOTE_PATTERN = Pattern.compile("([^「]*?)「((?:[a-zA-Z0-9_\\.]{0,20}|[0-9\\u4E00-\\u9FBF]{0,7})：(?:.|\\n)*)」\\n(—{10})\\n((?:\\S|\\s)*)");

    private CharSequence originalText;
    private boolean quoteEnabled;
    private boolean expanded = false;
    private static final String EXPAND_HINT = new String("\n展开↓");
    private static final String COLLAPSE_HINT = new String("\n收起↑");
    /**
     * Static, so every instance shares one expanded/collapsed state per message text.
     */
    private static final ExpandStateCache expandStates = new ExpandStateCache();

    public QuoteLinkTextView(Context context) {
        super(context);
    }

    public QuoteLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Removes and re-adds every URLSpan with its original range and flags
    private static SpannableStringBuilder reattachUrlSpans(SpannableStringBuilder ssb) {
        int length = ssb.length();
        URLSpan[] spans = ssb.getSpans(0, length, URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                int flag = ssb.getSpanFlags(span);

                ssb.removeSpan(span);
                ssb.setSpan(span, start, end, flag);
            }
        }

        return ssb;
    }

    private CharSequence truncateLines(CharSequence rawText, int lines) {
        super.setText(rawText, BufferType.NORMAL);
        measure(0, 0);

        if (lines >= getLineCount() - 1) {
            return rawText;
        }

        int offset = getLayout().getLineEnd(lines);
        float remainingWidth = getLayout().getLineWidth(lines);
        float WIDTH_THRESHOLD = getPaint().getTextSize() * 3;
        // When the line leaves more than three text sizes of free width, only one character before
        // the line end is dropped; otherwise three characters are stepped back with
        // getOffsetBefore.
        if (getLayout().getWidth() - remainingWidth > WIDTH_THRESHOLD) {
            // Current line is short enough, cut just before its end
            if (rawText.charAt(offset) == '\n') {
                --offset;
                return rawText.subSequence(0, offset);
            } else {
                --offset;
                return rawText.subSequence(0, offset);
            }
        } else {
            // Leave some hint for expanding later
            for (int i = 0; i < 3; ++i) {
                offset = TextUtils.getOffsetBefore(rawText, offset);
            }

            return rawText.subSequence(0, offset);
        }
    }

    private static Matcher matchQuote(CharSequence text) {
        if (text != null) {
            Matcher m = QUOTE_PATTERN.matcher(text);
            // find() lets the quote start anywhere in the text; null text or no match yields null,
            // which buildQuoteText treats as plain text.
            if (m.find() && m.groupCount() == 4) {
                return m;
            }
        }

        return null;
    }

    private void updateExpandState() {
        // Flips the state read during the last build and stores it under originalText, the key
        // buildQuoteText reads on the re-render.
        expandStates.setExpanded(originalText, !expanded);
    }

    private boolean isExpanded(CharSequence text) {
        return expandStates.isExpanded(text);
    }

    /**
     * Returns a new SpannableStringBuilder when a quote matches and rawText itself otherwise;
     * setText relies on that identity to decide whether to remember originalText.
     */
    private CharSequence buildQuoteText(CharSequence rawText) {
        Matcher matcher = matchQuote(rawText);
        if (matcher != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(rawText);
            final int quoteStart = matcher.start(1);
            final int quoteEnd = matcher.end(1);
            final int msgStart = matcher.start(2);
            final int msgEnd = matcher.end(2);
            final int dashStart = matcher.start(3);
            final int dashEnd = matcher.end(3);

            expanded = isExpanded(rawText.toString());

            int startColor = getQuoteHandlerColor();
            int textColor = getQuoteColor();
            // Colours from the opening 「 through the end of the dash line.
            ssb.setSpan(new ForegroundColorSpan(textColor), quoteEnd, dashEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // quoteFrom and quoteTo widen group 2 by one character each side to include the 「 and
            // 」 brackets.
            int quoteFrom = msgStart - 1;
            int quoteTo = msgEnd + 1;
            CharSequence quote = rawText.subSequence(quoteFrom, quoteTo);
            final CharSequence truncated = truncateLines(quote, 2);
            if (expanded) {
                if (!TextUtils.equals(quote, truncated)) {
                    // The collapse hint goes before 」; the link span starts one past msgEnd,
                    // skipping the hint's leading newline.
                    ssb.insert(msgEnd, COLLAPSE_HINT);
                    URLSpan span = new QuoteURLSpan("dxQuote://collapse", startColor);
                    ssb.setSpan(span, quoteTo, msgEnd + COLLAPSE_HINT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (!TextUtils.equals(quote, truncated)) {
                    // Collapsed: the bracketed quote becomes its truncated form plus "..." and the
                    // expand hint, linked without its newline; both hints are the same length, so
                    // COLLAPSE_HINT.length() also fits EXPAND_HINT.
                    ssb.replace(quoteFrom, quoteTo, truncated);
                    int hintStart = quoteFrom + truncated.length();
                    ssb.insert(hintStart, "...");
                    hintStart += 3;
                    ssb.insert(hintStart, EXPAND_HINT);
                    URLSpan span = new QuoteURLSpan("dxQuote://expand", startColor);
                    ssb.setSpan(span, hintStart + 1, hintStart + COLLAPSE_HINT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Put the quote on its own line
            if (quoteEnd > 0 && rawText.charAt(quoteEnd - 1) != '\n') {
                // Done last: quoteEnd equals quoteFrom, which precedes every earlier edit, and
                // spans after it shift with the insertion.
                ssb.insert(quoteEnd, "\n");
            }

            reattachUrlSpans(ssb);

            return ssb;
        } else {
            return rawText;
        }
    }

    /**
     * Light text gets a pale blue quote colour; dark text gets mid grey 102,102,102.
     */
    private int getQuoteColor() {
        int textColor = getCurrentTextColor();
        if (DensityUtils.isLightColor(textColor)) {
            return Color.argb(0xFF, 0xD6, 0xEC, 0xFF);
        } else {
            return Color.argb(0xFF, 102, 102, 102);
        }
    }

    private int getQuoteHandlerColor() {
        int textColor = getCurrentTextColor();
        if (DensityUtils.isLightColor(textColor)) {
            return getResources().getColor(R.color.xmui_out_link_message_color);
        } else {
            return getResources().getColor(R.color.xmui_in_link_message_color);
        }
    }

    @Override
    protected boolean handleLinkClick(String url) {
        // Quote links only toggle and re-render here; the url is still passed to the superclass
        // afterwards.
        if (url != null && url.startsWith("dxQuote://")) {
            updateExpandState();
            setText(originalText, BufferType.NORMAL);
        }

        return super.handleLinkClick(url);
    }

    public void setEnableQuote(boolean enabled) {
        this.quoteEnabled = enabled;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (quoteEnabled) {
            CharSequence transformedText = buildQuoteText(text);
            // Identity check: originalText changes only when a quote was found, so a link tap
            // re-renders the last quoted text.
            if (transformedText != text) {
                originalText = text;
            }

            super.setText(transformedText, type);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public static class ExpandStateCache {
        private HashMap<Integer, Boolean> cache;

        public ExpandStateCache() {
            cache = new HashMap<Integer, Boolean>();
        }

        public void setExpanded(CharSequence text, boolean expanded) {
            // Keys by the string's hashCode, so texts with equal hashes share one state; entries
            // are never removed.
            cache.put(text.toString().hashCode(), expanded);
        }

        public boolean isExpanded(CharSequence text) {
            Boolean expanded = cache.get(text.toString().hashCode());
            // Texts never toggled read as collapsed.
            return Boolean.TRUE.equals(expanded);
        }
    }

    static class QuoteURLSpan extends URLSpan {
        private final int color;

        public QuoteURLSpan(String url, int color) {
            super(url);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    };
}
