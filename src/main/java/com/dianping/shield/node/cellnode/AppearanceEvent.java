package com.dianping.shield.node.cellnode;

/**
 * What a change of attach status means to an element's visibility: it began to show, showed
 * whole, stopped showing whole, or went out of sight.
 */
public enum AppearanceEvent {
    PARTLY_APPEAR, FULLY_APPEAR, FULLY_DISAPPEAR, PARTLY_DISAPPEAR;

    /**
     * The events, in the order they happen, of a move from one attach status to another (a
     * prefetched or unknown status counts as detached); null when the visibility did not change.
     * Detached to fully attached, for example, is a partial then a full appearance.
     */
    public static AppearanceEvent[] parseFromAttachStatus(AttachStatus oldStatus, AttachStatus newStatus) {
        int from = level(oldStatus);
        int to = level(newStatus);
        if (from == to) {
            return null;
        }
        AppearanceEvent[] events = new AppearanceEvent[Math.abs(to - from)];
        int i = 0;
        if (to > from) {
            if (from < 1) {
                events[i++] = PARTLY_APPEAR;
            }
            if (to == 2) {
                events[i++] = FULLY_APPEAR;
            }
        } else {
            if (from == 2) {
                events[i++] = FULLY_DISAPPEAR;
            }
            if (to < 1) {
                events[i++] = PARTLY_DISAPPEAR;
            }
        }
        return events;
    }

    private static int level(AttachStatus status) {
        if (status == AttachStatus.FULLY_ATTACHED) {
            return 2;
        }
        return status == AttachStatus.PARTLY_ATTACHED ? 1 : 0;
    }
}
