/*
 * Card payload filled by Gson that describes a light app message and turns its lists into display
 * text. Title and message choose the entry whose login id matches the current user, falling back
 * to the first entry. Form items and extra items are wrapped in HTML font tags and parsed by
 * Html.fromHtml into Spanned text. The style number selects the card background, title background
 * and text colour. Each is first looked up by a resource name built from style, then taken from a
 * switch fallback.
 */
package com.talnetec.ixvaren.model;

import android.text.Html;
import android.text.Spanned;

import cn.ixvaren.android.utils.AndroidUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.io.Serializable;
import java.util.List;

public class LightAppCard implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The % is replaced by a bare hex colour, e.g. "333333" gives <font color='#333333'>.
     */
    private static final String HTML_TAG_LEFT = "<font color='#%'>";
    private static final String HTML_TAG_RIGHT = "</font>";
    private static final String DEFAULT_FORM_LABEL_COLOR = "333333";
    private static final String DEFAULT_FORM_VALUE_COLOR = "c8c8c8";
    @SerializedName("title")
    private List<DifferentUserDisplayContent> titleList;
    @SerializedName("message")
    private List<DifferentUserDisplayContent> messageList;
    private long ctime;
    @SerializedName("items")
    private List<FormItem> formItemList;
    @SerializedName("extra_items")
    private List<ExtraItem> extraItemList;
    @SerializedName("app_type")
    private String appType;
    @SerializedName("mobile_url")
    private String targetUrl;
    @SerializedName("open_type")
    private int openType;
    /**
     * Suffix for the resource names; styles 1 to 5 have explicit fallbacks, and any other value
     * uses set 1 when the name lookup fails.
     */
    private int style;
    private String relevancy;


    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(String relevancy) {
        this.relevancy = relevancy;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public List<FormItem> getFromItemList() {
        return formItemList;
    }

    public void setFromItemList(List<FormItem> fromItemList) {
        this.formItemList = fromItemList;
    }

    public List<ExtraItem> getExtraItemList() {
        return extraItemList;
    }

    public void setExtraItemList(List<ExtraItem> extraItemList) {
        this.extraItemList = extraItemList;
    }

    public List<DifferentUserDisplayContent> getTitleList() {
        return titleList;
    }

    public void setTitleList(List<DifferentUserDisplayContent> titleList) {
        this.titleList = titleList;
    }

    public List<DifferentUserDisplayContent> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<DifferentUserDisplayContent> messageList) {
        this.messageList = messageList;
    }


    /**
     * Returns an empty string for a null or empty list. Otherwise it returns the entry whose login
     * id equals the current user's id, or the first entry. For example, with entries for ids 7 and
     * 9, user 9 gets the second and user 4 gets the first.
     */
    public String getTitle() {
        if (titleList == null || titleList.size() == 0) {
            return "";
        }
        User user = App.getCurrentUser();
        int uid = user.getId();
        for (DifferentUserDisplayContent dudc : titleList) {
            if (dudc.getCurrentClientLoginId() == uid) {
                return dudc.getContent();
            }
        }
        return titleList.get(0).getContent();
    }

    /**
     * Same selection as getTitle, applied to the message list.
     */
    public String getMessage() {
        if (messageList == null || messageList.size() == 0) {
            return "";
        }
        User user = App.getCurrentUser();
        int uid = user.getId();
        for (DifferentUserDisplayContent dudc : messageList) {
            if (dudc.getCurrentClientLoginId() == uid) {
                return dudc.getContent();
            }
        }
        return messageList.get(0).getContent();
    }

    /**
     * Each item becomes a row "label： value", with the label in 333333 and the value in c8c8c8,
     * both trimmed. Rows are separated by <br>. Returns null, not empty text, when there are no
     * items.
     */
    @SuppressWarnings("deprecation")
    public Spanned getFormItemString() {

        if (formItemList == null || formItemList.size() == 0) {
            return null;
        }

        String formContent = "";
        for (FormItem formItem : formItemList) {
            formContent += "<br>" + HTML_TAG_LEFT.replace("%", DEFAULT_FORM_LABEL_COLOR)
                    + formItem.getLabel().trim()
                    + "： " + HTML_TAG_RIGHT
                    + HTML_TAG_LEFT.replace("%", DEFAULT_FORM_VALUE_COLOR)
                    + formItem.getValue().trim()
                    + HTML_TAG_RIGHT;
        }
        // 去掉开头多余的 "<br>"
        if (formContent.length() != 0) {
            // 4 is the length of "<br>"; every row starts with one, so dropping it keeps a break
            // out of the first line.
            formContent = formContent.substring(4);
        }

        // The one-argument fromHtml is deprecated, hence the suppressed warning.
        return Html.fromHtml(formContent);
    }

    @SuppressWarnings("deprecation")
    public Spanned getExtraItemString() {

        if (extraItemList == null || extraItemList.size() == 0) {
            return null;
        }

        String extraItemContent = "";
        for (ExtraItem item : extraItemList) {
            // The item's colour goes straight after '#', so it must be a bare hex code. Each item
            // is followed by a full-width space as separator, with no line breaks.
            extraItemContent += HTML_TAG_LEFT.replace("%", item.getColor())
                    + item.getContent() + HTML_TAG_RIGHT + "　";
        }

        return Html.fromHtml(extraItemContent);
    }

    public int getCardBgRes(boolean receivedMsg) {
        // Builds e.g. "light_app_card_left_bg_3" for a received card with style 3, or "right" for
        // a sent one, and searches R.drawable for it. Only a positive id is accepted.
        int id = AndroidUtil.getResId((receivedMsg ? "light_app_card_left_bg_" : "light_app_card_right_bg_") + style, R.drawable.class);
        if (id > 0) {
            return id;
        }

        // Fallback when the name lookup gives no positive id; style 1 and unknown styles share set
        // 1.
        switch (style) {
            case 2:
                return receivedMsg ? R.drawable.light_app_card_left_bg_2 : R.drawable.light_app_card_right_bg_2;
            case 3:
                return receivedMsg ? R.drawable.light_app_card_left_bg_3 : R.drawable.light_app_card_right_bg_3;
            case 4:
                return receivedMsg ? R.drawable.light_app_card_left_bg_4 : R.drawable.light_app_card_right_bg_4;
            case 5:
                return receivedMsg ? R.drawable.light_app_card_left_bg_5 : R.drawable.light_app_card_right_bg_5;
            case 1:
            default:
                return receivedMsg ? R.drawable.light_app_card_left_bg_1 : R.drawable.light_app_card_right_bg_1;
        }
    }

    public int getCardTitleBgRes() {
        // Same name-then-switch scheme as getCardBgRes, without the left/right split.
        int id = AndroidUtil.getResId("light_app_card_title_bg_" + style, R.drawable.class);
        if (id > 0) {
            return id;
        }

        switch (style) {
            case 2:
                return R.drawable.light_app_card_title_bg_2;
            case 3:
                return R.drawable.light_app_card_title_bg_3;
            case 4:
                return R.drawable.light_app_card_title_bg_4;
            case 5:
                return R.drawable.light_app_card_title_bg_5;
            case 1:
            default:
                return R.drawable.light_app_card_title_bg_1;
        }
    }

    public int getShowDetailTextColorRes() {

        // Looks in R.color instead of R.drawable, using the same name pattern and fallback.
        int id = AndroidUtil.getResId("light_app_card_title_bg_color_" + style, R.color.class);

        if (id > 0) {
            return id;
        }

        switch (style) {
            case 2:
                return R.color.light_app_card_title_bg_color_2;
            case 3:
                return R.color.light_app_card_title_bg_color_3;
            case 4:
                return R.color.light_app_card_title_bg_color_4;
            case 5:
                return R.color.light_app_card_title_bg_color_5;
            case 1:
            default:
                return R.color.light_app_card_title_bg_color_1;
        }
    }

    /**
     * 针对不同登录用户显示的内容，
     * 按 currentClientLoginId 与当前用户匹配
     *
     */
    public class DifferentUserDisplayContent implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Compared with App.getCurrentUser().getId() when choosing a title or message.
         */
        @SerializedName("current_client_login_id")
        private int currentClientLoginId;
        private String content;

        public int getCurrentClientLoginId() {
            return currentClientLoginId;
        }

        public void setCurrentClientLoginId(int currentClientLoginId) {
            this.currentClientLoginId = currentClientLoginId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One coloured fragment of the extra line; color is a bare hex code placed into the font tag.
     */
    public class ExtraItem implements Serializable {

        private static final long serialVersionUID = 1L;
        private String content;
        private String color;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }


    }

}
