/*
 * Holds one chat message in mutable fields that all start null; uid has a setter but no getter, so
 * the sender id can be written into this object but not read back from it.
 */
package com.galridex.reader.entities;

import java.util.Date;

/**
 * One message of a live class chat, as stored in chats/<itemId>/messages: its text, the sender's
 * name and id, and the time the store wrote it. The id is the document id.
 */
public class ChatMessage {

    private String id;
    private String txt;
    private String uname;
    private String uid;
    /**
     * getDate hands out the stored Date instance itself, and Date is mutable, so changing the
     * returned object changes this message.
     */
    private Date date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
