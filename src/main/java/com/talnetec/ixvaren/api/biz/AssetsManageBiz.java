/*
 * Wraps the AssetApi actions: each method sends its arguments as name-value pairs through
 * BaseBiz.request or upload and parses the returned data with one shared Gson. Option lists for
 * department, integrator, area and building come back as string arrays, optionally headed by the
 * localized "all" label. search turns that label back into an empty field and the yes/no labels
 * into 1 or 0, so UI strings and wire values meet only in this class. Integrator and building
 * lists depend on a chosen department or area.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetSearchOption;

import java.io.File;
import java.util.List;

/**
 * 资产管理：检索、按序列号查找、新建、修改、删除资产，上传资产的图片和视频，
 * 以及检索和登记时可选的部门、承包商、区域、楼号
 */
public class AssetsManageBiz extends BaseBiz {

    private static final String MODULE = "AssetApi";
    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private static final Gson GSON = new Gson();

    /**
     * 一页检索结果及总条数
     */
    public static class AssetPage {
        private int total;
        private List<Asset> list;

        public int getTotal() {
            return total;
        }

        public List<Asset> getList() {
            return list;
        }
    }

    /**
     * 当前用户的资产权限
     */
    public static AssetAuthority getControlTypes() throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE, "control_types"), AssetAuthority.class);
    }

    /**
     * 检索用的部门，第一项为“全部”
     */
    public static String[] getDeptList() throws BizFailure, ZYException {
        // The shorter overloads default includeAll to true, as used for search filters.
        return getDeptList(true);
    }

    public static String[] getDeptList(boolean includeAll) throws BizFailure, ZYException {
        return toArray(request(MODULE, "dept_list"), includeAll);
    }

    public static String[] getIntegratorList(String dept) throws BizFailure, ZYException {
        return getIntegratorList(dept, true);
    }

    public static String[] getIntegratorList(String dept, boolean includeAll) throws BizFailure, ZYException {
        // Integrators are listed for the given department.
        return toArray(request(MODULE, "integrator_list", "dept", dept), includeAll);
    }

    public static String[] getAreaList() throws BizFailure, ZYException {
        return getAreaList(true);
    }

    public static String[] getAreaList(boolean includeAll) throws BizFailure, ZYException {
        return toArray(request(MODULE, "area_list"), includeAll);
    }

    public static String[] getBuildingList(String area) throws BizFailure, ZYException {
        return getBuildingList(area, true);
    }

    public static String[] getBuildingList(String area, boolean includeAll) throws BizFailure, ZYException {
        // Buildings are listed for the given area.
        return toArray(request(MODULE, "building_list", "area", area), includeAll);
    }

    /**
     * 按条件检索资产。“全部”“不限”不作为条件发送，图片、在保标记以 1（是）、0（否）发送；没有条件时检索全部。
     */
    public static AssetPage search(AssetSearchOption option, int page, int count) throws BizFailure, ZYException {
        if (option == null) {
            // A null option becomes a default one so the getters below can be called.
            option = new AssetSearchOption();
        }
        // The same string resource that toArray prepends, so a chosen "all" entry is recognized: a
        // dept equal to this label is sent as an empty dept.
        String all = App.getAppContext().getString(R.string.all);
        return GSON.fromJson(request(MODULE, "search",
                "dept", all.equals(option.getDept()) ? "" : option.getDept(),
                "integrator", all.equals(option.getIntegrator()) ? "" : option.getIntegrator(),
                "area", all.equals(option.getArea()) ? "" : option.getArea(),
                "building", all.equals(option.getBuilding()) ? "" : option.getBuilding(),
                "location", option.getLocation(),
                "model", option.getModel(),
                "sn", option.getSn(),
                "alias_remark", option.getAliasRemark(),
                "have_image", toMark(option.getHaveImageMark()),
                "in_service", toMark(option.getInServiceMark()),
                "page", page, "count", count), AssetPage.class);
    }

    /**
     * 按序列号查找资产，没有时失败
     */
    public static Asset findAssetsBySn(String sn) throws BizFailure, ZYException {
        // A server-side failure surfaces as BizFailure from request.
        return GSON.fromJson(request(MODULE, "find_by_sn", "sn", sn), Asset.class);
    }

    /**
     * 新建资产。attachments 为图片和视频的 json 数组，没有时为空串；服务期以秒计。
     */
    public static Asset create(String dept, String integrator, String model, String remark, String sn,
                               String aliasRemark, String area, String building, String room, String location,
                               long serviceBeginTime, long serviceEndTime, String attachments)
            throws BizFailure, ZYException {
        // Times are sent as long seconds; attachments is passed on as a ready-made JSON string.
        return GSON.fromJson(request(MODULE, "create", "dept", dept, "integrator", integrator, "model", model,
                "remark", remark, "sn", sn, "alias_remark", aliasRemark, "area", area, "building", building,
                "room", room, "location", location, "service_begin_time", serviceBeginTime,
                "service_end_time", serviceEndTime, "attachments", attachments), Asset.class);
    }

    public static Asset update(int id, String dept, String integrator, String model, String remark, String sn,
                               String aliasRemark, String area, String building, String room, String location,
                               long serviceBeginTime, long serviceEndTime, String attachments)
            throws BizFailure, ZYException {
        // Same fields as create, plus the id of the asset to change.
        return GSON.fromJson(request(MODULE, "update", "id", id, "dept", dept, "integrator", integrator,
                "model", model, "remark", remark, "sn", sn, "alias_remark", aliasRemark, "area", area,
                "building", building, "room", room, "location", location, "service_begin_time", serviceBeginTime,
                "service_end_time", serviceEndTime, "attachments", attachments), Asset.class);
    }

    public static void delete(int id) throws BizFailure, ZYException {
        // The returned data is ignored; failure arrives as an exception.
        request(MODULE, "delete", "id", id);
    }

    public static AttachPic uploadPic(File image) throws BizFailure, ZYException {
        // The image goes in form field Filedata; the data is mapped to AttachPic.
        return GSON.fromJson(upload(buildRequestUrl(MODULE, "upload_pic"), new FormFile(image, "Filedata")),
                AttachPic.class);
    }

    public static AttachVideo uploadVedio(File video) throws BizFailure, ZYException {
        // The video goes in form field Filedata to upload_video; the data is mapped to
        // AttachVideo.
        return GSON.fromJson(upload(buildRequestUrl(MODULE, "upload_video"), new FormFile(video, "Filedata")),
                AttachVideo.class);
    }

    /**
     * Parses the data as a string list and, when asked, inserts the localized "all" label at index
     * 0; e.g. ["A","B"] becomes [all, A, B].
     */
    private static String[] toArray(JsonElement data, boolean includeAll) {
        List<String> list = GSON.fromJson(data, new TypeToken<List<String>>() {
        }.getType());
        if (includeAll) {
            list.add(0, App.getAppContext().getString(R.string.all));
        }
        return list.toArray(new String[list.size()]);
    }

    private static String toMark(String mark) {
        // Maps the localized yes label to "1" and the no label to "0"; any other value, null
        // included, gives an empty string.
        if (App.getAppContext().getString(R.string.asset_yes).equals(mark)) {
            return "1";
        } else if (App.getAppContext().getString(R.string.asset_no).equals(mark)) {
            return "0";
        }
        return "";
    }
}
