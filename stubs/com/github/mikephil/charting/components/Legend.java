package com.github.mikephil.charting.components;

/** Stand-in for the chart library's legend (MPAndroidChart 2.x). */
public class Legend extends ComponentBase {
}
