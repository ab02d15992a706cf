/*
 * Describes a file sent in chat: a file id, a display name, a local path and a format, all
 * starting as empty strings. It builds on MediaMessage and extends its copyTo with these four
 * fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 文件消息
 */
public class FileMessage extends MediaMessage {
    private String fileId = "";
    private String name = "";
    private String path = "";
    private String format = "";

    public FileMessage() {
        setMsgType(8);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // The parent chain runs first. For a target that is not a FileMessage, such as an
        // ImageMessage, that inherited copying is all it gets.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof FileMessage)) {
            return;
        }
        FileMessage message = (FileMessage) outputMessage;
        message.name = this.name;
        message.path = this.path;
        message.format = this.format;
        message.fileId = this.fileId;
    }
}
