/*
 * Holds the raw props of a text component, and updateMode converts them in place into values a
 * rich text view can apply. Color strings become ints with fallbacks, numeric codes become Gravity
 * flags, a line break mode and a style typeface, and dp lengths become whole pixels. The converted
 * fields then go through PaddingHolder.parse, and each non-null field of the returned TextStyle
 * replaces the model field it is assigned to. MRNModuleTextViewUtils.updateView reads the result,
 * so updateMode must run first, and only once per fresh set of props, because it overwrites the
 * inputs it reads.
 */
package com.dianping.gcmrnmodule.components.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dianping.richtext.PaddingHolder;
import com.dianping.richtext.RichTextParams;
import com.dianping.richtext.TextStyle;
import com.meituan.android.paladin.PaladinResources;

import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Map;

public class MRNModuleTextModel {
    /**
     * Shared by all instances and filled, together with typefaceModeMap, on the first updateMode
     * call from a plain TextView.
     */
    protected static Typeface defaultTypeFace;

    // 字体样式相关属性
    public String fontName = "";
    public float textSize = 14;
    public String textColor = "";
    public int fontStyle;
    public Typeface textTypeface;
    public String textShadowColor = "";
    public int finalTextShadowColor;
    public float textShadowOffsetX;
    public float textShadowOffsetY;
    public float textShadowRadius;
    public boolean strikethrough;
    public boolean underline;
    // 文本内容
    public String text = "";
    // 行数
    public int numberOfLines;
    public boolean adjustsFitWidth;
    public float height;
    public float width;
    public boolean disableBold;
    // 内边距
    public int padding;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    // 行间距
    public float lineSpacing;
    // 换行模式
    public int lineBreakMode = 4;
    /**
     * Set by updateMode and never null afterwards, because unknown codes fall back to an END
     * ellipsis.
     */
    public TextViewLineBreakMode finalLineBreakMode;
    // 对齐方式
    public int textAlignment;
    /**
     * Holds a code from 0 to 2 before updateMode and a Gravity flag after it.
     */
    public int contentVerticalAlignment;
    public int finalTextColor;

    /**
     * 是否是json文本
     */
    public boolean isJsonText;

    public SpannableStringBuilder textStringBuilder;

    public static HashMap<Integer, Integer> textAlignmentMap = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> verticalTextAlignmentMap = new HashMap<Integer, Integer>();
    public static HashMap<Integer, TextViewLineBreakMode> textLineBreakModeMap = new HashMap<Integer, TextViewLineBreakMode>();
    public static HashMap<Integer, Integer> typefaceIntMap = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Typeface> typefaceModeMap = new HashMap<Integer, Typeface>();

    static {
        PaladinResources.register("d4c1c3c3a1227c1f321d63193bf40444");

        // Horizontal codes 0, 1 and 2 mean left, centered and right, while vertical codes 0, 1 and
        // 2 mean centered, top and bottom.
        textAlignmentMap.put(0, Gravity.LEFT);
        textAlignmentMap.put(1, Gravity.CENTER_HORIZONTAL);
        textAlignmentMap.put(2, Gravity.RIGHT);

        verticalTextAlignmentMap.put(0, Gravity.CENTER_VERTICAL);
        verticalTextAlignmentMap.put(1, Gravity.TOP);
        verticalTextAlignmentMap.put(2, Gravity.BOTTOM);


        // Codes 0 and 1 select the high-quality break strategy with no ellipsis, and 3, 4 and 5
        // ellipsize at the start, end or middle; code 2 has no entry and falls to the END default
        // in updateMode.
        textLineBreakModeMap.put(0, new TextViewLineBreakMode
                (Layout.BREAK_STRATEGY_HIGH_QUALITY));
        textLineBreakModeMap.put(1, new TextViewLineBreakMode
                (Layout.BREAK_STRATEGY_HIGH_QUALITY));
        textLineBreakModeMap.put(3, new TextViewLineBreakMode
                (TextUtils.TruncateAt.START));
        textLineBreakModeMap.put(4, new TextViewLineBreakMode
                (TextUtils.TruncateAt.END));
        textLineBreakModeMap.put(5, new TextViewLineBreakMode
                (TextUtils.TruncateAt.MIDDLE));

        typefaceIntMap.put(0, Typeface.NORMAL);
        typefaceIntMap.put(1, Typeface.BOLD);
        typefaceIntMap.put(2, Typeface.ITALIC);
        typefaceIntMap.put(3, Typeface.BOLD_ITALIC);

    }

    /**
     * Carries either an ellipsis position or a break strategy, never both; BreakIterator.DONE (-1)
     * marks an unset strategy and a null truncateAt means no ellipsis.
     */
    public static class TextViewLineBreakMode {
        public final TextUtils.TruncateAt truncateAt;
        public final int breakStrategy;

        public TextViewLineBreakMode(TextUtils.TruncateAt truncateAt) {
            this.truncateAt = truncateAt;
            breakStrategy = BreakIterator.DONE;
        }

        public  TextViewLineBreakMode(int breakStrategy) {
            this.breakStrategy = breakStrategy;
            truncateAt = null;
        }
    }

    public void updateMode(Context context) {
        finalTextColor = MRNModuleTextViewUtils.isValidColor(textColor) ? Color.parseColor(textColor) : Color.BLACK;
        contentVerticalAlignment = verticalTextAlignmentMap.containsKey(contentVerticalAlignment)
                ? verticalTextAlignmentMap.get(contentVerticalAlignment) : Gravity.CENTER_VERTICAL;
        textAlignment = textAlignmentMap.containsKey(textAlignment) ? textAlignmentMap.get(textAlignment) : Gravity.LEFT;
        finalLineBreakMode=textLineBreakModeMap.containsKey(lineBreakMode)?textLineBreakModeMap.get(lineBreakMode):new TextViewLineBreakMode(TextUtils.TruncateAt.END);
        // Rounded to whole pixels: 1.5dp at density 3 gives 4.5 + 0.5, so 5.
        lineSpacing=MRNModuleTextViewUtils.dip2px(context,lineSpacing);
        finalTextShadowColor= Color.parseColor(MRNModuleTextViewUtils.isValidColor(textShadowColor) ? textShadowColor : "#55000000");
        textShadowOffsetX=MRNModuleTextViewUtils.dip2px(context,textShadowOffsetX);
        textShadowOffsetY=MRNModuleTextViewUtils.dip2px(context,textShadowOffsetY);
        textShadowRadius=MRNModuleTextViewUtils.dip2px(context, textShadowRadius);
        // A zero radius would drop the shadow layer, so a shadow with any offset gets radius 1; an
        // offset of 2dp with radius 0 ends up with radius 1.
        textShadowRadius = textShadowRadius == 0 && (textShadowOffsetX != 0 || textShadowOffsetY != 0)?1:textShadowRadius;
        // Zero or negative means no limit and is stored as Integer.MAX_VALUE, which updateView
        // then passes to setMaxLines.
        numberOfLines=numberOfLines>0?numberOfLines:Integer.MAX_VALUE;

        RichTextParams textParams = new RichTextParams();
        textParams.text = text;
        textParams.fontName=fontName;
        textParams.textSize=textSize;
        textParams.fontStyle=fontStyle;
        textParams.width=width;
        textParams.numberOfLines=numberOfLines;
        // Still holds the typeface from the previous call here (null on the first), since
        // textTypeface is only reassigned at the end of this method.
        textParams.typeface=textTypeface;
        textParams.lineSpacing =lineSpacing;
        textParams.truncateAt=finalLineBreakMode.truncateAt;
        textParams.disableBold=disableBold;

        // Parsing may also produce rich text, and each non-null field of the returned style
        // overrides the model value it is assigned to below.
        TextStyle textStyle = PaddingHolder.parse(context, textParams);

        lineSpacing = textStyle.lineSpacingFactor == null? lineSpacing : textStyle.lineSpacingFactor;
        padding = textStyle.verticalAlignment == null? padding : textStyle.verticalAlignment;
        paddingTop = textStyle.labelColor == null? paddingTop : textStyle.labelColor;
        paddingRight = textStyle.startColor == null? paddingRight : textStyle.startColor;
        paddingBottom = textStyle.endColor == null? paddingBottom : textStyle.endColor;
        paddingLeft = textStyle.borderColor == null? paddingLeft : textStyle.borderColor;
        textSize = textStyle.cornerRadius == null? textSize : textStyle.cornerRadius;
        fontStyle = textStyle.gradientOrientation == null? fontStyle : textStyle.gradientOrientation;
        // The vertical gravity is always ORed in: horizontal code 1 and vertical code 1, with no
        // style override, give CENTER_HORIZONTAL | TOP.
        textAlignment = (textStyle.alignment == null ? textAlignment : textStyle.alignment) | contentVerticalAlignment;
        textStringBuilder = textStyle.richText;
        isJsonText = textStyle.isRichTextList;
        // Built once and kept in static fields, so the derived faces for codes 0 to 3 are reused
        // by every later model.
        if(defaultTypeFace==null){
            TextView tv=new TextView(context);
            tv.getPaint().setTypeface(Typeface.DEFAULT);
            defaultTypeFace=tv.getTypeface();
            for (Map.Entry<Integer, Integer> entry:typefaceIntMap.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                typefaceModeMap.put(key,Typeface.create(defaultTypeFace,value));
            }
        }
        // A fontStyle outside 0 to 3 has no entry and falls back to the default face.
        Typeface temp=typefaceModeMap.get(fontStyle);
        textTypeface=temp==null?defaultTypeFace:temp;
    }
}
