/*
 * An approval card carried by a workflow message, parsed from a JSONObject or filled by Gson, that
 * turns its form fields and approval state into plain text, HTML-coloured Spanned text, icons and
 * an inflated card view. The side it is shown from depends on whether the current user's id equals
 * the creator id: the applicant sees the plain template name and the apply label, and everyone
 * else sees the approve label and a need-approve suffix. States 2, 4 and 5 each map to their own
 * string and icon, and any other state is shown as state 2.
 */
package com.talnetec.ixvaren.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批卡片
 */
public class PLCardApproval implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    @SerializedName("creator")
    private int applyerId; // 申请人id
    @Expose
    @SerializedName("template_title")
    private String templateName; // 模板名称
    @Expose
    @SerializedName("state")
    private int approveState; // 申请状态

    @Expose
    @SerializedName("form_data")
    private List<FormField> formFieldList; // 表单内容


    public PLCardApproval() {
    }

    /**
     * id, creator, template_title and form_data are required and throw JSONException when missing;
     * state is optional, stays 0 when absent, and then displays as state 2.
     */
    public PLCardApproval(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        applyerId = jsonObject.getInt("creator");
        templateName = jsonObject.getString("template_title");
        if (jsonObject.has("state")) {
            approveState = jsonObject.getInt("state");
        }

        JSONArray formFieldArray = jsonObject.getJSONArray("form_data");
        // A new list is built even for an empty form_data array, so cards parsed here always hold
        // a list; cards built by Gson may not.
        formFieldList = new ArrayList<FormField>();
        for (int i = 0; i < formFieldArray.length(); i++) {
            formFieldList.add(new FormField(formFieldArray.getJSONObject(i)));
        }
    }


    /**
     * The colour resource is read once when the class loads and its int value is embedded in the
     * font tag, so the application context must already exist at that point.
     */
    private static final String HTML_TAG_LEFT =
            "<font color='" + App.getAppContext().getResources().getColor(R.color.approval_card_text_form_color) + "'>";
    private static final String HTML_TAG_RIGHT = "</font>";

    /**
     * 显示部分的表单内容, 排除了类型为3和4的项
     */
    public Spanned getDisplayFormContent() {
        String content = "";
        if (formFieldList != null && formFieldList.size() > 0) {
            for (FormField formField : formFieldList) {
                // Fields of type 3 and 4 are left out; each kept field is prefixed with a br tag
                // and the first one is stripped afterwards, so fields A and B give "A： a<br>B： b"
                // with coloured labels.
                if (formField.type != 3 && formField.type != 4) {
                    content += "<br>" + HTML_TAG_LEFT + formField.lable.trim() + "： " + HTML_TAG_RIGHT + formField.value.trim();
                }
            }
        }

        if (content.length() != 0) {
            content = content.substring("<br>".length());
        }

        return Html.fromHtml(content);
    }

    /**
     * 纯文本的表单内容
     */
    public String getRealFormContent() {
        // Includes every field whatever its type, one label and value line each; trim removes the
        // final newline.
        String content = "";
        if (formFieldList != null && formFieldList.size() > 0) {
            for (FormField formField : formFieldList) {
                content += formField.lable.trim() + "： " + formField.value.trim() + "\n";
            }
        }

        return content.trim();
    }

    /**
     * 纯文本的审批状态
     */
    public String getRealStateString() {
        Context app = App.getAppContext();
        int stateResId = R.string.approval_state_2;

        // Any state other than 4 or 5 keeps the state 2 string.
        switch (approveState) {
            case 2: {
                stateResId = R.string.approval_state_2;
                break;
            }
            case 4: {
                stateResId = R.string.approval_state_4;
                break;
            }
            case 5: {
                stateResId = R.string.approval_state_5;
                break;
            }
            default: {
                break;
            }
        }

        return app.getString(stateResId);
    }

    /**
     * 带颜色的审批状态
     */
    public Spanned getDisplayStateString() {
        Context app = App.getAppContext();
        String htmlText = "";
        // Each state gets a fixed font colour; the default repeats the state 2 case, so unknown
        // states look the same as state 2.
        switch (approveState) {
            case 2: {
                htmlText = "<font color='#f88932'>" + app.getString(R.string.approval_state_2) + "</font>";
                break;
            }
            case 4: {
                htmlText = "<font color='#ff6060'>" + app.getString(R.string.approval_state_4) + "</font>";
                break;
            }
            case 5: {
                htmlText = "<font color='#29beff'>" + app.getString(R.string.approval_state_5) + "</font>";
                break;
            }
            default: {
                htmlText = "<font color='#f88932'>" + app.getString(R.string.approval_state_2) + "</font>";
                break;
            }
        }

        return Html.fromHtml(htmlText);
    }

    public int getStateIcon() {
        switch (approveState) {
            case 4: {
                return R.drawable.icon_approval_state_4;
            }
            case 5: {
                return R.drawable.icon_approval_state_5;
            }
            default: {
                return R.drawable.icon_approval_state_2;
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getApplyerId() {
        return applyerId;
    }

    public void setApplyerId(int applyerId) {
        this.applyerId = applyerId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<FormField> getFormFieldList() {
        return formFieldList;
    }

    public void setFormFieldList(List<FormField> formFieldList) {
        this.formFieldList = formFieldList;
    }

    public int getApproveState() {
        return approveState;
    }

    public void setApproveState(int approveState) {
        this.approveState = approveState;
    }


    public View genCardView(Context context) {
        // Needs a logged-in current user; the creator id decides which of the two views is built.
        int uid = App.getCurrentUser().getId();

        View view;
        if (applyerId == uid) {
            view = genRightCardView(context);
        } else {
            view = genLeftCardView(context);
        }
        return view;
    }

    /**
     * 需要审批
     */
    private View genLeftCardView(Context context) {
        // Uses the same layout as genRightCardView and differs only in the approve label.
        View cardView = View.inflate(context, R.layout.pl_card_approval, null);
        ((TextView) cardView.findViewById(R.id.tv_card_name)).setText(R.string.approve);
        ((TextView) cardView.findViewById(R.id.tv_template_title)).setText(getDisplayTemplateName());
        ((TextView) cardView.findViewById(R.id.tv_form_data)).setText(getDisplayFormContent());
        return cardView;
    }

    /**
     * 我已申请
     */
    private View genRightCardView(Context context) {
        View cardView = View.inflate(context, R.layout.pl_card_approval, null);
        TextView cardNameTv = (TextView) cardView.findViewById(R.id.tv_card_name);
        cardNameTv.setText(R.string.apply);
        TextView templateNameTv = (TextView) cardView.findViewById(R.id.tv_template_title);
        templateNameTv.setText(getDisplayTemplateName());
        TextView formDataTv = (TextView) cardView.findViewById(R.id.tv_form_data);
        formDataTv.setText(getDisplayFormContent());
        return cardView;
    }

    /**
     * 用于显示模板名称, 非申请人时附加待审批提示
     */
    public String getDisplayTemplateName() {
        // e.g. the template "Leave" shown to anyone but its creator becomes "Leave" followed by
        // the need-approve string.
        int uid = App.getCurrentUser().getId();
        if (applyerId == uid) {
            return templateName;
        } else {
            return templateName + App.getAppContext().getString(R.string.need_approve);
        }
    }

    public void updateCardStateView() {

    }

    /**
     * 表单项目类
     */
    public static class FormField implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("title")
        private String lable; // 标签
        /**
         * Has no SerializedName, so Gson maps it under the JSON key value.
         */
        private String value; // 内容
        @Expose
        @SerializedName("tid")
        private int type; // 类型


        public FormField() {

        }

        /**
         * All three keys are required; the type comes from tid.
         */
        public FormField(JSONObject jsonObject) throws JSONException {
            lable = jsonObject.getString("title");
            value = jsonObject.getString("value");
            type = jsonObject.getInt("tid");
        }

        public String getLable() {
            return lable;
        }

        public void setLable(String lable) {
            this.lable = lable;
        }

    }
}
