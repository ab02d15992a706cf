package com.dianping.shield.extensions;

import com.dianping.shield.node.cellnode.Cell;

/**
 * Makes the cells of a kind of row item (registered for its class in the ExtensionRegistry); the
 * plain factory makes plain cells.
 */
public class CellFactory {
    public Cell createCell() {
        return new Cell();
    }
}
