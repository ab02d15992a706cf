/*
 * Turns text marked with [size=…]…[/size] and [color=…]…[/color] into styled text for a TextView.
 * The single instance compiles one regex per entry of tagArr, and parseContent copies the text
 * into a SpannableStringBuilder. It lays size and colour spans over each tag's inner text, then
 * strips every tag marker so the spans move with the text that remains.
 */
package com.sankuai.xm.ui.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容标题解析类
 */
public class BBCodeParser {

    /**
     * Shared by parseContent and the helpers it calls; each parseContent call replaces it.
     */
    private SpannableStringBuilder mSSBuilder;
    private static final String[] tagArr = {"size", "color"};
    /**
     * One compiled pattern per entry of tagArr, in the same order; that index also picks the style
     * in setSpannableStringArr, 0 for size and 1 for colour.
     */
    private static Pattern[] patterns;
    private final static String[] color = {"red","blue","green"};
    private static BBCodeParser sInstance;

    /**
     * Matches any opening or closing size/color marker, with or without a value, such as
     * "[color=red]" or "[/size]"; it is used only to strip markers after styling.
     */
    public static final String BBCODETAGPATTERN = "\\[/?(size|color)([^\\]]*)\\]";

    /**
     * The lock and the second null check mean that first callers arriving together build only one
     * instance.
     */
    public static BBCodeParser getInstance() {
        if (sInstance == null) {
            synchronized (BBCodeParser.class) {
                if (sInstance == null) {
                    sInstance = new BBCodeParser();
                }
            }
        }
        return sInstance;
    }

    private BBCodeParser() {
        patterns = new Pattern[tagArr.length];
        for (int i = 0; i < tagArr.length; i++) {
            patterns[i] = buildPattern(tagArr[i]);
        }
    }

    /**
     * For "size" this yields
     * \[size\s*=?\s*(red|blue|green|[0-9]+|#?[a-fA-F0-9]{6})\]((.|\n)*?)\[/size\], where group 1
     * is the value and group 2 is the shortest inner text up to the closing tag, which may span
     * lines.
     */
    private Pattern buildPattern(String tag) {
        StringBuilder patternString = new StringBuilder();
        patternString.append("\\[");
        patternString.append(tag);
        patternString.append("\\s*=?\\s*");
        patternString.append('(');
        for (String s : color) {
            patternString.append(s);
            patternString.append('|');
        }
        patternString.append("[0-9]+|#?[a-fA-F0-9]{6})\\]((.|\n)*?)\\[/");
        patternString.append(tag);
        patternString.append("\\]");
        return Pattern.compile(patternString.toString());
    }

    public void parseContent(String content, TextView tv) {
        // Offsets found in the original content fit the builder because it starts as an exact copy
        // and loses no text until every tag has been styled.
        mSSBuilder = new SpannableStringBuilder(content);
        for (int i = 0; i < tagArr.length; i++) {
            parse(content, i);
        }

        Pattern replaceBBcodeTag = Pattern.compile(BBCODETAGPATTERN);
        Matcher m = replaceBBcodeTag.matcher(mSSBuilder);
        // The matcher is rebuilt after each removal because the builder's length changed; replace
        // keeps existing spans on the surviving characters, so "[size=14]hi[/size]" becomes "hi"
        // with the 14 span still on it.
        while(m.find()) {
            mSSBuilder.replace(m.start(),m.end(),"");
            m = replaceBBcodeTag.matcher(mSSBuilder);
        }

        tv.setText(mSSBuilder);
    }

    private void parse(String content, int index) {
        if (patterns != null && patterns.length == tagArr.length &&
            patterns[index] != null) {

            if (patterns[index] == null) {
                return;
            }
            Matcher m = patterns[index].matcher(content);
            while (m.find()) {
                setSpannableStringArr(m.start(2), m.end(2), index, m.group(1));
            }
        }
    }

    private void setSpannableStringArr(int start, int end, int index, String value) {

        switch (index) {
            case 0://字体大小设置
            try {
                // The true flag makes the size count in device-independent pixels.
                mSSBuilder.setSpan(new AbsoluteSizeSpan(Integer.valueOf(value), true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                // Value is not a usable size; the text is left unstyled.
            }
            break;
            case 1://字体颜色设置
            try {
                // Color.parseColor takes the names allowed by the pattern and "#rrggbb"; other
                // values throw and are caught below.
                mSSBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(value)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                // Value is not a usable colour; the text is left unstyled.
            }
            break;
            default:
            break;
        }
    }
}
