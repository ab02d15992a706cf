package com.dianping.picassomodule.widget.cssgrid;

/**
 * The size of one column or row: pixels, a percentage (0 to 100) of the content size, or a
 * weight in the share of what the others leave. A track without a template takes weight 1.
 */
public class GridTemplateDescription {
    public enum GridTemplateStyle {
        GRID_TEMPLATE_STYLE_PIXEL,
        GRID_TEMPLATE_STYLE_PERCENTAGE,
        GRID_TEMPLATE_STYLE_WEIGHT,
    }

    public GridTemplateStyle mTemplateStyle = GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT;
    public float mPixel;
    public float mPercentage;
    public float mWeight = 1;

    public GridTemplateDescription() {
    }

    public GridTemplateDescription(GridTemplateStyle style, float value) {
        mTemplateStyle = style;
        mPixel = style == GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL ? value : 0;
        mPercentage = style == GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE ? value : 0;
        mWeight = style == GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT ? value : 0;
    }
}
