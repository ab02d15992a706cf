package com.dianping.picassomodule.widget.cssgrid;

/**
 * One cell of a laid-out grid: the item that holds it (0: none) and the separation lines under
 * it and to its right, with their ends.
 */
public class GridCubeInfo {
    public int index;
    public boolean drawHorizontalSeperateLine;
    public boolean drawVerticalSeperateLine;
    public LineDrawInfo horiztontalSeperationLineDrawInfo = new LineDrawInfo();
    public LineDrawInfo verticalSeperationLineDrawInfo = new LineDrawInfo();

    public static class LineDrawInfo {
        public float x0Point;
        public float y0Point;
        public float x1Point;
        public float y1Point;
    }
}
