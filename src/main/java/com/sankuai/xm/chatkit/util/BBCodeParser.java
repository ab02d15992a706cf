/*
 * Turns text carrying size and color tags into styled text on a TextView. One shared instance
 * compiles one regex per tag. parseContent finds each tagged range in the raw content and puts a
 * size or colour span on the inner text. It then deletes every size or color tag, and the spans
 * stay on the remaining text.
 */
package com.sankuai.xm.chatkit.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBCodeParser {
    private static BBCodeParser sInstance;

    // 提取标签正则表达式
    public static final String BBCODETAGPATTERN = "\\[/?(size|color)([^\\]]*)\\]";

    // 标签种类
    private static final String[] tagArr = {"size", "color"};
    // 可直接使用的颜色名
    private static final String[] color = {"red", "blue", "green"};

    /**
     * The array is static but filled in the private constructor, so it is set only once
     * getInstance has run.
     */
    private static Pattern[] patterns;

    private SpannableStringBuilder mSSBuilder;

    /**
     * 使用双重锁保证高效安全的单例获取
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

    /**
     * Patterns are built in tagArr order, so patterns[0] is size and patterns[1] is color, which
     * is the index that setSpannableStringArr switches on.
     */
    private BBCodeParser() {
        patterns = new Pattern[tagArr.length];
        for (int i = 0; i < tagArr.length; i++) {
            patterns[i] = buildPattern(tagArr[i]);
        }
    }

    /**
     * 根据标签构建正则表达式
     */
    private Pattern buildPattern(String tag) {
        // For the tag "color" the result is
        // \[color\s*=?\s*(red|blue|green|[0-9]+|#?[a-fA-F0-9]{6})\]((.|\n)*?)\[/color\]. Group 1
        // is the value and group 2 is the inner text. The lazy match ends at the first closing
        // tag, so "[color=red]hi[/color]" gives "red" and "hi". The size pattern also accepts
        // colour names.
        StringBuilder patternString = new StringBuilder();
        patternString.append("\\[");
        patternString.append(tag).append("\\s*=?\\s*");
        patternString.append('(');
        for (String s : color) {
            patternString.append(s).append('|');
        }
        patternString.append("[0-9]+|#?[a-fA-F0-9]{6})\\]((.|\n)*?)\\[/");
        patternString.append(tag);
        patternString.append("\\]");
        return Pattern.compile(patternString.toString());
    }

    /**
     * 解析文字内容，
     *
     * @param content 文本内容
     * @param tv      要显示的TextView
     */
    public void parseContent(String content, TextView tv) {
        // Offsets found in the original content equal the builder's offsets only while no tag has
        // been removed, so both parse passes must finish before the removal loop.
        mSSBuilder = new SpannableStringBuilder(content);
        for (int i = 0; i < tagArr.length; i++) {
            parse(content, i);
        }

        // The general pattern also strips tags that produced no span. For example,
        // "[size=abc]x[/size]" ends up as plain "x".
        Pattern replaceBBcodeTag = Pattern.compile(BBCODETAGPATTERN);

        Matcher m = replaceBBcodeTag.matcher(mSSBuilder);
        // Each deletion changes the builder, so a fresh matcher is made and the search restarts
        // from the start. Spans shift along with the deleted text.
        while (m.find()) {
            mSSBuilder.replace(m.start(), m.end(), "");
            m = replaceBBcodeTag.matcher(mSSBuilder);
        }
        tv.setText(mSSBuilder);
    }

    /**
     * 提取标签
     *
     * @param index 标签的种类，见tagArr
     */
    private void parse(String content, int index) {
        if (patterns != null && patterns.length == tagArr.length) {
            if (patterns[index] != null
                    && patterns[index] != null) {
                Matcher m = patterns[index]
                        .matcher(content);
                // Each match adds one span, covering only group 2, the text between the opening
                // and closing tags.
                while (m.find()) {
                    System.out.println("属性：" + tagArr[index] + "value:"
                            + m.group(1) + "文字内容：" + m.group(2));
                    setSpannableStringArr(m.start(2), m.end(2), index,
                            m.group(1));
                }
            }
        }
    }

    /**
     * @param start 开始位置
     * @param end   结束
     * @param index 标签index
     * @param value 标签内容
     */
    private void setSpannableStringArr(int start, int end, int index,
                                       String value) {
        // Case 0 reads the value as a size in dp, because the span's second argument is true. A
        // value that is not an integer, or an integer too large for int, such as "red" in a size
        // tag, leaves the text unstyled. Case 1 passes the value to Color.parseColor. A six-digit
        // hex value without '#', or a plain number, fails there and stays unstyled.
        switch (index) {
            case 0:// 大小
                try {
                    mSSBuilder.setSpan(
                            new AbsoluteSizeSpan(Integer.valueOf(value), true), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (NumberFormatException e) {
                    // Value is not a usable size; the text is left unstyled.
                }
                break;
            case 1: // 颜色
                try {
                    mSSBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(value)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // Value is not a usable colour; the text is left unstyled.
                }
                break;
        }

    }
}
