/*
 * Receives per-cell insert, remove and change events and whole-data change events.
 */
package com.dianping.shield.node.adapter;

public interface AdapterUpdateListener {

    void onCellInserted(int section, int row);
    void onCellRemoved(int section, int row);
    void onCellChanged(int section, int row);
    void onDataChanged();
}
