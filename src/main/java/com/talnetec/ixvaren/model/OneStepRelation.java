/*
 * A chat group for a one-step relation, filled from JSON by Gson through the serialized field
 * names, that meets the MessageGroup contract from its own fields, its latest message and local
 * caches. Title, icon and preview come from name, logo and latestMessage, and a saved draft takes
 * priority in the preview. The time comes from the latest message, or else from the inherited
 * modifyTime. updateExtraParam copies the changing state from another instance, and equality rests
 * on id alone.
 */
package com.talnetec.ixvaren.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;

public class OneStepRelation extends MessageGroup {

    private static final long serialVersionUID = 1L;

    @SerializedName("one_step_relation_id")
    private String id;
    @SerializedName("one_step_relation_name")
    private String name;
    @SerializedName("one_step_relation_logo")
    private String logo;

    private OneStepRelationMessage latestMessage;
    /**
     * Stored as an int where 1 means deleted; isDel and setDel convert it to and from a boolean,
     * and any value other than 1 reads as not deleted.
     */
    private int isDel;


    @Override
    public void resetNewMessageCache() {
        // Clears the unread count held by the local DAO under this relation's id; the inherited
        // unreadCount field is left unchanged here.
        OneStepRelationDao.getInstance().resetUnreadCount(id);
    }

    @Override
    public long getModifyTime() {
        // The latest message's ctime wins whenever one is set; otherwise a zero modifyTime falls
        // back to the current time in seconds, e.g. 12345 ms gives 12, so a group with no time yet
        // reports now.
        if (latestMessage != null) {
            return latestMessage.getMtime();
        } else {
            return modifyTime == 0 ? System.currentTimeMillis() / 1000 : modifyTime;
        }
    }

    @Override
    public String getGroupTitle() {
        return name;
    }

    @Override
    public String getLatestMessageContent() {
        // A draft cached under the ONE_STEP_RELATION category and this id wins and is shown after
        // the localized draft prefix; otherwise the latest message's content is used, or an empty
        // string when there is none.
        String draftContent = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.ONE_STEP_RELATION.getValue(), id);
        if (!TextUtils.isEmpty(draftContent)) {
            return App.getAppContext().getString(R.string.draft) + draftContent;
        } else if (latestMessage != null) {
            return latestMessage.getContent();
        } else {
            return "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public OneStepRelationMessage getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(OneStepRelationMessage latestMessage) {
        this.latestMessage = latestMessage;
    }

    public boolean isDel() {
        return isDel == 1;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel ? 1 : 0;
    }

    /**
     * Copies the latest message, deleted flag, modify time and unread count from a freshly loaded
     * instance, keeping this id, name and logo; a null argument is ignored.
     */
    public void updateExtraParam(OneStepRelation oneStepRelation) {
        if (oneStepRelation == null) {
            return;
        }
        latestMessage = oneStepRelation.latestMessage;
        isDel = oneStepRelation.isDel;
        modifyTime = oneStepRelation.modifyTime;
        unreadCount = oneStepRelation.unreadCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof OneStepRelation) {
            OneStepRelation oneStepRelation = (OneStepRelation) obj;
            // Only the ids are compared, so instances with different names or messages are equal
            // when their ids match.
            return oneStepRelation.id.equals(id);
        } else {
            return false;
        }
    }

    @Override
    public String getGroupIcon() {
        return getLogo();
    }

    @Override
    public boolean notificationIsOpened() {
        return AppLocalCache.getOneStepRelationIfNotify(id);
    }

    @Override
    public int getLatestMessageSendStatus() {
        // With no latest message the status reads as 0.
        if (latestMessage != null) {
            return latestMessage.getSendStatus();
        }
        return 0;
    }
}
