/*
 * A queued unit of work whose action selects which entry field carries its data.
 */
package com.dianping.networklog;

class LogTask {
    static {
        com.meituan.android.paladin.b.a("316cc11de7dec38a2b270dc8ee87becd");
    }

    Action action;
    NetworkLogEntry writeEntry;
    LogRequest sendEntry;
    RolloverEntry rolloverEntry;

    LogTask() {
    }

    /**
     * SEND needs a valid sendEntry and WRITE needs a writeEntry with a message. FLUSH and ROLLOVER
     * pass without checks, and a null action never runs.
     */
    boolean isRunnable() {
        return this.action != null && (this.action == Action.SEND && this.sendEntry != null && this.sendEntry.isValid() || this.action == Action.WRITE && this.writeEntry != null && this.writeEntry.hasMessage() || this.action == Action.FLUSH || this.action == Action.ROLLOVER);
    }

    static enum Action {
        WRITE,
        SEND,
        FLUSH,
        ROLLOVER;

        private Action() {
        }
    }
}
