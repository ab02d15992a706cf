package com.dianping.picassocontroller.module;

/**
 * The page's picker: what a picker shows comes as a PickerArgument, which the picker dialog
 * (widget.PickerViewDialog) lays out as wheels.
 */
public class PickerModule {

    /** A picker's title and its items: one wheel (items, index) or several (multiItems, multiIndex). */
    public static class PickerArgument {
        public String title;
        public String[] items;
        public int index;
        public String[][] multiItems;
        public int[] multiIndex;
    }
}
