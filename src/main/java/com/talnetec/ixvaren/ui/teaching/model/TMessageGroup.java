/*
 * Base for message groups that carry an unread count and a latest conversation time, and compares
 * groups by that time.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.model.BaseModel;

public abstract class TMessageGroup extends BaseTModel {
    protected int unReadMessageCount;
    protected long mtime; // 最近会话时间

    /**
     * Gives -1 when this group's mtime is later, 1 when earlier, and 0 when equal or when obj is
     * not a TMessageGroup, e.g. mtime 200 against 100 gives -1.
     */
    @Override
    protected int getCompareVal(BaseModel obj) {
        if (obj instanceof TMessageGroup) {
            TMessageGroup c = (TMessageGroup) obj;
            if (this.mtime > c.mtime)
                return -1;
            else if (this.mtime < c.mtime)
                return 1;
            else
                return 0;
        }
        return 0;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }
}
