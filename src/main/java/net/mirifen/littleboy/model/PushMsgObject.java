package net.mirifen.littleboy.model;

import java.io.Serializable;

/**
 * One message of the message centre. fastjson fills it from an item of the server's ArrayData
 * (keys MsgID, MsgType, Title, Content, ExtrasJson, Read, matched to the setters ignoring case);
 * NotificationReceiver fills it from a push. It travels to the detail screen as a Serializable
 * extra.
 */
public class PushMsgObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgID;
    private String msgType;
    private String title;
    private String content;
    // JSON text of the message extras: "visitUrl" and the "actions" array of the detail screen.
    private String extrasJson;
    // 0 unread, 1 read
    private int read;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtrasJson() {
        return extrasJson;
    }

    public void setExtrasJson(String extrasJson) {
        this.extrasJson = extrasJson;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
