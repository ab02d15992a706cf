package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.CellType;

/**
 * Where a node stands in its agent's cell: its section, its row in the section, and its kind.
 */
public class NodePath {
    public int section;
    public int row;
    public CellType cellType;
}
