/*
 * Course model with a numeric id, title, subtitle and latest message, extending TMessageGroup.
 * Setting the latest message also moves the inherited mtime to that message's timestamp. Equality
 * and hashing use the id only.
 */
package com.talnetec.ixvaren.ui.teaching.model;

/**
 * 课程（数字id），也是课程消息的会话组：未读数、最近会话时间和最新一条消息
 */
public class TCourse extends TMessageGroup {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title; // 课程名称
    private String subtitle; // 课程副标题（班级）
    private TCourseMessage lastestMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public TCourseMessage getLastestMessage() {
        return lastestMessage;
    }

    /**
     * 最新消息的时间即最近会话时间
     */
    public void setLastestMessage(TCourseMessage lastestMessage) {
        this.lastestMessage = lastestMessage;
        // A null message clears lastestMessage but leaves the previous mtime unchanged.
        if (lastestMessage != null) {
            mtime = lastestMessage.getTimestamp();
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does; for example, id 5
        // hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TCourse && ((TCourse) o).id == id;
    }
}
