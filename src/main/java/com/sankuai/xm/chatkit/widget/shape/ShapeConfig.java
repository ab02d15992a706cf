package com.sankuai.xm.chatkit.widget.shape;

/**
 * The outline a {@link ShapeHost} draws: on the left (the peer's side) or the right, with its
 * border and corners.
 */
public class ShapeConfig {

    private boolean left;
    private ShapeAttrs attrs;

    public void setLeft(boolean left) {
        this.left = left;
    }

    public void setLeftStyle(boolean left) {
        setLeft(left);
    }

    public boolean isLeft() {
        return left;
    }

    public void setAttrs(ShapeAttrs attrs) {
        this.attrs = attrs;
    }

    public ShapeAttrs getAttrs() {
        return attrs;
    }

    /** The border's colour and width, the corners' radius and the tail's vertical offset. */
    public static class ShapeAttrs {
        public int offsetY;
        public float borderWidth;
        public float cornerRadius;
        public int borderColor;
    }
}
