package com.dianping.shield.dynamic.utils;

/**
 * The constants of dynamic-module pages. Scripts send most of them as numbers, which the callers
 * read as ordinals of these enums (SelectionStyle carries its number as value).
 */
public final class DMConstant {

    private DMConstant() {
    }

    /** The kind of view an item is painted with. */
    public enum DynamicModuleViewType {
        PicassoView, PicassoVCView, PicassoVCImportedView, MRNView
    }

    /** The "type" of a cell as a script sends it. */
    public enum DynamicModuleCellType {
        DynamicModuleCellTypeNormal, DynamicModuleCellTypeGrid, DynamicModuleCellTypeTab,
        DynamicModuleCellTypeHoverTop, DynamicModuleCellTypeHoverBottom, DynamicModuleCellTypeScroll
    }

    /** The kind of view a cell is shown with in the list. */
    public enum DynamicModuleViewCellType {
        DynamicModuleCellTypeNormal, DynamicModuleCellTypeGrid, DynamicModuleCellTypeTab,
        DynamicModuleCellTypeHoverTop, DynamicModuleCellTypeHoverBottom, DynamicModuleCellTypeScrollNormal,
        DynamicModuleCellTypeScrollViewPager, DynamicModuleCellTypeWaterFall
    }

    public enum DefaultCellType {
        CELL, HEADER, FOOTER
    }

    public enum HoverType {
        TOP, BOTTOM
    }

    /** Where a normal cell's arrow sits. */
    public enum ArrowPositionType {
        CellCenter, ContentCenter, ContentTop, ContentBottom
    }

    /** Where a hovering cell stops: nowhere, at its section's end, at its module's end. */
    public enum AutoStopHoverType {
        None, Section, Module
    }

    public enum ContextActionStyle {
        Normal, Destructive
    }

    public enum FontStyle {
        NORMAL, BOLD
    }

    public enum PopAnimationType {
        None, Fade, FromBottom, FromTop, FromLeft, FromRight
    }

    public enum ScrollStyle {
        Normal, Page, LoopPage, GalleryPage, GalleryLoopPage
    }

    public enum ScrollDirection {
        Horizontal, Vertical
    }

    public enum SectionType {
        NORMAL, WATERFALL
    }

    public enum SelectionStyle {
        NONE(0), DEFAULT(1);

        public final int value;

        SelectionStyle(int value) {
            this.value = value;
        }
    }

    /** What a painted view's message to its module asks for. */
    public enum SendMsgType {
        SendEvent, CallModuleMethod
    }

    /** Views computed in the first pass, and those (in scrolling rows) left for a second one. */
    public enum VCViewComputeStep {
        First, Second
    }

    public enum ShareResultStatus {
        Success, Fail, Cancel
    }

    /** How a module's host learns that it appears or disappears. */
    public enum AppearanceType {
        Scroll, PageSwitch, PageBack
    }
}
