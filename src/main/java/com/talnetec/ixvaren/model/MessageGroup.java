package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

/**
 * 代表一个消息分组
 */

public abstract class MessageGroup extends BaseModel implements IMessageGroup {

    private static final long serialVersionUID = 1L;

    /**
     * Each value is passed to AppLocalCache as a draft category alongside a group id, so the
     * values must stay distinct.
     */
    public static enum MessageGroupDraftCategory {

        PL_GROUP(0), SERVING(1), METTING(2), CLASSROOM(3), FMW(4),
        ONE_STEP_RELATION(5);

        private int value;

        private MessageGroupDraftCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 当前新消息数
     */
    protected int unreadCount;

    /**
     * 该组最后编辑的时间
     */
    protected long modifyTime;

    public void setNewMessageCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int getNewMessageCount() {
        return unreadCount;
    }

    @Override
    public void resetNewMessageCount() {
        this.unreadCount = 0;
    }

    @Override
    public long getModifyTime() {
        // A value of 0 means unset. The first read stamps the current time through setModifyTime,
        // and later reads return that stored value.
        if (this.modifyTime == 0)
            setModifyTime(System.currentTimeMillis());
        return this.modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = DatetimeUtil.processTimeToPhpTime(modifyTime);
    }

    public String getNewMsgCountString() {
        return StringUtil.genNewMsgCountStringMax99(getNewMessageCount());
    }

    @Override
    protected int getCompareVal(BaseModel another) {
        // Sorts newest first, so a larger modify time gives -1. When both times are 0, folding
        // wrappers go after other groups. Objects that are not a MessageGroup compare as 0.
        if (another instanceof MessageGroup) {
            MessageGroup anotherGroup = (MessageGroup) another;
            if (this.getModifyTime() == 0 && anotherGroup.getModifyTime() == 0) {
                boolean isFoldingThis = this instanceof FoldingMessageWrapper;
                boolean isFoldingAnother = anotherGroup instanceof FoldingMessageWrapper;
                if (isFoldingThis && !isFoldingAnother) {
                    return 1;
                }

                if (!isFoldingThis && isFoldingAnother) {
                    return -1;
                }

                return 0;
            } else {
                if (this.getModifyTime() > anotherGroup.getModifyTime()) {
                    return -1;
                }

                if (this.getModifyTime() < anotherGroup.getModifyTime()) {
                    return 1;
                }
            }
        }

        return 0;
    }

}
