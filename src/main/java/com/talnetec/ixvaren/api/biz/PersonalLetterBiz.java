/*
 * Sends every write action on private-message conversations to the server's PersonalLetter module
 * and uploads pictures for them. Most actions that change a conversation return its new state as a
 * PersonalLetterStruct, built by toStruct from the reply's JSON text. A reply returns a single
 * PersonalLetter, a mass send returns a MassSendHistory through Gson, and exiting returns nothing.
 * Model classes built from org.json need the Gson result turned back into text and reparsed, and
 * any JSONException from that is wrapped in ZYException.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.MassSendHistory;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.Weibo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信：新建、回复、加人、踢人、改名、退出、分享、转发、群发。
 * 写操作的结果由服务器推送给组内其他成员。
 */
public class PersonalLetterBiz extends BaseBiz {

    public static final String MODULE_PL = "PersonalLetter";

    /**
     * 给 toUids（逗号分隔）发一条私信；一人时为单聊，多人时建立多人会话
     */
    public static PersonalLetterStruct createForPush(String toUids, int orgId, String content,
                                                     String attachPics, String audio, String cloudFile) throws BizFailure, ZYException {
        // orgId is sent under the key company_id. A toUids value with one id, such as "12", starts
        // a one-to-one chat, while "12,15" starts a group conversation.
        return toStruct(request(MODULE_PL, "create", "to_uids", toUids, "company_id", orgId,
                "content", content, "attach_pics", attachPics, "audio", audio, "cloud_file", cloudFile));
    }

    /**
     * 发给自己的电脑端
     */
    public static PersonalLetterStruct createForTerminal(String content, String attachPics, String audio,
                                                         String cloudFile) throws BizFailure, ZYException {
        return toStruct(request(MODULE_PL, "create_for_terminal", "content", content,
                "attach_pics", attachPics, "audio", audio, "cloud_file", cloudFile));
    }

    public static PersonalLetter replyForPush(int listId, String content, String attachPics, String audio,
                                              String cloudFile) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_PL, "reply", "list_id", listId, "content", content,
                "attach_pics", attachPics, "audio", audio, "cloud_file", cloudFile);
        try {
            // A reply gives back only the new message, not the conversation, so it is parsed into
            // PersonalLetter directly instead of through toStruct.
            return new PersonalLetter(new JSONObject(data.toString()), true);
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    /**
     * 给会话加人；单聊（type 1）加人后成为新的多人会话
     */
    public static PersonalLetterStruct addMembersForPush(int type, int orgId, int listId, String uids)
            throws BizFailure, ZYException {
        // orgId again travels as company_id, and uids is a comma-separated id string like toUids.
        return toStruct(request(MODULE_PL, "add_members", "type", type, "company_id", orgId,
                "list_id", listId, "uids", uids));
    }

    public static PersonalLetterStruct kickMemberForPush(int listId, int uid) throws BizFailure, ZYException {
        // The single uid is turned into its decimal string, so kicking 42 sends exactly what the
        // String overload would send for "42".
        return kickMemberForPush(listId, String.valueOf(uid));
    }

    public static PersonalLetterStruct kickMemberForPush(int listId, String uids) throws BizFailure, ZYException {
        return toStruct(request(MODULE_PL, "kick_members", "list_id", listId, "uids", uids));
    }

    public static PersonalLetterStruct modifyTitleForPush(int listId, String title) throws BizFailure, ZYException {
        return toStruct(request(MODULE_PL, "modify_title", "list_id", listId, "title", title));
    }

    public static void exitPLGroupForPush(int listId) throws BizFailure, ZYException {
        request(MODULE_PL, "exit", "list_id", listId);
    }

    /**
     * 把文字分享给 uids
     */
    public static PersonalLetterStruct share(String uids, String content) throws BizFailure, ZYException {
        return toStruct(request(MODULE_PL, "share", "to_uids", uids, "content", content));
    }

    public static PersonalLetterStruct shareApp(String uids, String comment, AppBaseModel app)
            throws BizFailure, ZYException {
        // All three share methods call the same share action. This one adds the whole AppBaseModel
        // serialized by Gson as the app field, and shareWeibo adds only the weibo id.
        return toStruct(request(MODULE_PL, "share", "to_uids", uids, "content", comment,
                "app", new Gson().toJson(app)));
    }

    public static PersonalLetterStruct shareWeibo(String uids, String comment, Weibo weibo)
            throws BizFailure, ZYException {
        return toStruct(request(MODULE_PL, "share", "to_uids", uids, "content", comment,
                "weibo_id", weibo.getWeiboId()));
    }

    /**
     * 把一条消息转发给 uids；type 为 "oneStepRelation" 时转发的是一步关联的消息
     */
    public static void forwardMessage(int messageId, String uids, String type) throws BizFailure, ZYException {
        request(MODULE_PL, "forward", "message_id", messageId, "to_uids", uids, "type", type);
    }

    public static MassSendHistory massSend(String structs, String uids, String content, String attachPics,
                                           String audio) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_PL, "mass_send", "structs", structs, "to_uids", uids,
                "content", content, "attach_pics", attachPics, "audio", audio);
        return new Gson().fromJson(data, MassSendHistory.class);
    }

    public static AttachPic uploadPicture(File image) throws BizFailure, ZYException {
        // The image goes out through upload rather than request, as a FormFile named Filedata, to
        // the upload_pic action.
        JsonElement data = upload(buildRequestUrl(MODULE_PL, "upload_pic"),
                new FormFile(image, "Filedata"));
        try {
            // The AttachPic is built from the parsed object and also keeps the raw JSON text
            // through setJsonString, whose result is what gets returned.
            return new AttachPic(new JSONObject(data.toString())).setJsonString(data.toString());
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    /**
     * Every method that returns a PersonalLetterStruct goes through here. The reply must be one
     * JSON object; otherwise the JSONException becomes ZYException.
     */
    private static PersonalLetterStruct toStruct(JsonElement data) throws ZYException {
        try {
            return new PersonalLetterStruct(new JSONObject(data.toString()));
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }
}
