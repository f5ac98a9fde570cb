/*
 * Makes static calls to the "file" module of the cloud disk service through the inherited get,
 * which takes the module, an action and the token, followed by parameter name and value pairs.
 * getCloudNodeList sends a whole search condition plus a page number and maps the JSON result to
 * CloudNode objects. getDownloadKey sends a node id and teacher id and returns the download key
 * and preview address.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

import java.util.HashMap;
import java.util.List;

public class FileBiz extends BaseCloudDiskBiz {

    private static final String MODULE_NAME = "file";

    /**
     * 条件检索云盘文件结点
     *
     * @param condition 检索条件
     * @param page      页码
     * @throws BizFailure
     */
    public static List<BaseModel> getCloudNodeList(CDSearchCondition condition, int page)
            throws BizFailure, ZYException {
        // Both type fields of the condition must be set, since toString is called on them, while
        // the order getters fall back to defaults; a condition with no order set is sent as
        // key=date and order=desc.
        JsonElement result = get(MODULE_NAME, "list",
                condition.getToken(), "nodeId",
                condition.getNodeId(), "class",
                condition.getCdFileType().toString(), "key",
                condition.getOrderKey(), "order",
                condition.getOrderValue(), "search",
                condition.getSearchWord(), "listType",
                condition.getCdListType().toString(), "teacherId",
                condition.getTeacherId(), "page",
                page);

        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken keeps the generic element type that erasure would drop, so Gson
        // builds CloudNode objects instead of generic maps.
        return gson.fromJson(result, new TypeToken<List<CloudNode>>() {
        }.getType());
    }

    /**
     * 根据云盘文件结点ID获取下载key和预览地址
     *
     * @param token
     * @param id
     * @param cid   teacherId
     * @throws BizFailure
     */
    public static HashMap<String, String> getDownloadKey
    (String token, String id, String cid) throws BizFailure, ZYException {
        HashMap<String, String> hm = new HashMap<>();
        JsonElement result = get(MODULE_NAME, "download",
                token, "nodeId",
                id, "teacherId",
                cid);
        // The result must be a JSON object with both members; a missing member makes get return
        // null and the getAsString call then throws.
        hm.put("key", result.getAsJsonObject().get("key").getAsString());
        hm.put("preview_url", result.getAsJsonObject().get("preview_url").getAsString());
        return hm;
    }

}
