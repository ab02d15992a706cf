/*
 * Collects shared constants for a list component: an unset marker, orientation codes, scroll-event
 * names, property keys, layout-manager names, and command ids with their matching command names.
 * Every member is a static final value or a source-only marker annotation, so the class holds no
 * state and needs no call order.
 */
package com.meituan.android.mrn.component.list.common;

import com.meituan.android.paladin.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MListConstant {
    static {
        // Runs once, when the class is first loaded, handing a fixed string to b.a.
        b.a("56dd2498ae53744fa9f7e85f68509058");
    }

    /**
     * 默认常量
     */
    public static final int DEFAULT_INT = -1;

    /**
     * Source retention drops this marker from compiled classes; it declares no members and names
     * no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {
    }

    /**
     * VERTICAL is 1 and HORIZONTAL is 0, both distinct from DEFAULT_INT, so an unset orientation
     * can still be told apart from a real one.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;


    /**
     * 滚动事件常量
     */
    public static final String SCROLL_BEGIN = "onScrollBeginDrag";
    /**
     * These names, with SCROLL_BEGIN above, match the React Native scroll-view event names.
     */
    public static final String SCROLL_END = "onScrollEndDrag";
    public static final String MOMENTUM_BEGIN = "onMomentumScrollBegin";
    public static final String MOMENTUM_END = "onMomentumScrollEnd";
    public static final String SEND_MOMENTUM = "sendMomentumEvents";


    public static final String ORIENTATION = "orientation";
    public static final String DATA = "data";
    public static final String DSL = "dsl";
    public static final String SCROLL_ENABLED = "scrollEnabled";
    public static final String STICKY_SECTION_HEADERS_ENABLED = "stickySectionHeadersEnabled";
    public static final String ON_SCROLL = "onScroll";
    public static final String ON_END_REACHED = "onEndReached";
    public static final String ON_END_REACHED_THRESHOLD = "onEndReachedThreshold";
    public static final String ON_VIEWABLE_ITEMS_CHANGED = "onViewableItemsChanged";
    public static final String COLUMN_COUNT = "columnCount";
    public static final String REVERSE_LAYOUT = "reverseLayout";
    public static final String LAYOUT_MANAGER_LINEAR = "linear";
    public static final String LAYOUT_MANAGER_GRID = "grid";
    public static final String LAYOUT_MANAGER_STAGGER = "stagger";
    public static final String TEMPLATE_ID = "tplId";
    public static final String TYPE = "type";
    public static final String TITLE = "title";

    /**
     * 定义 layoutManager
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutManagerType {
    }

    /**
     * 组件所下发的 Command 事件常量
     */
    public static final int CMDID_SCROLL_TO_LOCATION = 1;
    /**
     * Ids 1 to 5 pair in order with the five CMDKEY strings below, for example 2 with renderCell.
     */
    public static final int CMDID_RENDER_CELL = 2;
    public static final int CMDID_ADD_CELL_DATA = 3;
    public static final int CMDID_REMOVE_CELL_DATA = 4;
    public static final int CMDID_UPDATE_CELL_DATA = 5;

    public static final String CMDKEY_SCROLL_TO_LOCATION = "scrollToLocation";
    public static final String CMDKEY_RENDER_CELL = "renderCell";
    public static final String CMDKEY_ADD_CELL_DATA = "addCellData";
    public static final String CMDKEY_REMOVE_CELL_DATA = "removeCellData";
    public static final String CMDKEY_UPDATE_CELL_DATA = "updateCellData";


    /**
     * Declared long; its unit is set by whichever code reads it.
     */
    public static final long MOMENTUM_DELAY = 20;

}
