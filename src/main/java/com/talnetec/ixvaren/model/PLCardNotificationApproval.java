/*
 * An approval tip card that tells the applicant or an approver how an approval step went, built
 * from a JSONObject or by Gson. The constructor reads id, creator and template title, and the
 * caller sets approvalAction separately. genDisplayContent picks the action phrase by comparing
 * the creator with the current user and by approvalAction. Both public builders append the
 * template name, one as plain text and the other with the template name coloured by the action.
 */
package com.talnetec.ixvaren.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批提醒卡片
 */
public class PLCardNotificationApproval implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
	@SerializedName("id")
    private int approvalId; // 表单实例id
    @Expose
	@SerializedName("template_title")
    private String templateName; // 模板名称
    @Expose
	@SerializedName("approval_status")
    private int approvalAction; // 审批结果 1 表示已通过 0 表示已驳回
    @Expose
    @SerializedName("creator")
    private int applyerId; // 申请人id


    public PLCardNotificationApproval() {

    }

    /**
     * approval_status is not read here; OneStepRelationMessage copies it from the attachment
     * through setApprovalAction, so a card built only by this constructor has action 0.
     */
    public PLCardNotificationApproval(JSONObject jsonObject) throws JSONException {
    	approvalId = jsonObject.getInt("id");
        applyerId = jsonObject.getInt("creator");
    	templateName = jsonObject.getString("template_title");
    }


    /**
     * 用于消息中心动态块显示审批卡片提示文本
     */
    public String genDisplayOnMsgGroupContent(String applyerName) {
        String htmlText = genDisplayContent(applyerName);

        return htmlText + templateName;
    }

    /**
     * 用于私信列表显示审批卡片提示文本
     */
    public SpannableString genDisplayOnPersonalLetterListContent(Context context, String applyerName) {
        // Actions 0 and 1 get their own colours and any other value keeps the default; the colour
        // covers only the trailing template name.
        int stateColor = 0xFFF88932;
        switch (approvalAction) {
            case 0: {
                stateColor = 0xFFFF6060;
                break;
            }
            case 1: {
                stateColor = 0xFF29BEFF;
                break;
            }
            default: {
                break;
            }
        }

        // 提示文本的构建
        String htmlText = genDisplayContent(applyerName) + templateName;

        SpannableString notificationText = new SpannableString(htmlText);
        ForegroundColorSpan span = new ForegroundColorSpan(stateColor);
        // The span starts where the template name begins, e.g. a 10-character prefix plus "Leave"
        // spans 10 to 15.
        notificationText.setSpan(span, htmlText.length() - templateName.length(), htmlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return notificationText;
    }


    private String genDisplayContent(String applyerName) {
        Context app = App.getAppContext();

        // Needs a logged-in current user.
        int uid = App.getCurrentUser().getId();

        String htmlText = "";

        // 当前用户为申请人
        if (applyerId == uid) {
            // applyerName is used only in this branch; approvers get a second-person phrase with
            // no name.
            switch (approvalAction) {
                case 0: { // 审批中驳回
                    htmlText += applyerName + app.getString(R.string.disagreed);
                    break;
                }
                case 1: { // 审批中通过
                    htmlText += applyerName + app.getString(R.string.agreed);
                    break;
                }
                default: { // 审批结束
                    htmlText += app.getString(R.string.approved);
                    break;
                }
            }
        } else { // 当前用户为审批人
            switch (approvalAction) {
                case 0: { // 审批中驳回
                    htmlText += app.getString(R.string.you_has_disagreed);
                    break;
                }
                case 1: { // 审批中通过
                    htmlText += app.getString(R.string.you_has_agreed);
                    break;
                }
                default: { // 审批结束
                    htmlText += app.getString(R.string.approved);
                    break;
                }
            }
        }

        return htmlText;
    }

    /**
     * Only actions 0 and 1 have icons; any other value returns a transparent drawable.
     */
    public int getStateIcon() {
        switch (approvalAction) {
            case 0: {
                return R.drawable.icon_tip_approval_state_4;
            }
            case 1: {
                return R.drawable.icon_tip_approval_state_5;
            }
            default: {
                return R.drawable.transparent;
            }
        }
    }


    public int getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(int approvalId) {
        this.approvalId = approvalId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getApprovalAction() {
        return approvalAction;
    }

    public void setApprovalAction(int approvalAction) {
        this.approvalAction = approvalAction;
    }

    public int getApplyerId() {
        return applyerId;
    }

    public void setApplyerId(int applyerId) {
        this.applyerId = applyerId;
    }

}
