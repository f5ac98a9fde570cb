/*
 * Publishes, lists, reads and deletes supply and demand posts through the server's SupplyDemandApi
 * module. Category and type enums are sent as their getVal() values, so neither may be null.
 * Replies are parsed with Gson into SupplyDemand, a list of SupplyDemand, or SupplyDemandInfo.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.model.SupplyDemandInfo;

import java.util.List;

/**
 * 供应与需求（二手商品）
 */
public class SupplyDemandBiz extends BaseBiz {

    public static final String MODULE_SUPPLY_DEMAND = "SupplyDemandApi";

    /**
     * 发布
     *
     * @param picJson  已上传图片的 json 数组
     * @param fileJson 附件的 json 数组
     */
    public static SupplyDemand publish(SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type,
                                       String content, String picJson, String fileJson) throws BizFailure, ZYException {
        // picJson and fileJson are passed through unchanged as JSON array text under attach_pics
        // and attach_files.
        JsonElement jsonElement = request(MODULE_SUPPLY_DEMAND, "publish", "category", category.getVal(),
                "type", type.getVal(), "content", content, "attach_pics", picJson, "attach_files", fileJson);
        return new Gson().fromJson(jsonElement, SupplyDemand.class);
    }

    /**
     * 一页供应或需求，按 id 从新到旧；category 为 DEFAULT 时不限分类
     *
     * @param maxId 只要 id 小于它的，0 为第一页
     */
    public static List<BaseModel> retrieveSupplyDemands(SupplyDemand.SupplyDemandType type,
                                                        SupplyDemand.SupplyDemandCategory category, int maxId,
                                                        int count, String appId) throws BizFailure, ZYException {
        // Paging works like the other max_id lists: maxId 0 for the first page, then the smallest
        // id shown so far.
        JsonElement jsonElement = request(MODULE_SUPPLY_DEMAND, "list", "type", type.getVal(),
                "category", category.getVal(), "max_id", maxId, "count", count, "app_id", appId);
        // The elements are built as SupplyDemand, though the list is declared as BaseModel.
        return new Gson().fromJson(jsonElement, new TypeToken<List<SupplyDemand>>() {
        }.getType());
    }

    /**
     * 详情和第一页评论；已被删除时为 null
     *
     * @param appType 2 供应，3 需求
     */
    public static SupplyDemandInfo retrieveSupplyDemandInfo(int id, int appType) throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_SUPPLY_DEMAND, "detail", "id", id, "app_type", appType);
        // Gson.fromJson gives null for a null or JSON-null element, so callers must check for null
        // before reading the info.
        return new Gson().fromJson(jsonElement, SupplyDemandInfo.class);
    }

    public static void delete(int id) throws BizFailure, ZYException {
        request(MODULE_SUPPLY_DEMAND, "delete", "id", id);
    }
}
