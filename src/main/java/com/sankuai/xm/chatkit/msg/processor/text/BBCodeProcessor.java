/*
 * Turns two BBCode-style tags in message text into Android spans and removes the tag markup.
 * `[color=#rrggbb]…[/color]` becomes a ForegroundColorSpan, and `[size=N]…[/size]` becomes an
 * AbsoluteSizeSpan in dip. process copies the input into one SpannableStringBuilder. It runs the
 * color pass over the original string, then the size pass over the builder's text after the color
 * tags are gone. That order is what makes a size tag nested inside a color tag work. One lazily
 * created instance, guarded by a lock, holds both compiled case-insensitive patterns.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 处理BBCode
 */
public class BBCodeProcessor implements Processor {

    private static BBCodeProcessor processor;

    public static synchronized BBCodeProcessor getInstance() {
        if (processor != null) {
            return processor;
        }
        processor = new BBCodeProcessor();
        return processor;
    }

    private String COLOR_PEGEX = "\\[color=(#[0-9a-f]{6})\\](.+?)\\[/color\\]";
    private String SIZE_PEGEX = "\\[size=([0-9]{1,})\\](.+?)\\[/size\\]";

    private final Pattern colorPattern;
    private final Pattern sizePattern;

    private BBCodeProcessor() {
        colorPattern = Pattern.compile(COLOR_PEGEX, Pattern.CASE_INSENSITIVE);
        sizePattern = Pattern.compile(SIZE_PEGEX, Pattern.CASE_INSENSITIVE);
    }

    /**
     * [color=#FF0000]字体颜色修改[/color]
     * <p>
     * [size=36]字体大小修改[/size]
     * <p>
     * [color=#FF0000][size=36]字体大小及颜色修改[/size][/color]
     */
    @Override
    public CharSequence process(CharSequence original) {

        // Null or empty input returns an empty string, not the argument itself.
        if (TextUtils.isEmpty(original)) {
            return "";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(original);
        parseColor(spannableStringBuilder, original.toString());
        // Each pass sees a different string: the size pass reads the text after color tags were
        // stripped.
        parseSize(spannableStringBuilder, spannableStringBuilder.toString());
        return spannableStringBuilder;
    }

    private void parseColor(SpannableStringBuilder spannableStringBuilder, String src) {
        String colorStr;
        int indexFirstEquals;
        int indexFirstClosBracket;
        // Matches come from the unchanged src, but edits go into the shrinking builder. offset is
        // the total number of characters removed so far, and it maps src positions to builder
        // positions.
        Matcher matcher = colorPattern.matcher(src);
        int offset = 0;
        while (matcher.find()) {
            colorStr = matcher.group().trim();
            // indexOf(61) finds the first '=' character, the one just before the hex color.
            indexFirstEquals = colorStr.indexOf(61);
            indexFirstClosBracket = colorStr.indexOf("]");

            // Example: in "a[color=#ff0000]bc[/color]d[color=#00ff00]e[/color]" the first match
            // spans 1–26 and becomes "bc", so offset = 25 − 2 = 23. The second match at 27 in src
            // then lands at 27 − 23 = 4 in the builder, right after "abcd".
            int start = matcher.start() - offset;
            int end = matcher.end() - offset;

            if (indexFirstEquals < 0 || indexFirstClosBracket <= 0 || indexFirstEquals >= colorStr.length()) {
               continue;
            }

            int strLen = end - start;
            String colorStrKey = colorStr.substring(indexFirstEquals + 1, indexFirstClosBracket);
            int end2 = colorStr.indexOf("[/");
            int indexSecond = colorStr.substring(0, end2).lastIndexOf("]");

            // This skips the match when the last ']' before the first "[/" sits directly in front
            // of it, for example a body that is just "]". Nothing is replaced in that case, so
            // offset stays as it was.
            if (end2 <= 0 || indexSecond < 0 || indexSecond >= end2-1) {
                continue;
            }

            // The body runs from the first ']' to the last "[/". For
            // "[color=#ff0000][size=36]x[/size][/color]" that keeps "[size=36]x[/size]" for the
            // size pass.
            colorStr = colorStr.substring(colorStr.indexOf("]") + 1, colorStr.lastIndexOf("[/"));
            spannableStringBuilder.replace(start, end, colorStr);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(Color.parseColor(colorStrKey)),
                    start, start + colorStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offset += strLen - colorStr.length();
        }

    }


    private void parseSize(SpannableStringBuilder spannableStringBuilder, String src) {
        String sizeStr;
        // Scans the builder's current text; the src argument is not used here.
        Matcher matcher = sizePattern.matcher(spannableStringBuilder.toString());
        int offset = 0;
        while (matcher.find()) {
            sizeStr = matcher.group().trim();
            int indexFirstEquals = sizeStr.indexOf(61);
            int indexFirstClosBracket = sizeStr.indexOf("]");

            int start = matcher.start() - offset;
            int end = matcher.end() - offset;

            if (indexFirstEquals < 0 || indexFirstClosBracket <= 0 || indexFirstEquals >= sizeStr.length()) {
                continue;
            }

            int strLen = end - start;

            String textSizeKey = sizeStr.substring(indexFirstEquals + 1, indexFirstClosBracket);
            int textSize;
            try {
                // A digit run too long for int throws NumberFormatException, and that tag is left
                // in the text untouched.
                textSize = Integer.parseInt(textSizeKey);
            } catch (NumberFormatException e) {
                continue;
            }

            sizeStr = sizeStr.substring(sizeStr.indexOf("]") + 1, sizeStr.lastIndexOf("[/"));
            spannableStringBuilder.replace(start, end, sizeStr);
            // The second argument true makes the size a dip value, so [size=36] is 36dp.
            spannableStringBuilder.setSpan(
                    new AbsoluteSizeSpan(textSize, true),
                    start, start + sizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offset += strLen - sizeStr.length();
        }

    }
}
