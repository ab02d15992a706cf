/*
 * Renders a Label as a small styled badge inside this LinearLayout. bindLabel clears the children
 * and picks one of three layouts by the label's style number. It then recolors the inflated views:
 * createBackground copies a drawable resource and applies the label's border and fill colors, and
 * setHeadText and setContentText fill the text views. Color strings go through parseColor, which
 * logs a malformed string and yields 0 instead of throwing.
 */
package com.meituan.android.paybase.widgets.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.utils.ErrorLogger;

/**
 * Draws one label from a Label's style, colors and text. Each bind replaces this view's children
 * with a newly inflated layout.
 */
public class LabelView extends LinearLayout {
    public LabelView( final Context context ) {
        super( context );
    }

    public LabelView( final Context context, @Nullable final AttributeSet attrs ) {
        super( context, attrs );
    }

    public LabelView( final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Delegates straight to bindLabel with no extra work.
     */
    public void setLabel( final Label label ) {
        bindLabel(label);
    }

    /**
     * A null label returns before removeAllViews, so the previously bound label stays on screen.
     * Style 0 uses the recommend layout and 2 the head layout. Style 1 and any other value fall
     * back to the default layout.
     */
    public void bindLabel( final Label label ) {
        if( label == null ) {
            return;
        }
        // Each inflate call appends to this view, so clearing first keeps a rebind from stacking a
        // second label beside the first.
        removeAllViews();
        switch( label.getStyle() ) {
            case 0:
                inflateRecommendLabel(label);
                break;
            case 1:
                inflateDefaultLabel(label);
                break;
            case 2:
                inflateHeadLabel(label);
                break;
            default:
                inflateDefaultLabel(label);
                break;
        }
    }

    @SuppressLint( "InflateParams" )
    private void inflateDefaultLabel( final Label label ) {
        // The layout is attached to this view, so content is looked up among this view's own
        // children.
        inflate( getContext(), R.layout.paybase__common_label_layout, this );
        TextView tvContent = (TextView) findViewById( R.id.content );

        // The label's color becomes the 1-pixel border and its background the fill of this whole
        // view. Either one left empty keeps that part of the drawable resource.
        GradientDrawable drawable = createBackground( label.getColor(), label.getBackground(), R.drawable.paybase__mtwalllet_bg_label );
        if( drawable != null ) {
            this.setBackgroundDrawable( drawable );
        }

        setContentText(label, tvContent);

        // Replaces this view's layout params on every bind, giving only a right margin from the
        // dimension resource. Any params set earlier by the parent are overwritten.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins( 0, 0, getContext().getResources().getDimensionPixelSize( R.dimen.paybase__payment_label_margin_left_right ), 0 );
        setLayoutParams(params);
    }

    @SuppressLint( "InflateParams" )
    private void inflateHeadLabel( final Label label ) {
        inflate( getContext(), R.layout.paybase__label_with_head, this );

        // In head mode the head takes the label color as its fill and the content takes the
        // background color. head_label gets a border in the label color.
        GradientDrawable drawable = createBackground(null, label.getColor(), R.drawable.paybase__recommend_label_bg );
        if( drawable != null ) {
            findViewById(R.id.head).setBackgroundDrawable( drawable );
        }
        drawable = createBackground(null, label.getBackground(), R.drawable.paybase__recommend_label_right_bg );
        if( drawable != null ) {
            findViewById(R.id.content).setBackgroundDrawable( drawable );
        }

        // Head text color is forced to white regardless of the label's text colors.
        setHeadText( label, (TextView) findViewById( R.id.head ) );
        setContentText( label, (TextView) findViewById( R.id.content ) );
        drawable = createBackground( label.getColor(), null, R.drawable.paybase__mtwalllet_bg_label );
        if( drawable != null ) {
            findViewById(R.id.head_label).setBackgroundDrawable( drawable );
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins( 0, 0, getContext().getResources().getDimensionPixelSize( R.dimen.paybase__payment_label_margin_left_right ), 0 );
        setLayoutParams(params);
    }

    @SuppressLint( "InflateParams" )
    private void inflateRecommendLabel( final Label label ) {
        // Uses the same coloring as the head layout, except that the img view takes the
        // label-color fill and there is no head text.
        inflate( getContext(), R.layout.paybase__recommend_label_layout, this );

        GradientDrawable drawable = createBackground(null, label.getColor(), R.drawable.paybase__recommend_label_bg );
        if( drawable != null ) {
            findViewById(R.id.img).setBackgroundDrawable( drawable );
        }
        drawable = createBackground(null, label.getBackground(), R.drawable.paybase__recommend_label_right_bg );
        if( drawable != null ) {
            findViewById(R.id.content).setBackgroundDrawable( drawable );
        }

        setContentText( label, (TextView) findViewById(R.id.content) );
        drawable = createBackground( label.getColor(), null, R.drawable.paybase__mtwalllet_bg_label );
        if( drawable != null ) {
            findViewById(R.id.recommend_label).setBackgroundDrawable( drawable );
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins( 0, 0, getContext().getResources().getDimensionPixelSize( R.dimen.paybase__payment_label_margin_left_right ), 0 );
        setLayoutParams(params);
    }

    /**
     * The third argument is a drawable resource id, not a color, and the resource must load as a
     * GradientDrawable or the cast throws. mutate() gives this view its own drawable state, so
     * setting stroke or color does not recolor other views that load the same resource.
     */
    private GradientDrawable createBackground( final String borderColor, final String bgColor, final int defaultColor ) {
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(defaultColor).mutate();
        if( !TextUtils.isEmpty( borderColor ) ) {
            // The stroke width is 1 raw pixel, not scaled by screen density.
            drawable.setStroke( 1, parseColor( borderColor ) );
        }
        if( !TextUtils.isEmpty( bgColor ) ) {
            drawable.setColor( parseColor( bgColor ) );
        }
        return drawable;
    }

    private void setHeadText( final Label label, final TextView textView ) {
        if( !TextUtils.isEmpty( label.getLabelHead() ) ) {
            textView.setText( label.getLabelHead() );
        }
        textView.setTextColor( getContext().getResources().getColor( R.color.paybase__white ) );
    }

    /**
     * Empty content keeps whatever text the layout defines. Text color prefers textColor and falls
     * back to color. For example, an empty textColor with color "#FF6200" gives #FF6200 text, and
     * when both are empty the layout's color stays.
     */
    private void setContentText( final Label label, final TextView textView ) {
        if( !TextUtils.isEmpty( label.getContent() ) ) {
            textView.setText( label.getContent() );
        }
        if( !TextUtils.isEmpty( label.getTextColor() ) ) {
            textView.setTextColor( parseColor( label.getTextColor() ) );
        } else if( !TextUtils.isEmpty( label.getColor() ) ) {
            textView.setTextColor( parseColor( label.getColor() ) );
        }
    }

    /**
     * Color.parseColor throws for strings such as "#12345". The catch logs the error and returns
     * 0, which is fully transparent, so a bad color hides that stroke, fill or text instead of
     * crashing.
     */
    private int parseColor( final String color ) {
        int result = 0;
        try {
            result = Color.parseColor( color );
        } catch( Exception e ) {
            ErrorLogger.log( e );
        }
        return result;
    }
}
