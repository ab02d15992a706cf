/*
 * Applies a model already processed by MRNModuleTextModel.updateMode to a BaseRichTextView. It
 * sets text, autosizing, size, color, shadow, padding, gravity, ellipsis, typeface, line spacing
 * and line count, and then any rich text; isValidColor and dip2px serve the model's conversion
 * step.
 */
package com.dianping.gcmrnmodule.components.textview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dianping.richtext.BaseRichTextView;
import com.meituan.android.paladin.PaladinResources;

import java.text.BreakIterator;

public class MRNModuleTextViewUtils {
	static {
		PaladinResources.register("b321005b16868c85fa047c2d35e0c35d");
	}

	private static int AUTO_SIZE_MIN_TEXT_SIZE=1;
	private static int AUTO_SIZE_MAX_TEXT_SIZE=100;
	private static int AUTO_SIZE_STEP_GRANULARITY=1;

	/**
	 * Dereferences finalLineBreakMode, so updateMode must have run on props before this call.
	 */
	public static void updateView(BaseRichTextView view, MRNModuleTextModel props) {

		if(props == null){
			return;
		}
		view.setText(props.text);

		// Autosizing from 1 to 100 sp in 1 sp steps runs only for single-line plain text with
		// positive width and height; otherwise it is switched off explicitly.
		if (props.adjustsFitWidth && props.width > 0 && props.height > 0 && props.numberOfLines == 1 && !props.isJsonText) {
			TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, AUTO_SIZE_MIN_TEXT_SIZE, AUTO_SIZE_MAX_TEXT_SIZE, AUTO_SIZE_STEP_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
		} else {
			TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
		}

		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, props.textSize);
		view.setTextColor(props.finalTextColor);
		view.setShadowLayer(props.textShadowRadius, props.textShadowOffsetX, props.textShadowOffsetY, props.finalTextShadowColor);
		int paddingLeft;
		int paddingRight;
		int paddingTop;
		int paddingBottom;
		// Any nonzero side takes precedence over padding, and sides left at 0 stay 0: padding 8
		// with paddingLeft 4 gives left 4 and 0 elsewhere, while padding alone applies to all four
		// sides.
		if(props.padding==0&&props.paddingLeft==0&&props.paddingRight==0&&props.paddingTop==0&&props.paddingBottom==0){
			paddingLeft=paddingRight=paddingTop=paddingBottom=0;
		}
		else if(props.paddingLeft==0&&props.paddingRight==0&&props.paddingTop==0&&props.paddingBottom==0){
			paddingLeft=paddingRight=paddingTop=paddingBottom=props.padding;
		} else {
			paddingLeft=props.paddingLeft;
			paddingRight=props.paddingRight;
			paddingTop=props.paddingTop;
			paddingBottom=props.paddingBottom;
		}

		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		view.getPaint().setStrikeThruText(props.strikethrough);
		view.getPaint().setUnderlineText(props.underline);
		view.setGravity(props.textAlignment);
		view.setEllipsize(props.finalLineBreakMode.truncateAt);
		// Only modes built with a break strategy (codes 0 and 1) set one, and only on API 23 or
		// later, where setBreakStrategy exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && props.finalLineBreakMode.breakStrategy != BreakIterator.DONE) {
			view.setBreakStrategy(props.finalLineBreakMode.breakStrategy);
		}
		view.getPaint().setTypeface(props.textTypeface);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //API-23
			view.setOriginalLineSpacing(props.lineSpacing, 1);
		}

		if (props.numberOfLines<=1) {
			view.setSingleLine(true);
			// setSingleLine(true) turns horizontal scrolling on, so it is switched off again
			// afterwards.
			view.setHorizontallyScrolling(false);
		} else {
			view.setSingleLine(false);
			view.setMaxLines(props.numberOfLines);
		}

		// Applied last, after the plain text set at the start, and only when parsing produced rich
		// text.
		if (props.textStringBuilder != null) {
			view.setSpannableString(props.textStringBuilder);
		}
	}
	public static boolean isValidColor(String color) {
		// Null or empty input is invalid; otherwise a color is valid when Color.parseColor accepts
		// the string, since it throws on unknown formats.
		if(TextUtils.isEmpty(color)){
			return false;
		} else {
			try {
				Color.parseColor(color);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * Without a context the dp value is only truncated; with one, 1.3dp at density 2.75 gives
	 * 3.575 + 0.5, so 4, and -1.3dp gives -4.
	 */
	public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
		//按屏幕密度换算，并四舍五入到整数像素
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + (dpValue > 0 ? 0.5f : -0.5f));
	}
}
