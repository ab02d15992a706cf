/*
 * Holds one push subscription: a command name, an id, a persistence flag, a verbose flag, and the
 * callback that receives the command's data or errors. Fields are set only in the constructor and
 * never change.
 */
package com.dianping.sharkpush;

import dianping.com.nvlinker.stub.ISharkPushReceiver;

public class PushCommand {

    private String name;

    private int id;

    private PushCallback callback;

    private boolean persistent;

    private boolean verbose;

    public PushCommand(String name,int id,boolean persistent, boolean jsonTxtRequired, PushCallback callback) {
        this.name = name;
        this.id = id;
        this.callback = callback;
        this.persistent = persistent;
        // The jsonTxtRequired argument is kept as the verbose flag that isVerbose returns.
        this.verbose = jsonTxtRequired;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PushCallback getCallback() {
        return callback;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isVerbose() {
        return verbose;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null || !(another instanceof PushCommand)) {
            return false;
        }
        PushCommand anotherCommand = (PushCommand)another;
        // Callbacks match by reference and names by value, with ids also equal; a command whose
        // name is null equals nothing, not even itself.
        return callback == anotherCommand.getCallback() && name != null && name.equals(anotherCommand.name) && id == anotherCommand.id;
    }

    /**
     * Re-declares both ISharkPushReceiver methods so callers can implement them through this type.
     */
    public interface PushCallback extends ISharkPushReceiver {

        @Override
        void onReceive(String command, byte[] data);

        @Override
        void onError(String command, int errorCode, String errorMsg);
    }

}
