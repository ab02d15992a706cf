package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * A section cell whose rows report their exposure: how much must show, for how long, and how
 * often at most.
 */
public interface ExposeInterface {
    ExposeScope getExposeScope();

    long exposeDuration();

    long stayDuration();

    int maxExposeCount();

    void onExposed(int exposedIndex);
}
