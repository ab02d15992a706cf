package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/** A cell whose rows are exposed one by one: how much of a row must show, for how long, how often. */
public interface CellExposedInterface {
    ExposeScope getExposeScope(int section, int row);

    long exposeDuration(int section, int row);

    long stayDuration(int section, int row);

    int maxExposeCount(int section, int row);

    void onExposed(int section, int row, int adapterPosition);
}
