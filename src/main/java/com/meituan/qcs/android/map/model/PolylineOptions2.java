/*
 * Chainable description of a map polyline with two ways of styling. Points, visibility, alpha,
 * width, z-index and clickable apply to both. The mode sits in type: setStyle sets TYPE_STYLED
 * with a LineStyle object, and each deprecated legacy setter sets TYPE_LEGACY with flat fields, so
 * the kind of setter called last decides which values a reader should use. The constructor runs
 * reset() to give the legacy fields their starting values. copy() follows type and duplicates only
 * the branch in use, and the nested LineStyle subclasses each copy themselves for it.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.business.LineTextureFactory;
import com.meituan.qcs.android.map.factory.IconFactory;
import com.meituan.qcs.android.map.interfaces.IconProvider;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions2 {
    /**
     * Mode values stored in type and reported by getType; only these two are ever assigned.
     */
    public static final int TYPE_LEGACY = 1;

    public static final int TYPE_STYLED = 3;

    private int type = TYPE_STYLED;

    /**
     * Not final, because setPoints can swap in a caller's list or null, which is why copy() checks
     * for null.
     */
    private List<LatLng> points = new ArrayList<>();
    private boolean visible = true;
    private float alpha = 1;
    private float width = 32;

    private float zIndex = 0;
    private boolean clickable = false;

    /**
     * Default style, so a new object already has an ArrowLineStyle in TYPE_STYLED mode without
     * calling setStyle.
     */
    private LineStyle style = new PolylineOptions2.ArrowLineStyle();

    /**
     * When true, each legacy setter returns without changing anything or switching type; reset()
     * sets it to false.
     */
    @Deprecated
    private boolean useNewApi;

    ///////////////////////////////////////////////
    //***** 兼容老接口 ************
    ///////////////////////////////////////////////
    @Deprecated
    private int lineType;
    @Deprecated
    private int color;
    @Deprecated
    private String textureName = "";
    @Deprecated
    private int textureSpacing = 64;
    @Deprecated
    private boolean defaultArrow = false;

    @Deprecated
    private int innerType;
    @Deprecated
    private Bitmap texture;
    @Deprecated
    private int[] colors;
    @Deprecated
    private int[] indexes;

    // 描边颜色的数组
    @Deprecated
    private int[] borderColors;

    // 描边宽度
    @Deprecated
    private float borderWidth;

    @Deprecated
    private Bitmap arrowTexture;
    @Deprecated
    private int arrowSpacing;

    static {
        com.meituan.android.paladin.b.a("93ecebd422b9719a288ab87ad2c4bf66");
    }

    /**
     * Field initializers have already run when reset() fills the remaining legacy fields here.
     */
    public PolylineOptions2() {
        this.reset();
    }

    public int getType() {
        return type;
    }

    /**
     * Null points are dropped here, unlike addPoints, which keeps null elements.
     */
    public PolylineOptions2 addPoint(@Nullable LatLng point) {
        if (point != null) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Copying into a temporary list first means a failing iterator appends nothing. It also means
     * passing this object's own getPoints() list works, since reading finishes before addAll
     * writes.
     */
    public PolylineOptions2 addPoints(@Nullable Iterable<LatLng> points) {
        if (points == null) {
            return this;
        }
        List<LatLng> novaPoints = new ArrayList<>();
        for (LatLng point : points) {
            novaPoints.add(point);
        }
        this.points.addAll(novaPoints);
        return this;
    }

    /**
     * Live list, not a copy: edits by the caller change this object, and after setPoints(null)
     * this returns null.
     */
    public List<LatLng> getPoints() {
        return this.points;
    }

    public PolylineOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public PolylineOptions2 setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public PolylineOptions2 setWidth(float width) {
        this.width = width;
        return this;
    }

    public float getWidth() {
        return this.width;
    }

    public PolylineOptions2 setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public PolylineOptions2 setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    /**
     * Switches back to styled mode even after legacy setters were used. Null is accepted, and
     * copy() then gives the new object a null style too.
     */
    public PolylineOptions2 setStyle(LineStyle style) {
        this.type = TYPE_STYLED;
        this.style = style;
        return this;
    }

    public LineStyle getStyle() {
        return style;
    }

    ///////////////////////////////////////////////
    //***** 兼容老接口 ************
    ///////////////////////////////////////////////

    @Deprecated
    public boolean isLegacyClickable() {
        // Reads the same clickable field as isClickable, so both modes share one flag.
        return clickable;
    }

    /**
     * Like every legacy setter below, this is ignored when useNewApi is true and otherwise
     * switches type to TYPE_LEGACY. One legacy call after setStyle therefore makes readers use the
     * flat fields.
     */
    @Deprecated
    public PolylineOptions2 setLineType(int lineType) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.lineType = lineType;
        return this;
    }

    @Deprecated
    public int getLineType() {
        return lineType;
    }

    @Deprecated
    public PolylineOptions2 setColor(int color) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.color = color;
        return this;
    }

    @Deprecated
    public int getColor() {
        return color;
    }

    @Deprecated
    public PolylineOptions2 setTextureName(String textureName) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.textureName = textureName;
        return this;
    }

    @Deprecated
    public String getTextureName() {
        return this.textureName;
    }

    @Deprecated
    public PolylineOptions2 setTextureSpacing(int textureSpacing) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.textureSpacing = textureSpacing;
        return this;
    }

    @Deprecated
    public int getTextureSpacing() {
        return textureSpacing;
    }

    /**
     * Both arrays are kept by reference, so later edits by the caller show through; copy() is what
     * clones them.
     */
    @Deprecated
    public PolylineOptions2 setColors(int[] colors, int[] indexes) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.colors = colors;
        this.indexes = indexes;
        return this;
    }

    @Deprecated
    public int[] getColors() {
        return colors;
    }

    @Deprecated
    public int[] getIndexes() {
        return indexes;
    }

    @Deprecated
    public PolylineOptions2 setDefaultArrow(boolean defaultArrow) {
        if (useNewApi) {
            return this;
        }

        type = TYPE_LEGACY;
        this.defaultArrow = defaultArrow;
        return this;
    }

    @Deprecated
    public boolean isDefaultArrow() {
        return defaultArrow;
    }

    /**
     * Replaces the list instead of copying it, so the caller and this object share one list and
     * later addPoint calls write into the caller's list. After null, adding a non-null point
     * through addPoint or addPoints throws NullPointerException.
     */
    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    @Deprecated
    public float getBorderWidth() {
        return borderWidth;
    }

    @Deprecated
    public int[] getBorderColors() {
        return borderColors;
    }

    @Deprecated
    public Bitmap getArrowTexture() {
        return arrowTexture;
    }

    @Deprecated
    public int getArrowSpacing() {
        return arrowSpacing;
    }

    @Deprecated
    public Bitmap getTexture() {
        return texture;
    }

    @Deprecated
    public int getInnerType() {
        return innerType;
    }

    /**
     * Rebuilds through the public setters, so the new object's type matches: setStyle sets
     * TYPE_STYLED, and the legacy setters set TYPE_LEGACY because the new object's useNewApi is
     * false after its reset().
     */
    public PolylineOptions2 copy() {
        PolylineOptions2 novaOptions = new PolylineOptions2();
        // The styled branch copies the shared fields and a copy of the style, while legacy fields
        // stay at the new object's defaults.
        if (type == TYPE_STYLED) {
            if (points != null) {
                novaOptions.addPoints(points);
            }
            novaOptions.setVisible(visible);
            novaOptions.setAlpha(alpha);
            novaOptions.setWidth(width);
            novaOptions.setZIndex(zIndex);
            novaOptions.setClickable(clickable);
            novaOptions.setStyle(style != null ? style.copy() : null);
        } else {
            if (points != null) {
                for (LatLng point : points) {
                    novaOptions.addPoint(point);
                }
            }
            novaOptions.setVisible(visible);
            novaOptions.setLineType(lineType);
            novaOptions.setColor(color);
            novaOptions.setAlpha(alpha);
            novaOptions.setWidth(width);
            novaOptions.setZIndex(zIndex);
            novaOptions.setTextureName(textureName);
            novaOptions.setDefaultArrow(defaultArrow);
            novaOptions.setTextureSpacing(textureSpacing);
            // Arrays are cloned so the two objects don't share colour data; texture, border and
            // arrow fields take the new object's reset() values.
            novaOptions.setColors(
                    colors != null ? colors.clone() : null,
                    indexes != null ? indexes.clone() : null);
            novaOptions.setClickable(clickable);
        }
        return novaOptions;
    }

    /**
     * Only the constructor calls it, so it runs once per object. Its colour matches the 0xff6ec310
     * default of SolidLineStyle and ArrowLineStyle.
     */
    @Deprecated
    private void reset() {
        this.useNewApi = false;
        this.lineType = -1;
        this.innerType = 1;
        this.color = 0xff6ec310;
        this.texture = null;
        this.colors = null;
        this.indexes = null;
        this.borderColors = null;
        this.borderWidth = 0;
        this.arrowTexture = null;
        this.arrowSpacing = 64;
    }

    @Override
    public String toString() {
        // Arrays are concatenated directly, so they print as type and identity hash, not their
        // contents.
        return "PolylineOptions[" +
                "Points:" + points +
                ",IsVisible:" + visible +
                ",Alpha:" + alpha +
                ",Width:" + width +
                ",ZIndex:" + zIndex +
                ",Clickable:" + clickable +
                ",LineType:" + lineType +
                ",Color:" + color +
                ",TextureName:" + textureName +
                ",IsDefaultArrow:" + defaultArrow +
                ",Texture:" + texture +
                ",TextureSpacing:" + textureSpacing +
                ",Colors:" + colors +
                ",Indexes:" + indexes +
                ",BorderWidth:" + borderWidth +
                ",BorderColors:" + borderColors +
                ",ArrowTexture:" + arrowTexture +
                ",ArrowSpacing:" + arrowSpacing +
                ",InnerType:" + innerType +
                "IsUseNewApi:" + useNewApi +
                ']';
    }

    /**
     * Base for styled-mode options; copy() lets PolylineOptions2.copy() duplicate a style without
     * knowing its subclass.
     */
    public static abstract class LineStyle {
        public abstract LineStyle copy();
    }

    /**
     * Single-colour style whose copy() is complete, since its only field is an int.
     */
    public static class SolidLineStyle extends LineStyle {
        private int color = 0xff6ec310;

        public int getColor() {
            return color;
        }

        public SolidLineStyle setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public LineStyle copy() {
            SolidLineStyle novaStyle = new SolidLineStyle();
            novaStyle.setColor(color);
            return novaStyle;
        }
    }

    /**
     * copy() duplicates the int fields but hands the same IconProvider to the new style, so both
     * refer to one provider, and a null arrowTexture stays null.
     */
    public static class ArrowLineStyle extends LineStyle {
        private int color = 0xff6ec310;
        private int borderColor = 0xffec5330;
        private int borderWidth = 0;
        private IconProvider arrowTexture = null;
        private int spacing = 64;

        public int getColor() {
            return color;
        }

        public ArrowLineStyle setColor(int color) {
            this.color = color;
            return this;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public ArrowLineStyle setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public int getBorderWidth() {
            return borderWidth;
        }

        public ArrowLineStyle setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public IconProvider getArrowTexture() {
            return arrowTexture;
        }

        public ArrowLineStyle setArrowTexture(IconProvider arrowTexture) {
            this.arrowTexture = arrowTexture;
            return this;
        }

        public int getSpacing() {
            return spacing;
        }

        public ArrowLineStyle setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        @Override
        public LineStyle copy() {
            ArrowLineStyle novaStyle = new ArrowLineStyle();
            novaStyle.setColor(color);
            novaStyle.setBorderColor(borderColor);
            novaStyle.setBorderWidth(borderWidth);
            novaStyle.setArrowTexture(arrowTexture);
            novaStyle.setSpacing(spacing);
            return novaStyle;
        }
    }

    public static class TextureLineStyle extends LineStyle {
        private int spacing = 16;
        /**
         * Built for every instance, so copy() also calls
         * LineTextureFactory.createCircleBitmap(0xffec5330, 8) before setTexture overwrites the
         * result with the source's shared provider.
         */
        private IconProvider texture = IconFactory.fromBitmap(LineTextureFactory.createCircleBitmap(0xffec5330, 8));

        public int getSpacing() {
            return spacing;
        }

        public TextureLineStyle setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public IconProvider getTexture() {
            return texture;
        }

        public TextureLineStyle setTexture(IconProvider texture) {
            this.texture = texture;
            return this;
        }

        @Override
        public LineStyle copy() {
            TextureLineStyle novaStyle = new TextureLineStyle();
            novaStyle.setSpacing(spacing);
            novaStyle.setTexture(texture);
            return novaStyle;
        }
    }

    /**
     * colors and indexes are set together, with one default entry each (0xff6ec310 at index 0).
     * copy() clones all three arrays but shares arrowTexture.
     */
    public static class GradientLineStyle extends LineStyle {
        private int[] colors = new int[]{0xff6ec310};
        private int[] indexes = new int[]{0};
        private int[] borderColors = new int[]{0xffec5330};
        private float borderWidth = 0;
        private IconProvider arrowTexture = null;
        private int arrowSpacing = 64;

        /**
         * Stores both arrays by reference; null for either is allowed, and copy() keeps it null.
         */
        public GradientLineStyle setColors(int[] colors, int[] indexes) {
            this.colors = colors;
            this.indexes = indexes;
            return this;
        }

        public int[] getColors() {
            return colors;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public int[] getBorderColors() {
            return borderColors;
        }

        public GradientLineStyle setBorderColors(int[] borderColors) {
            this.borderColors = borderColors;
            return this;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public GradientLineStyle setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public IconProvider getArrowTexture() {
            return arrowTexture;
        }

        public GradientLineStyle setArrowTexture(IconProvider arrowTexture) {
            this.arrowTexture = arrowTexture;
            return this;
        }

        public int getArrowSpacing() {
            return arrowSpacing;
        }

        public GradientLineStyle setArrowSpacing(int arrowSpacing) {
            this.arrowSpacing = arrowSpacing;
            return this;
        }

        @Override
        public LineStyle copy() {
            GradientLineStyle novaStyle = new GradientLineStyle();
            novaStyle.setColors(colors != null ? colors.clone() : null,
                    indexes != null ? indexes.clone() : null);
            novaStyle.setBorderColors(borderColors != null ? borderColors.clone() : null);
            novaStyle.setBorderWidth(borderWidth);
            novaStyle.setArrowTexture(arrowTexture);
            novaStyle.setArrowSpacing(arrowSpacing);
            return novaStyle;
        }
    }
}
