/*
 * Uploads an audio file to the common module's upload_voice action and maps the returned data to a
 * ZYAudio.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.io.File;

/**
 * 各模块共用的接口，如上传语音
 */
public class ApiBiz extends BaseBiz {

    public static final String MODULE_COMMON = "CommonApi";

    /**
     * 上传一段录音，返回服务器上的语音（url 为服务器上的地址）
     */
    public static ZYAudio uploadVoice(File audio) throws BizFailure, ZYException {
        String url = buildRequestUrl(MODULE_COMMON, "upload_voice");
        // The file goes in form field Filedata; upload adds the access token and app id.
        JsonElement result = upload(url, new FormFile(audio, "Filedata"));
        return new Gson().fromJson(result, ZYAudio.class);
    }
}
