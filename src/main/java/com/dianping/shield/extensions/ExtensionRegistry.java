package com.dianping.shield.extensions;

import com.dianping.shield.node.cellnode.Cell;
import com.dianping.shield.node.useritem.RowItem;

import java.util.HashMap;

/**
 * The kinds of section and row items the page knows beyond the plain ones: each kind registers
 * (once, when its class is first used) the extension that lays its sections out, or the factory
 * that makes its rows' cells.
 */
public final class ExtensionRegistry {
    private static final HashMap<Class<?>, ShieldExtension> EXTENSIONS = new HashMap<>();
    private static final HashMap<Class<?>, CellFactory> CELL_FACTORIES = new HashMap<>();
    private static final CellFactory DEFAULT_CELL_FACTORY = new CellFactory();

    private ExtensionRegistry() {
    }

    /** The extension of a kind of section item or row item. */
    public static void register(Class<?> itemClass, ShieldExtension extension) {
        EXTENSIONS.put(itemClass, extension);
    }

    public static void register(Class<? extends RowItem> itemClass, CellFactory factory) {
        CELL_FACTORIES.put(itemClass, factory);
    }

    /** A cell for the row, made by its kind's factory (a plain cell for plain rows). */
    public static Cell createCell(RowItem rowItem) {
        CellFactory factory = find(CELL_FACTORIES, rowItem.getClass());
        return (factory != null ? factory : DEFAULT_CELL_FACTORY).createCell();
    }

    /**
     * How many nodes the row's cell holds: as many as its kind's extension makes; a plain row one
     * a view.
     */
    public static int countCellNodes(RowItem rowItem) {
        ShieldExtension extension = find(EXTENSIONS, rowItem.getClass());
        if (extension != null) {
            return extension.getRowNodeCount(rowItem);
        }
        return rowItem.viewItems != null ? rowItem.viewItems.size() : 0;
    }

    private static <T> T find(HashMap<Class<?>, T> map, Class<?> itemClass) {
        for (Class<?> c = itemClass; c != null; c = c.getSuperclass()) {
            T value = map.get(c);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
