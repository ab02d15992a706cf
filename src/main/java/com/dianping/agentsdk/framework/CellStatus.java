package com.dianping.agentsdk.framework;

/**
 * The states of the extra cells a module shows around its content: the loading cell (loading,
 * failed, empty) and the loading-more cell at its end (loading, failed). UNKNOWN: none shown.
 */
public final class CellStatus {

    private CellStatus() {
    }

    public enum LoadingStatus {
        UNKNOWN, LOADING, FAILED, EMPTY
    }

    public enum LoadingMoreStatus {
        UNKNOWN, LOADING, FAILED
    }
}
