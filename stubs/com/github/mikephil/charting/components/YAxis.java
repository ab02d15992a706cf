package com.github.mikephil.charting.components;

/** Stand-in for the chart library's y axis (MPAndroidChart 2.x): the left one labels the values. */
public class YAxis extends ComponentBase {
}
