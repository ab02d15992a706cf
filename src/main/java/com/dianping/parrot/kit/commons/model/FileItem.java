package com.dianping.parrot.kit.commons.model;

/**
 * A local file offered for sending: its path, name, size text and size message, and two sizes that
 * a picture fills (width, height) and other files leave 0. Subclasses tell their kind by getType.
 */
public class FileItem {

    public enum Type {
        File, Video
    }

    protected String path;
    protected String name;
    protected String sizeStr;
    protected String sizeMsg;
    protected int width;
    protected int height;

    public FileItem(String path, String name, String sizeStr, String sizeMsg, int width, int height) {
        this.path = path;
        this.name = name;
        this.sizeStr = sizeStr;
        this.sizeMsg = sizeMsg;
        this.width = width;
        this.height = height;
    }

    public Type getType() {
        return Type.File;
    }
}
