/*
 * Turns a TextViewInfo into a RichTextModel. stringParseSpan reads whole-text settings from a JSON
 * wrapper object, or takes a JSON array or plain text, and has RichTextUtils build the spans.
 * changeTextWithIcon then adds optional start and end icon spans and, through changeText, cuts the
 * text to a width and line count with a StaticLayout, re-ellipsizing only the last kept line.
 * parseDrawable builds the background from colour, corner and border keys. Static state is shared
 * by every call: a reflected StaticLayout constructor for pre-M devices, and one measuring view
 * whose paint getTextPaint reconfigures on each call.
 */
package com.dianping.richtext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dianping.richtext.model.ImageModel;
import com.meituan.android.paladin.b;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTextPicassoUtils {
    /**
     * Cached together with staticLayoutCon on the first pre-M layout; changeText rebuilds both
     * while either is still null.
     */
    private static Object textDirectionHeuristic;
    private static Constructor staticLayoutCon;
    private static final SpannableStringBuilder ELLIPSIS = new SpannableStringBuilder("…");
    private static final String BLANKSTRING_10 = "          ";
    /**
     * Built in the static block from 20 copies of BLANKSTRING_10, 200 spaces in all; changeText
     * appends it to a last line that ended in a newline.
     */
    private static String BLANKSTRING_LINE;

    static {
        b.a("9f56dc5c906451da9a84ac63c453dc04");
        StringBuilder blankString = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            blankString.append(BLANKSTRING_10);
        }
        BLANKSTRING_LINE = blankString.toString();
    }

    /**
     * One shared view for measuring. getTextPaint returns its paint, so each call changes the
     * paint earlier callers hold. The view keeps the application Context of the first Context passed.
     */
    private static BaseRichTextView paintView;

    /**
     * Steps run in a fixed order: whole-text JSON settings, span building, the pre-M line-height
     * span, the font span, the caller's transform hook, and last the icon and truncation pass, so
     * each later step works on the spans of the earlier ones.
     */
    public static RichTextModel stringParseSpan(Context context, TextViewInfo richTextInfo) {

        RichTextModel model = new RichTextModel();

        // Null info or empty text gives a model with an empty builder and every other field left
        // at its default.
        if (richTextInfo == null || RichTextUtils.isEmpty(richTextInfo.text)) {
            model.mStringBuilder = new SpannableStringBuilder();
            return model;
        }

        // Default spacing comes from the info as given; a LINESPACING key in a wrapper object
        // overrides it with a value converted from dip to pixels.
        model.mLineSpacing = richTextInfo.lineSpacing;

        JSONObject richTextJsonObject;
        JSONArray richTextJsonArray;

        Object richTextObject = richTextInfo.text;

        // disableBreakLine stays true unless a wrapper object with RICHTEXTLIST is found;
        // clickablePaddingTop comes from VERTICALALIGENMENT and is passed on to span and icon
        // building.
        boolean disableBreakLine = true;
        int clickablePaddingTop = 0;
        // Only text that starts and ends with braces is tried as a JSON object. If parsing or any
        // setting below throws, the raw string is used and isJsonText stays false, but model
        // fields already set, such as mDrawable, are kept.
        if (richTextInfo.text.startsWith("{") && richTextInfo.text.endsWith("}")) {
            try {
                richTextJsonObject = new JSONObject(richTextInfo.text);
                richTextObject = richTextJsonObject;

                // An object holding RICHTEXTLIST is a wrapper: its other keys style the whole
                // text, and the value under RICHTEXTLIST then replaces it as the object handed to
                // span building. An object without that key is passed on whole.
                if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.RICHTEXTLIST)) {
                    disableBreakLine = false;
                    model.mDrawable = parseDrawable(context, richTextJsonObject, richTextInfo.backgroundDrawable);

                    clickablePaddingTop = RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.VERTICALALIGENMENT);

                    // 设置整体行间距
                    if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.LINESPACING)) {
                        model.mLineSpacing = (float) RichTextUtils.dip2px(context, (float) RichTextUtils.optJsonDouble(richTextJsonObject, RichTextKey.LINESPACING));
                    }
                    if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.ALIGNMENT)) {
                        int textAligment = RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.ALIGNMENT);
                        // Alignment is set only when the map has an entry for the code; an unknown
                        // code leaves mTextAlignment null.
                        if(RichTextUtils.textAlignmentMap!=null&&RichTextUtils.textAlignmentMap.containsKey(textAligment))
                        model.mTextAlignment = RichTextUtils.textAlignmentMap.get(textAligment);
                    }

                    //设置整体首行缩进
                    if(RichTextUtils.hasKey(richTextJsonObject, RichTextKey.FIRSTLINEHEADINDENT) || richTextInfo.firstLineHeadIndent != null) {
                        double indent = RichTextUtils.dip2px(context, (float) RichTextUtils.optJsonDouble(richTextJsonObject, RichTextKey.FIRSTLINEHEADINDENT));
                        // Double.compare ranks NaN above every other double, so the result is zero
                        // or more only when indent is NaN; NaN becomes 0, and any other value,
                        // such as 12.0, is kept.
                        model.mFirstLineHeadIndent = Double.compare(indent, Double.NaN) >= 0 ? (double) 0 : indent;
                    }

                    // padding
                    if (RichTextUtils.showOverallPadding(richTextJsonObject)) {
                        if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.PADDING)) {
                            model.mPadding = RichTextUtils.dip2px(context, RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.PADDING));
                        }
                    } else {
                        if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.PADDINGTOP)) {
                            model.mPaddingTop = RichTextUtils.dip2px(context, RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.PADDINGTOP));
                        }
                        if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.PADDINGRIGHT)) {
                            model.mPaddingRight = RichTextUtils.dip2px(context, RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.PADDINGRIGHT));
                        }
                        if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.PADDINGBOTTOM)) {
                            model.mPaddingBottom = RichTextUtils.dip2px(context, RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.PADDINGBOTTOM));
                        }
                        if (RichTextUtils.hasKey(richTextJsonObject, RichTextKey.PADDINGLEFT)) {
                            model.mPaddingLeft = RichTextUtils.dip2px(context, RichTextUtils.optJsonInt(richTextJsonObject, RichTextKey.PADDINGLEFT));
                        }
                    }

                    richTextObject = RichTextUtils.optJsonObject(richTextJsonObject, RichTextKey.RICHTEXTLIST);
                }
                model.isJsonText = true;
            } catch (Exception e) {
                richTextObject = richTextInfo.text;
                e.printStackTrace();
            }
        } else if (richTextInfo.text.startsWith("[") && richTextInfo.text.endsWith("]")) {
            try {
                richTextJsonArray = new JSONArray(richTextInfo.text);
                richTextObject = richTextJsonArray;
                model.isJsonText = true;
            } catch (Exception e) {
                richTextObject = richTextInfo.text;
                e.printStackTrace();
            }
        }

        model.mTextSize = richTextInfo.textSize;
        model.mFontStyle = RichTextUtils.changeStyle(richTextInfo.fontStyle, richTextInfo.needChangeStyle);
        // An indent set on the info wins over the JSON one and is not converted from dip. An int
        // widened to double is never NaN, so the compare is always negative and the value is only
        // cut by intValue, e.g. 3.8 becomes 3.0.
        if(richTextInfo.firstLineHeadIndent != null) {
            model.mFirstLineHeadIndent = Double.compare(richTextInfo.firstLineHeadIndent.intValue(), Double.NaN) < 0 ? (double) richTextInfo.firstLineHeadIndent.intValue() : (double) 0;
        }
        // Both the raw string and the parsed object are passed; richTextObject is the raw string
        // for non-JSON or failed input, otherwise a JSONArray, the wrapper object, or the value
        // under RICHTEXTLIST.
        SpannableStringModel spannableStringModel = RichTextUtils.creatSpannableString(context, richTextInfo.text, richTextObject, richTextInfo.textSize, clickablePaddingTop, richTextInfo.updateListener, richTextInfo.needChangeStyle, disableBreakLine);


        SpannableStringBuilder spannableString = spannableStringModel.stringBuilder;

        // Below Android M, spacing is added as one CustomLineHeightSpan over the whole text, using
        // the possibly JSON-derived mLineSpacing; on M and later nothing is added here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (spannableString != null && model.mLineSpacing != null) {
                CustomLineHeightSpan customLineHeightSpan = RichTextUtils.getLineHeightSpan(model.mLineSpacing, spannableString.length(), richTextInfo.maxLines);
                spannableString.setSpan(customLineHeightSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }


        RichTextUtils.createIconFontTypeface(context);

        // A fontName found in typefaceMap is applied as one CustomTypefaceSpan over the whole
        // text; createIconFontTypeface runs just before this lookup.
        if (spannableString != null && RichTextUtils.typefaceMap.containsKey(richTextInfo.fontName)) {
            spannableString.setSpan(new CustomTypefaceSpan("", RichTextUtils.typefaceMap.get(richTextInfo.fontName)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 钩子方法，对外层开放 SpannableStringBuilder ，方便修改部分字符的样式(颜色、下划线、背景等)
        if (richTextInfo.transformListener != null) {
            // The listener may return a different builder, which replaces the one built so far; it
            // is given the text size already converted from dip to pixels.
            spannableString = richTextInfo.transformListener.changeSpannable(spannableString, RichTextUtils.dip2px(context, richTextInfo.textSize));
        }

        /**
         * 换成base RichText view 初始化样式
         */
        model.mStringBuilder = changeTextWithIcon(
                context,
                spannableString,
                model.mFirstLineHeadIndent,
                richTextInfo.needEllipsize,
                richTextInfo.startIcon,
                richTextInfo.endIcon,
                richTextInfo.textSize,
                richTextInfo.typeface,
                richTextInfo.maxWidth,
                richTextInfo.maxLines,
                richTextInfo.lineSpacing,
                richTextInfo.ellipsize,
                spannableStringModel.maxHeight,
                clickablePaddingTop,
                richTextInfo.updateListener);
        // mStringBuilder was set just above by changeTextWithIcon, which gets the info's
        // lineSpacing rather than the JSON-derived mLineSpacing, and truncates only when
        // needEllipsize is set or a sized icon is present.
        return model;
    }


    /**
     * A preset drawable is changed in place and returned, so the caller's instance takes the JSON
     * colour, radius and stroke; without one a new blank drawable is used. A null JSON object
     * returns the drawable untouched.
     */
    public static GradientDrawable parseDrawable(Context context, JSONObject richTextObject, GradientDrawable presetBackgroundDrawable) {
        GradientDrawable drawable = presetBackgroundDrawable;
        if (drawable == null) {
            drawable = new GradientDrawable();
        }
        if (richTextObject == null)
            return drawable;

        String labelColor = RichTextUtils.optJsonString(richTextObject, RichTextKey.LABELCOLOR);
        if (!TextUtils.isEmpty(labelColor)) {
            // An unparsable colour string sets colour 0, which is fully transparent; a missing or
            // empty one leaves the colour as it was.
            try {
                drawable.setColor(Color.parseColor(labelColor));
            } catch (Exception e) {
                drawable.setColor(0);
            }
        }

        float cornerRadius = (float) RichTextUtils.optJsonDouble(richTextObject, RichTextKey.CORNERRADIUS);

        // A missing or zero radius leaves any existing corner radius; other values are converted
        // from dip to pixels.
        if (cornerRadius != 0) {
            drawable.setCornerRadius(RichTextUtils.dip2px(context, cornerRadius));
        }

        String label_border_color = RichTextUtils.optJsonString(richTextObject, RichTextKey.BORDERCOLOR);
        float label_border_width = (float) RichTextUtils.optJsonDouble(richTextObject, RichTextKey.BORDERWIDT);

        // A stroke needs both a colour and a non-zero width; a bad colour string is only logged
        // and no stroke is set here.
        if (!RichTextUtils.isEmpty(label_border_color) && label_border_width != 0) {
            try {
                drawable.setStroke(RichTextUtils.dip2px(context, label_border_width), Color.parseColor(label_border_color));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return drawable;
    }


    /**
     * needAjustify receives needEllipsize from stringParseSpan. Icons of type 2 count as absent.
     * Without icons, truncation runs only when needAjustify is set; with any sized icon it always
     * runs.
     */
    public static SpannableStringBuilder changeTextWithIcon(Context context,
                                                            SpannableStringBuilder ssb,
                                                            Double firstLineHeadIndent,
                                                            boolean needAjustify,
                                                            ImageModel startImageModel,
                                                            ImageModel endImageModel,
                                                            float textSize,
                                                            Typeface typeface,
                                                            float maxWidth,
                                                            int maxLines,
                                                            float lineSpacing,
                                                            TextUtils.TruncateAt ellipsize,
                                                            int maxHeight,
                                                            int verticalAlignment,
                                                            TextUpdateListener updateListener) {

        float startImageWidth = 0;
        float endImageWidth = 0;
        if (startImageModel != null && startImageModel.type != 2) {
            startImageWidth = RichTextUtils.dip2px(context, startImageModel.width);
        }

        if (endImageModel != null && endImageModel.type != 2) {
            endImageWidth = RichTextUtils.dip2px(context, endImageModel.width);
        }

        // This branch is also taken for an icon whose width converts to 0 pixels, and such an icon
        // is not inserted; endImageWidth is 0, so the last line gets the full width.
        if (startImageWidth == 0 && endImageWidth == 0) {
            if(ssb != null && firstLineHeadIndent != null) {
                RichTextUtils.setFirstLineHeadeIndent(ssb, firstLineHeadIndent);
            }
            if (needAjustify) {
                return changeText(
                        context,
                        ssb,
                        textSize,
                        typeface,
                        maxWidth,
                        endImageWidth,
                        maxLines,
                        lineSpacing,
                        ellipsize);
            } else
                return ssb;
        } else {
            // The start icon is prepended before truncation, so it takes room inside the laid-out
            // lines; the end icon is appended after truncation, and its width is reserved on the
            // last line so it still shows beside the ellipsis.
            SpannableStringBuilder result = new SpannableStringBuilder();
            // 如果有startImage：
            if (startImageModel != null && startImageModel.type != 2) {
                SpannableStringBuilder startIconspanSB = new SpannableStringBuilder();
                startIconspanSB.append(RichTextUtils.imageParseSpannable(context, startImageModel, maxHeight, verticalAlignment, updateListener));
                startIconspanSB.append(ssb);

                ssb = startIconspanSB;
            }

            if(ssb != null && firstLineHeadIndent != null) {
                RichTextUtils.setFirstLineHeadeIndent(ssb, firstLineHeadIndent);
            }
            result.append(
                    changeText(
                            context,
                            ssb,
                            textSize,
                            typeface,
                            maxWidth,
                            endImageWidth,
                            maxLines,
                            lineSpacing,
                            ellipsize));

            // 如果有endImage：
            if (endImageModel != null && endImageModel.type != 2) {
                SpannableStringBuilder endSpanSB = RichTextUtils.imageParseSpannable(context, endImageModel, maxHeight, verticalAlignment, updateListener);
                result.append(endSpanSB);
            }

            return result;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder changeText(
            Context context,
            SpannableStringBuilder richTextSpan,
            float textSize,
            Typeface typeface,
            float maxWidth,
            float endImageWidth,
            int maxLines,
            float lineSpacing,
            TextUtils.TruncateAt ellipsize) {
        // The paint comes from getTextPaint, so measuring uses the BaseRichTextView font settings
        // for this size and typeface, with strike-through and underline off.
        TextPaint textPaint = getTextPaint(context, textSize, typeface);
        return changeText(
                textPaint,
                richTextSpan,
                maxWidth,
                endImageWidth,
                maxLines,
                lineSpacing,
                ellipsize);
    }

    /**
     * 把文字段按最大行数赛进去 substring 出一段，按setEllipsis方法来
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder changeText(
            TextPaint textPaint,
            SpannableStringBuilder richTextSpan,
            float maxWidth,
            float endImageWidth,
            int maxLines,
            float lineSpacing,
            TextUtils.TruncateAt ellipsize) {
        // !(maxWidth > 0) also catches NaN; a zero, negative or NaN width, like a non-positive
        // maxLines below, means no limit, written as Integer.MAX_VALUE.
        if (!(maxWidth > 0))
            maxWidth = Integer.MAX_VALUE;

        if (maxLines <= 0)
            maxLines = Integer.MAX_VALUE;

        try {
            StaticLayout staticLayout;
            // On M and later, the builder adds lineSpacing as extra spacing with multiplier 1,
            // uses break strategy 1 (high quality), and ellipsizes at maxWidth once maxLines is
            // reached.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                staticLayout = StaticLayout.Builder.obtain(richTextSpan, 0, richTextSpan.length(), textPaint, (int) Math.ceil(maxWidth))
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(lineSpacing, 1f)
                        .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                        .setIncludePad(false)
                        .setBreakStrategy(1)
                        .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NORMAL)
                        .setMaxLines(maxLines)
                        .setEllipsize(ellipsize)
                        .setEllipsizedWidth((int) Math.ceil(maxWidth))
                        .build();
            } else {
                // Before M, the hidden StaticLayout constructor taking a text direction, ellipsize
                // and maxLines is found by reflection once and cached; below JELLY_BEAN_MR2 the
                // direction types are not public API, so they are loaded by name. lineSpacing is
                // not passed on this path, where stringParseSpan adds spacing as a span.
                if (staticLayoutCon == null || textDirectionHeuristic == null) {
                    Class textDirectionHeuristicClazz;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        textDirectionHeuristicClazz = TextDirectionHeuristic.class;
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    } else {
                        textDirectionHeuristicClazz = Class.forName("android.text.TextDirectionHeuristic");
                        Class textDirectionHeuristicsClazz = Class.forName("android.text.TextDirectionHeuristics");
                        Field textDirectionFiled = textDirectionHeuristicsClazz.getField("FIRSTSTRONG_LTR");
                        textDirectionHeuristic = textDirectionFiled.get(textDirectionHeuristicsClazz);
                    }

                    staticLayoutCon = StaticLayout.class.getConstructor(CharSequence.class, int.class, int.class, TextPaint.class,
                            int.class, Layout.Alignment.class, textDirectionHeuristicClazz, float.class, float.class, boolean.class, TextUtils.TruncateAt.class,
                            int.class, int.class);
                    staticLayoutCon.setAccessible(true);
                }

                staticLayout = (StaticLayout) staticLayoutCon.newInstance(richTextSpan, 0, richTextSpan.length(), textPaint, (int) maxWidth,
                        Layout.Alignment.ALIGN_NORMAL, textDirectionHeuristic, 1F, 0, false, ellipsize, (int) maxWidth, maxLines);
            }

            // Only lines up to maxLines are kept; text before the last kept line is copied
            // unchanged, and only that last line is re-ellipsized.
            int lines = Math.min(staticLayout.getLineCount(), maxLines);

            SpannableStringBuilder spStr = new SpannableStringBuilder();

            int lastline = lines - 1;
            int start = staticLayout.getLineStart(lastline);
            int end = staticLayout.getLineEnd(lastline);
            CharSequence[] res = new CharSequence[2];

            CharSequence mid = richTextSpan.subSequence(0, start);
            spStr.append(mid);

            CharSequence another = richTextSpan.subSequence(start, end);
            // SpannableStringBuilder.subSequence returns a builder, so the trailing newline is
            // dropped and 200 spaces are appended; the line then overflows the width and
            // TextUtils.ellipsize shortens it instead of returning it whole.
            if(another.toString().endsWith("\n")){
                another = another.subSequence(0, another.length() - 1);
                if(another instanceof SpannableStringBuilder){
                    ((SpannableStringBuilder) another).append(BLANKSTRING_LINE);
                }
            }
            // Room for the last line is maxWidth minus the line's left paragraph offset and the
            // end icon width, e.g. 300 − 20 − 40 = 240 pixels.
            another = TextUtils.ellipsize(another, textPaint, maxWidth - staticLayout.getParagraphLeft(lastline) - endImageWidth, ellipsize, false, null);

            // When nothing fits, ellipsize can return an empty String; the single-character
            // ellipsis is shown instead, so the line is not blank.
            if (another.length() == 0 && another instanceof String)
                another = ELLIPSIS;
            spStr.append(another);
            res[0] = mid;
            res[1] = another;

            // Spans that crossed the cut exist in both parts; copySpanned joins each back into one
            // span, which works only when both parts are builders.
            if (res[0] instanceof SpannableStringBuilder && res[1] instanceof SpannableStringBuilder) {
                copySpanned(spStr, (SpannableStringBuilder) res[0], (SpannableStringBuilder) res[1]);
            }

            return spStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing reflected constructor, returns the input untouched and
        // untruncated.
        return richTextSpan;
    }

    /**
     * copy span at last line
     *
     * @param spStr spStr
     * @param first first
     * @param end   end
     */
    public static void copySpanned(SpannableStringBuilder spStr, SpannableStringBuilder first, SpannableStringBuilder end) {
        // A span cut across the two parts is the same object in each, because subSequence keeps
        // the span objects. Setting that span on spStr moves it: a span over 5..15 with first
        // length 10 shows as 5..10 and 0..5, and becomes 5..15 again. Every pair is compared, so
        // the cost grows with both span counts.
        Object[] spansFirst = first.getSpans(0, first.length(), Object.class);
        Object[] spansEnd = end.getSpans(0, end.length(), Object.class);
        for (Object aSpansEnd : spansEnd) {
            for (Object aSpansFirst : spansFirst) {
                if (aSpansEnd == aSpansFirst) {
                    int startLocate = first.getSpanStart(aSpansFirst);
                    int endLocate = end.getSpanEnd(aSpansEnd);
                    spStr.setSpan(aSpansFirst, startLocate, endLocate + first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }

    /**
     * Size is read as dip. Typeface, size, strike-through and underline are all reset on every
     * call, because the same paint is handed out each time.
     */
    public static TextPaint getTextPaint(Context context, float textSize, Typeface typeface) {
        if (paintView == null) {
            paintView = new BaseRichTextView(context.getApplicationContext());
        }
        paintView.setTypeface(typeface);
        paintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        paintView.getPaint().setStrikeThruText(false);
        paintView.getPaint().setUnderlineText(false);
        return paintView.getPaint();
    }

}
