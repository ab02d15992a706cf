package com.sankuai.xm.chatkit.widget.shape;

/**
 * A message bubble's content view that draws its own outline: the bubble hands it the shape.
 */
public interface ShapeHost {
    void setShape(ShapeConfig config);
}
