/*
 * Parses the server's reply into a letter group and a letter, then links the letter to the group
 * as its latest message.
 */
package com.talnetec.ixvaren.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器对私信操作（新建、加人、踢人、改名、分享……）的回复：操作后的私信组和产生的那条私信
 */
public class PersonalLetterStruct extends BaseModel {
    private static final long serialVersionUID = 1L;

    private PLMessage plMessage;
    private PersonalLetter personalLetter;

    /**
     * {"list": 私信组, "message": 私信}
     */
    public PersonalLetterStruct(JSONObject obj) throws JSONException {
        // getJSONObject throws JSONException if "list" or "message" is missing.
        plMessage = new PLMessage(obj.getJSONObject("list"));
        personalLetter = new PersonalLetter(obj.getJSONObject("message"), true);
        // Runs after both objects exist, so the group's last message is the letter parsed from the
        // same reply.
        plMessage.setLastMessage(personalLetter);
    }

    public PLMessage getPLMessage() {
        return plMessage;
    }

    public PersonalLetter getPersonalLetter() {
        return personalLetter;
    }
}
