/*
 * Holds a text label together with an integer width and height. The values are set once in the
 * constructor and only read through getters, since no setters exist.
 */
package com.meituan.android.uitool.plugin.model;

import com.meituan.android.paladin.b;

public class SizeInfo {

  static {
    b.a("7964ee53001db948feb6c929e5f81e20");
  }

  private String label;
  private int width;
  private int height;

  public SizeInfo(String label, int width, int height) {
    this.label = label;
    this.width = width;
    this.height = height;
  }

  public String getLabel() {
    return label;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
