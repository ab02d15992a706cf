/*
 * Carries the layout and text styling of a row of tab titles from whoever builds it to whoever
 * reads it. Most setters return this so calls can be chained. The paired setters for size,
 * typeface and color always set the normal and selected values together. Nothing is validated or
 * copied: unset ints stay 0, unset strings and lists stay null, and each list is stored as the
 * same object that was passed in.
 */
package com.dianping.picassomodule.widget.tab;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

public class TabTitleInfo {
    static {
        PaladinResources.record("02d293ffa05888c6d473dfb1eecfd932");
    }

    private int gap;
    private int paddingLeft;
    private int paddingRight;
    private List<String> titles;
    private int tabHeight;
    private int tabWidth;
    private boolean slideBarWrapTitle;
    private int titleSize;
    private int selectedTitleSize;
    private int typeface;
    private int selectedTypeFace;
    private String titleColor;
    private String selectedTitleColor;
    private int showCount;
    /**
     * Kept outside the chained setters: its setter returns void, as setShowCount does, so it must
     * be called as a separate statement.
     */
    private List<Integer> displayIndexList;

    public List<Integer> getDisplayIndexList() {
        return displayIndexList;
    }

    public void setDisplayIndexList(List<Integer> displayIndexList) {
        this.displayIndexList = displayIndexList;
    }

    public TabTitleInfo setGap(int gap) {
        this.gap = gap;
        return this;
    }

    public TabTitleInfo setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public TabTitleInfo setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getTitles.
     */
    public TabTitleInfo setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public TabTitleInfo setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
        return this;
    }

    public TabTitleInfo setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
        return this;
    }

    public TabTitleInfo setSlideBarWrapTitle(boolean slideBarWrapTitle) {
        this.slideBarWrapTitle = slideBarWrapTitle;
        return this;
    }

    /**
     * There is no single-value setter for either size, so changing one means passing the other
     * again.
     */
    public TabTitleInfo setTitleSize(int titleSize, int selectedTitleSize) {
        this.titleSize = titleSize;
        this.selectedTitleSize = selectedTitleSize;
        return this;
    }

    /**
     * Typefaces are plain ints, paired the same way as the sizes.
     */
    public TabTitleInfo setTypeFace(int typeface, int selectedTypeFace) {
        this.typeface = typeface;
        this.selectedTypeFace = selectedTypeFace;
        return this;
    }

    /**
     * Colors are kept as raw strings and are never parsed here.
     */
    public TabTitleInfo setTitleColor(String titleColor, String selectedTitleColor) {
        this.titleColor = titleColor;
        this.selectedTitleColor = selectedTitleColor;
        return this;
    }

    public int getGap() {
        return gap;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public List<String> getTitles() {
        return titles;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public boolean isSlideBarWrapTitle() {
        return slideBarWrapTitle;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getSelectedTitleSize() {
        return selectedTitleSize;
    }

    public int getTypeface() {
        return typeface;
    }

    public int getSelectedTypeFace() {
        return selectedTypeFace;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSelectedTitleColor() {
        return selectedTitleColor;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowCount() {
        return showCount;
    }
}
