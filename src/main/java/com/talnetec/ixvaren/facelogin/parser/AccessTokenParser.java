/*
 * Turns a JSON response into an AccessToken. The raw text is stored first, then the access_token
 * and expires_in fields are read. A JSON syntax error is reported as FaceError 11000.
 */
package com.talnetec.ixvaren.facelogin.parser;

import com.talnetec.ixvaren.facelogin.exception.FaceError;
import com.talnetec.ixvaren.facelogin.model.AccessToken;
import com.talnetec.ixvaren.facelogin.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser implements Parser<AccessToken> {
    @Override
    public AccessToken parse(String json) throws FaceError {
        try {
            AccessToken token = new AccessToken();
            token.setJson(json);
            // Only text that is not a valid JSON object reaches the catch. Missing or mistyped
            // fields do not throw, because optString and optInt fall back to their defaults.
            JSONObject obj = new JSONObject(json);
            LogUtil.i("ORC", "json token->"+json);
            token.setAccessToken(obj.optString("access_token"));
            token.setExpiresIn(obj.optInt("expires_in"));
            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new FaceError(11000, "Json parse error", e);
        }

    }
}
