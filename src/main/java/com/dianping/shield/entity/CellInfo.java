package com.dianping.shield.entity;

/**
 * Where a cell stands in its module: its section, its row in the section, and its kind. Two infos
 * of the same place are equal, so a place can key a map.
 */
public class CellInfo {
    public int section;
    public int row;
    public CellType cellType;

    public CellInfo(int section, int row, CellType cellType) {
        this.section = section;
        this.row = row;
        this.cellType = cellType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellInfo)) {
            return false;
        }
        CellInfo other = (CellInfo) o;
        return section == other.section && row == other.row && cellType == other.cellType;
    }

    @Override
    public int hashCode() {
        return (section * 31 + row) * 31 + (cellType == null ? 0 : cellType.hashCode());
    }
}
