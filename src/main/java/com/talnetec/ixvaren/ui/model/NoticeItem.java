/*
 * Holds one row of the notice list: either a group heading, which carries only a string resource
 * id, or a notice copied from a FreshmanNotice or a SysNotice. Both copying constructors fill the
 * sender, organization and time fields through the setters. The freshman form fixes the type to -1
 * and builds its title from a localized template, while the system form also copies type,
 * relevancy, recipient, title and body. The body is parsed as JSON on demand to read callback
 * strings. equals compares headings by resource id and notices by type plus id.
 */
package com.talnetec.ixvaren.ui.model;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.FreshmanNotice;
import com.talnetec.ixvaren.model.SysNotice;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItem extends BaseModel {
    /**
     * 校内 app 通知
     */
    public static final int REL_TYPE_3RD_APP = 12;
    /**
     * 邀请加入群
     */
    public static final int REL_TYPE_GROUP_INVITE = 11;
    /**
     * 群
     */
    public static final int REL_TYPE_GROUP = 10;
    /**
     * 加入群申请
     */
    public static final int REL_TYPE_GROUP_APPLY = 9;
    public static final int REL_TYPE_FOLLOW = 0;
    /**
     * This -1 is the type the FreshmanNotice constructor assigns, which sets freshman notices
     * apart from types copied from a SysNotice.
     */
    public static final int REL_TYPE_ORG_APPLY = -1;

    /**
     * Read only by the two callback getters: while it is non-null, both return null without
     * parsing the body.
     */
    private String otherAppBody;
    private int bodyType;

    //是否为分组标题
    private boolean mIsLabel;
    //分组标题所对应的资源 id
    private int mLabelNameResId;

    //编号
    private int mId;
    //组织编号
    private int mOrgId;
    //组织名称
    private String mOrgName;
    //发送者编号
    private int mSenderId;
    //发送者头像地址
    private String mSenderFace;
    //发送者姓名
    private String mSenderName;
    //发送时间
    private long mSendTime;
    //消息类型
    private int mRelType;
    //关联数据
    private String mRelevancy;
    //标题
    private String mTitle;
    //接受者编号
    private int mIncepterId;
    //是否已读 0：否 1：是
    private int mIsRead;
    //消息正文
    private String mBody;
    //发送人手机号码
    private String mMobile;

    public NoticeItem() {

    }

    /**
     * 构造自定义组件
     *
     * @param labelNameResId 分组标题对应的资源编号
     * @param isLabel        是否为分组标题
     */
    public NoticeItem(int labelNameResId, boolean isLabel) {
        mLabelNameResId = labelNameResId;
        mIsLabel = isLabel;
    }

    public NoticeItem(FreshmanNotice freshmanNotice) {
        setId(freshmanNotice.getId());
        setOrgId(freshmanNotice.getOrgId());
        setOrgName(freshmanNotice.getOrgName());
        setSenderFace(freshmanNotice.getSenderFace());
        setSenderName(freshmanNotice.getSenderName());
        setSendTime(freshmanNotice.getSendTime());
        setSenderId(freshmanNotice.getSenderId());
        setMobile(freshmanNotice.getMobile());
        // Freshman notices get no body, relevancy or recipient, so those fields keep their
        // defaults of null or 0.
        setRelType(-1);

        // Formats notice_title with the sender name as the first argument and the organization
        // name as the second, using the application context rather than an activity.
        setTitle(App.getAppContext().getString(R.string.notice_title, freshmanNotice.getSenderName(), freshmanNotice.getOrgName()));
    }

    public NoticeItem(SysNotice sysNotice) {
        setId(sysNotice.getId());
        setOrgId(sysNotice.getOrgId());
        setOrgName(sysNotice.getOrgName());
        setSenderFace(sysNotice.getSenderFace());
        setSenderName(sysNotice.getSenderName());
        setSendTime(sysNotice.getSendTime());
        setSenderId(sysNotice.getSenderId());
        setRelType(sysNotice.getRelType());
        setRelevancy(sysNotice.getRelevancy());
        setIncepterId(sysNotice.getIncepterId());
        setTitle(sysNotice.getTitle());
        setMobile(sysNotice.getMobile());
        setBody(sysNotice.getBody());
    }

    public boolean isLabel() {
        return mIsLabel;
    }

    public void setIsLabel(boolean mIsLabel) {
        this.mIsLabel = mIsLabel;
    }

    public int getLabelNameResId() {
        return mLabelNameResId;
    }

    public void setLabelNameResId(int labelNameResId) {
        this.mLabelNameResId = labelNameResId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int mOrgId) {
        this.mOrgId = mOrgId;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int mSenderId) {
        this.mSenderId = mSenderId;
    }

    public long getSendTime() {
        // Scales the stored value by 1000 on a long, so a stored 1500 reads back as 1500000.
        // setSendTime stores its argument unscaled, so feeding this result back in would scale it
        // again.
        return mSendTime * 1000;
    }

    public void setSendTime(long mSendTime) {
        this.mSendTime = mSendTime;
    }

    public int getRelType() {
        return mRelType;
    }

    public void setRelType(int mRelType) {
        this.mRelType = mRelType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getIncepterId() {
        return mIncepterId;
    }

    public void setIncepterId(int mIncepterId) {
        this.mIncepterId = mIncepterId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String mSenderName) {
        this.mSenderName = mSenderName;
    }

    public String getSenderFace() {
        return mSenderFace;
    }

    public void setSenderFace(String mSenderFace) {
        this.mSenderFace = mSenderFace;
    }

    public boolean isRead() {
        // Only the value 1 counts as read; any other value, including the initial 0, reads as
        // unread.
        return mIsRead == 1;
    }

    public String getRelevancy() {
        return mRelevancy;
    }

    public void setRelevancy(String mRelevancy) {
        this.mRelevancy = mRelevancy;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getAndroidCallBack() {
        // Parses mBody as a JSON object and returns its android_callback string. getString throws
        // JSONException when the key is missing, and invalid JSON throws it too; the catch turns
        // both into null, and an empty value also gives null.
        if (otherAppBody != null) return null;
        try {
            JSONObject jsonObject = new JSONObject(mBody);
            String android_callback = jsonObject.getString("android_callback");
            if (!StringUtil.isEmpty(android_callback)) {
                return android_callback;
            } else {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }
    }

    public String getWebCallBack() {
        // Same steps as getAndroidCallBack but for the web_callback key: a body whose web_callback
        // is "x" returns "x", while an empty web_callback returns null.
        if (otherAppBody != null) return null;
        try {
            JSONObject jsonObject = new JSONObject(mBody);
            String web_callback = jsonObject.getString("web_callback");
            if (!StringUtil.isEmpty(web_callback)) {
                return web_callback;
            } else {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NoticeItem) {
            NoticeItem noticeItem = (NoticeItem) o;
            // Two headings are equal when they share a label resource. Two notices need both type
            // and id to match, so id 5 under type 10 differs from id 5 under type 11.
            if (noticeItem.isLabel() && isLabel()) {
                return noticeItem.getLabelNameResId() == getLabelNameResId();
            } else if (!noticeItem.isLabel() && !isLabel()) {
                return noticeItem.mRelType == mRelType && noticeItem.mId == mId;
            }
        }
        return false;
    }
}
